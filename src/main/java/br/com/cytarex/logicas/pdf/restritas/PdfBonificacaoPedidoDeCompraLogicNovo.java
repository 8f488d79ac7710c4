/*
 * Serves the bonus PDF for a purchase order. The order id from the request goes, with the iText
 * PdfDocument, to PdfPedidoDeCompraRN.gerarNovoPdfBonificacaoPedidoDeCompra. The response is then
 * marked for inline display under the name bonificacao_compra.pdf. The work happens in the
 * PdfDocument overload of executa.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.rn.PdfPedidoDeCompraRN;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfBonificacaoPedidoDeCompraLogicNovo implements PdfWebLogic
{

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException
    {

    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException
    {
        try
        {
            //@formatter:off
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            // Long.valueOf throws NumberFormatException on a missing or non-numeric id, and only
            // RNException is caught here.
            final Long idPedidoCompra = Long.valueOf( request.getParameter( "idPedidoCompra" ) );
            final PdfPedidoDeCompraRN pdfPedidoDeCompraRN = new PdfPedidoDeCompraRN( sessionObject );
            pdfPedidoDeCompraRN.gerarNovoPdfBonificacaoPedidoDeCompra( idPedidoCompra, pdfDocument );
            // The header is set after generation, so a failed generation never gets it. "inline"
            // asks the browser to show the PDF rather than save it.
            response.setHeader( "Content-Disposition", "inline; filename=\"bonificacao_compra.pdf\"" );
        }
        catch (RNException rnException) 
        {
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );
        }
        //@formatter:on
    }

}
