/*
 * Serves the purchase-order PDF. The order id goes, with the iText PdfDocument, to
 * PdfPedidoDeCompraRN.gerarNovoPdfPedidoCompra, and the response is then marked for inline display
 * as pedido_compra.pdf. The flow matches the bonus PDF logic except for the RN method and the file
 * name. The work happens in the PdfDocument overload.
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

public class PdfPedidoDeCompraLogicNovo implements PdfWebLogic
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
            // Long.valueOf throws NumberFormatException on a missing or non-numeric id, which the
            // single RNException handler does not catch.
            final Long idPedidoCompra = Long.valueOf( request.getParameter( "idPedidoCompra" ) );
            final PdfPedidoDeCompraRN pdfPedidoDeCompraRN = new PdfPedidoDeCompraRN( sessionObject );
            pdfPedidoDeCompraRN.gerarNovoPdfPedidoCompra( idPedidoCompra, pdfDocument );
            // This line is reached only when generation returned normally, so the file name is
            // attached only to a finished PDF.
            response.setHeader( "Content-Disposition", "inline; filename=\"pedido_compra.pdf\"" );
        }
        catch (RNException rnException) 
        {
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );          
        }
        //@formatter:on
    }

}
