/*
 * Builds the discount-by-item report PDF in one of two layouts, chosen by the "tipo" request
 * parameter: summary (SINTETICO) or detailed (ANALITICO). Both layouts parse the same "relatorio"
 * JSON into RelatorioDeDescontosItensImpl with a day/month/year hour:minute:second formatter. Only
 * the PdfRelatorioDeDescontosItensRN method called differs between them. RNException keeps its own
 * details, while parse and JSON failures get a generic ERROR message.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.descontos.itens.PdfRelatorioDeDescontosItensRN;
import br.com.cytarex.relatorios.descontos.itens.RelatorioDeDescontosItensImpl;
import br.com.cytarex.relatorios.descontos.itens.TIPO;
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

public class PdfRelatorioDeDescontos implements PdfWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            RelatorioDeDescontosItensImpl relatorioSintetico;
            RelatorioDeDescontosItensImpl relatorioAnalitico;
            // TIPO.valueOf needs the exact constant name, e.g. "ANALITICO". An unknown value
            // throws IllegalArgumentException and a missing one throws NullPointerException, and
            // the catch blocks below handle neither.
            TIPO tipo = TIPO.valueOf(request.getParameter("tipo"));
            PdfRelatorioDeDescontosItensRN pdfRelatorioDeDescontosRN = new PdfRelatorioDeDescontosItensRN(sessionObject);

            // The JSON is parsed inside each case, so it is read only after the type is known. A
            // TIPO constant other than these two writes nothing to the document and throws
            // nothing.
            switch (tipo){
                case SINTETICO:
                    relatorioSintetico = new RelatorioDeDescontosItensImpl(new JSONObject(request.getParameter("relatorio")), sdf);
                    pdfRelatorioDeDescontosRN.geraPdfSintetico(relatorioSintetico, document);
                    break;
                case ANALITICO:
                    relatorioAnalitico = new RelatorioDeDescontosItensImpl(new JSONObject(request.getParameter("relatorio")), sdf);
                    pdfRelatorioDeDescontosRN.geraPdfAnalitico(relatorioAnalitico, document);
                    break;
            }
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (ParseException | JSONException exception){
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
