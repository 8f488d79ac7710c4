/*
 * Renders the PdfRelatorioNotasFornecedorNotas report. The "relatorio" parameter is parsed as JSON
 * with a day/month/year hour:minute:second date formatter. PdfRelatorioNotasRN, built with the
 * session's SessionObject, writes the result into the shared Document. Business errors keep their
 * own message, log type and stack, while malformed JSON or dates become a generic ERROR
 * LogicaException.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.notas.PdfRelatorioNotasFornecedorNotas;
import br.com.cytarex.relatorios.notas.PdfRelatorioNotasRN;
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

public class PdfRelatorioNotasFornecedorNotasLogic implements PdfWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try{
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // This formatter is handed to the model for reading its date strings. A value that
            // lacks the time part, or uses another order, makes parsing fail with the
            // ParseException caught below.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            PdfRelatorioNotasFornecedorNotas pdfNotasFornecedor = new PdfRelatorioNotasFornecedorNotas(new JSONObject(request.getParameter("relatorio")), sdf);
            PdfRelatorioNotasRN pdfRelatorioNotasRN = new PdfRelatorioNotasRN(sessionObject);

            pdfRelatorioNotasRN.geraPdf(pdfNotasFornecedor, document);
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (JSONException | ParseException exception){
            // The stack trace goes to standard error and also, as text, into the LogicaException.
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
