/*
 * Renders the cancellations report into an iText Document from JSON the client sends in the
 * "relatorio" request parameter. The session's SessionObject and a day/month/year
 * hour:minute:second formatter go to the report model and to its PDF builder, which does the
 * drawing. Business errors (RNException) are rethrown with their own message, log type and stack.
 * Malformed JSON or dates become a generic ERROR LogicaException carrying the stack text.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.cancelamentos.PdfRelatorioDeCancelamentosRN;
import br.com.cytarex.relatorios.cancelamentos.RelatorioDeCancelamentos;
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

public class PdfRelatorioDeCancelamentos implements PdfWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // The model reads its date strings with this pattern, so times must include seconds. A
            // value in another layout surfaces as the ParseException caught below.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            RelatorioDeCancelamentos relatorio = new RelatorioDeCancelamentos(new JSONObject(request.getParameter("relatorio")), sdf);
            PdfRelatorioDeCancelamentosRN pdfRelatorioDeCancelamentosRN = new PdfRelatorioDeCancelamentosRN(sessionObject);

            pdfRelatorioDeCancelamentosRN.geraPdf(relatorio, document);
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (ParseException | JSONException exception){
            // The trace goes to standard error and is also captured as text for the
            // LogicaException thrown next.
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
