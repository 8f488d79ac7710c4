/*
 * Turns an operating-result report that comes back as JSON into a PDF. The Document overload takes
 * the session object and parses the "relatorio" request parameter with a day/month/year time
 * pattern. PdfRelatorioResultadoOperacionalRN then draws the report onto the caller's document,
 * and only after that is the response marked as an inline file. Business-rule errors pass through
 * with their own details, while JSON and date errors become a generic failure.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.resultado.operacional.PdfRelatorioResultadoOperacionalRN;
import br.com.cytarex.relatorios.resultado.operacional.RelatorioResultadoOperacional;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds the operating result report from the JSON that RelatorioResultadoOperacionalLogic
 * returned (parameter "relatorio") and renders it through the Document overload.
 */
public class PdfRelatorioResultadoOperacional implements PdfWebLogic
{

    /**
     * Left empty, so a caller that takes this overload gets nothing written to the PdfDocument.
     */
    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException
    {

    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException
    {
        try
        {
            // getAttribute returns null when the session holds no such attribute, and that null
            // goes on to the RN without a check.
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            // Same pattern as the JSON logic's output, so its report can be sent straight back.
            final SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
            // Malformed JSON throws JSONException, and a date that does not match the pattern
            // throws ParseException; the catch below handles both.
            final RelatorioResultadoOperacional relatorio = new RelatorioResultadoOperacional( new JSONObject( request.getParameter( "relatorio" ) ), sdf );
            final PdfRelatorioResultadoOperacionalRN pdfRelatorioResultadoOperacionalRN = new PdfRelatorioResultadoOperacionalRN( sessionObject );
            pdfRelatorioResultadoOperacionalRN.geraPdf( relatorio, document );
            // This runs only after geraPdf returns, so a failed render never gets this file name.
            response.setHeader( "Content-Disposition", "inline; filename=\"resultado_operacional.pdf\"" );
        }
        catch (RNException rnException)
        {
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );
        }
        catch (JSONException | ParseException exception)
        {
            exception.printStackTrace();
            // The user sees only the fixed message, while the full stack text travels along for
            // the log.
            throw new LogicaException( "Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( exception ), null );
        }
    }

}
