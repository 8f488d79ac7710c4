package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.pesquisa.precos.PdfResultadoPesquisaPrecoRN;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the result PDF of the price survey given by the idPesquisa parameter (store and
 * competitor prices per item) through the Document overload. The PdfDocument overload does nothing.
 */
public class PdfResultadoPesquisaPreco implements PdfWebLogic
{

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException
    {
        try
        {
            //@formatter:off
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            // A missing idPesquisa reaches the RN as null, which refuses it.
            final String parametroIdPesquisa = request.getParameter( "idPesquisa" );
            // Non-numeric text makes Integer.valueOf throw NumberFormatException, which is
            // unchecked and not caught here.
            final Integer idPesquisa = parametroIdPesquisa != null ? Integer.valueOf( parametroIdPesquisa ) : null;
            final PdfResultadoPesquisaPrecoRN pdfResultadoPesquisaPrecoRN = new PdfResultadoPesquisaPrecoRN( sessionObject );
            pdfResultadoPesquisaPrecoRN.geraPdf( idPesquisa, document );
            // Set only after geraPdf returns. For example, idPesquisa 42 gives
            // resultado_pesquisa_42.pdf.
            response.setHeader( "Content-Disposition", "inline; filename=\"resultado_pesquisa_" + idPesquisa + ".pdf\"" );
        }
        catch (RNException rnException)
        {
            // RN errors pass through with their own message, log type and stack.
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );
        }
        //@formatter:on
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException
    {
    }

}
