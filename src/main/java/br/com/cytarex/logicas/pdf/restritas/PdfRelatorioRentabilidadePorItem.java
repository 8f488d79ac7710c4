/*
 * Produces the profitability-by-item PDF from values pulled out of the "relatorio" JSON rather
 * than from a prebuilt report model. The period, store number, markup flag and a list of barcodes
 * are extracted here. They are then passed with the Document to
 * PdfRelatorioRentabilidadePorItemRN.geraPdf. All extraction finishes before geraPdf runs, so bad
 * input writes nothing to the document.
 */
package br.com.cytarex.logicas.pdf.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.rentabilidade.itens.PdfRelatorioRentabilidadePorItemRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.PdfWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfRelatorioRentabilidadePorItem implements PdfWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException {
    }

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException {
        try{
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            JSONObject relatorioJson = new JSONObject(request.getParameter("relatorio"));
            PdfRelatorioRentabilidadePorItemRN pdfRelatorioRentabilidadePorItemRN = new PdfRelatorioRentabilidadePorItemRN(sessionObject);
            // The org.json getters throw JSONException when a key is missing or cannot be
            // converted. That makes markup, nLoja, dataInicial, dataFinal and codsBarras all
            // required.
            boolean markup = relatorioJson.getBoolean("markup");
            Integer nLoja = relatorioJson.getInt("nLoja");
            // Unlike the date-only logics above, these dates must carry hour, minute and second,
            // or the parse fails with ParseException.
            Date dataInicial = sdf.parse(relatorioJson.getString("dataInicial"));
            Date dataFinal = sdf.parse(relatorioJson.getString("dataFinal"));
            String[] codsBarras = getCodsBarras(relatorioJson);

            pdfRelatorioRentabilidadePorItemRN.geraPdf(dataInicial, dataFinal, nLoja, markup, document, codsBarras);
        }catch (RNException rnException){
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }catch (ParseException | JSONException exception){
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }

    /**
     * Reads "codsBarras" as a string holding JSON array text and copies the elements in order into
     * a String array of the same length. For example, the text ["789","123"] gives a String[2]. An
     * empty array "[]" gives a zero-length array, which is still passed on.
     */
    private String[] getCodsBarras(JSONObject relatorioJson) throws JSONException {
        JSONArray codsBarrasJson = new JSONArray(relatorioJson.getString("codsBarras"));
        String[] codsBarras;
        int tamanho = codsBarrasJson.length();

        codsBarras = new String[tamanho];

        for(int i = 0; i < tamanho; i++){
            codsBarras[i] = codsBarrasJson.getString(i);
        }

        return codsBarras;
    }
}
