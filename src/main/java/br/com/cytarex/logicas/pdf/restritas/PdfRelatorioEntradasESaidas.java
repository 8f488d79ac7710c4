/*
 * Produces the inflows-and-outflows PDF from the client-supplied "relatorio" JSON. The JSON is
 * parsed into RelatorioEntradasESaidas with a date-only day/month/year formatter, and
 * PdfRelatorioEntradasESaidasRN renders it into the shared Document. This logic also names the
 * download in a response header. JSON and date failures keep their own message in the
 * LogicaException rather than a fixed text.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.entradasesaidas.PdfRelatorioEntradasESaidasRN;
import br.com.cytarex.relatorios.entradasesaidas.RelatorioEntradasESaidas;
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

public class PdfRelatorioEntradasESaidas implements PdfWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {

    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try{
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            JSONObject relatorioJson = new JSONObject(request.getParameter("relatorio"));
            // Date-only pattern, so dates in the JSON are read as day/month/year and fall at
            // midnight in the server's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            RelatorioEntradasESaidas relatorio = new RelatorioEntradasESaidas(relatorioJson, sdf);
            PdfRelatorioEntradasESaidasRN entradasESaidasRN = new PdfRelatorioEntradasESaidasRN(sessionObject);

            entradasESaidasRN.geraPdf(relatorio, document);

            // This header is set only after geraPdf returns, so a failed report never gets it.
            // "inline" asks the browser to display the PDF rather than save it, with
            // entradas_e_saidas.pdf as the suggested name.
            response.setHeader("Content-Disposition", "inline; filename=\"entradas_e_saidas.pdf\"");
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (JSONException jsonException){
            throw new LogicaException(jsonException.getMessage(), TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }catch (ParseException parseException){
            throw new LogicaException(parseException.getMessage(), TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
        }
    }
}
