/*
 * Renders the PdfRelatorioNotasTotais report from the client-sent "relatorio" JSON, parsed with a
 * day/month/year hour:minute:second formatter. PdfRelatorioNotasRN, created per request with the
 * session's SessionObject, writes the report into the shared Document. RNException passes through
 * with its own details, while JSON and date failures become a generic ERROR LogicaException.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.notas.PdfRelatorioNotasRN;
import br.com.cytarex.relatorios.notas.PdfRelatorioNotasTotais;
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

public class PdfRelatorioNotasTotaisLogic implements PdfWebLogic {
    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try{
            // The object stored under "sessionObject" in the HTTP session is cast and handed to
            // PdfRelatorioNotasRN as is.
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            PdfRelatorioNotasTotais pdfRelatorioNotasTotais = new PdfRelatorioNotasTotais(new JSONObject(request.getParameter("relatorio")), sdf);
            PdfRelatorioNotasRN pdfRelatorioNotasRN = new PdfRelatorioNotasRN(sessionObject);

            pdfRelatorioNotasRN.geraPdf(pdfRelatorioNotasTotais, document);
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (JSONException | ParseException exception){
            // The trace is printed to standard error and also attached as stack text, since the
            // user-facing message is fixed.
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
