/*
 * Turns the client-sent "relatorio" JSON into a PdfRelatorioNotasFornecedorNota model, using a
 * day/month/year hour:minute:second formatter for its dates. PdfRelatorioNotasRN, created per
 * request with the session's SessionObject, then writes the model into the shared Document.
 * RNException is rethrown with its own message, log type and stack. JSON or date failures are
 * reported as a generic ERROR LogicaException.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.notas.PdfRelatorioNotasFornecedorNota;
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

public class PdfRelatorioNotasFornecedorNotaLogic implements PdfWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try{
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // The JSON is parsed before the PDF builder exists, so malformed input fails before
            // PdfRelatorioNotasRN is created.
            PdfRelatorioNotasFornecedorNota pdfRelatorioNotasFornecedorNota = new PdfRelatorioNotasFornecedorNota(new JSONObject(request.getParameter("relatorio")), sdf);
            PdfRelatorioNotasRN pdfRelatorioNotasRN = new PdfRelatorioNotasRN(sessionObject);

            pdfRelatorioNotasRN.geraPdf(pdfRelatorioNotasFornecedorNota, document);
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (JSONException | ParseException exception){
            // The trace is printed to standard error, and its text also goes into the
            // LogicaException, so the cause is kept behind the fixed user-facing message.
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
