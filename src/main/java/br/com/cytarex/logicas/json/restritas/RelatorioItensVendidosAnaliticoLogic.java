/*
 * Produces one page of a detailed list of sold items for given item codes, store and date range,
 * and returns it as a JSON success payload. executa parses the dates, item codes, store and paging
 * values, and asks the business class for that page. It then changes the formatter's pattern
 * before serializing. RNException keeps its message and log type; JSON and date parse errors
 * become a generic failure, and the JSON error is also printed.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.itens.vendidos.analitico.RelatorioItensVendidosAnalitico;
import br.com.cytarex.relatorios.itens.vendidos.analitico.RelatorioItensVendidosAnaliticoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioItensVendidosAnaliticoLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            final Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
            final Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
            final String[] itens = getItens(request);
            final int nLoja = Integer.valueOf(request.getParameter("nLoja"));
            // start and length set the paging window and are passed to gera as skip and limit:
            // start 20 with length 10 asks for records 21 to 30.
            final int skip = Integer.valueOf(request.getParameter("start"));
            final int limit = Integer.valueOf(request.getParameter("length"));

            RelatorioItensVendidosAnaliticoRN relatorioItensVendidosAnaliticoRN = 
                    new RelatorioItensVendidosAnaliticoRN(sessionObject);
            final RelatorioItensVendidosAnalitico relatorio = relatorioItensVendidosAnaliticoRN
                    .gera(itens, dataInicial, dataFinal, nLoja, skip, limit);
            final JSONObject dadosJson = new JSONObject();
            // Na saída as datas incluem o horário
            sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
            // applyPattern changes the same formatter that parsed the input, so it has to run
            // after both parse calls. Parsing with the new pattern would reject dates that have no
            // time.
            dadosJson.put("relatorio", relatorio.toJson(sdf));
            return JsonUtils.getJsonSuccess(dadosJson);

        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(),
                    rnException.getTipo_log(),
                    rnException.getPilha(),
                    null);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(jsonException),
                    null);
        } catch (ParseException parseException) {
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(parseException),
                    null);
        }
    }

    /**
     * Converts the itens parameter, JSON array text such as ["A1","B2"], into a String array in
     * the same order. "[]" gives an empty array, and text that is not a JSON array raises
     * JSONException.
     */
    private String[] getItens(HttpServletRequest request) throws JSONException {
        final JSONArray itensJson = new JSONArray(request.getParameter("itens"));
        String[] itens = new String[itensJson.length()];
        for (int i = 0; i < itensJson.length(); i++) {
            itens[i] = itensJson.getString(i);
        }
        return itens;
    }
}
