/*
 * Produces a payment statement report for one store and date range, filtered by a list of plan
 * group and sub-group pairs. executa parses every parameter first and turns the pairs into map
 * entries. It then calls the report business class and wraps the report in a JSON success payload,
 * serialized with the same day-precision formatter. RNException keeps its message and log type;
 * JSON and date parse errors become a generic failure with the stack trace.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.demonstrativodepagamentos.RelatorioDemonstrativoDePagamentos;
import br.com.cytarex.relatorios.demonstrativodepagamentos.RelatorioDemonstrativoDePagamentosRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioDemonstrativoDePagamentosLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // Integer.valueOf throws NumberFormatException on a missing or non-numeric value. That
            // exception is not among those caught below, so it leaves executa unconverted.
            final Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            final Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
            final Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
            // contabilizado is parsed as a number and passed to the business class unchanged.
            final Integer contabilizado = Integer.valueOf(request.getParameter("contabilizado"));

            // Cada elemento é um par [planoGrupo, planoSub]
            final JSONArray planosGruposESubsJson = new JSONArray(request.getParameter("planosGruposESubs"));
            // A list keeps both the order and any repeated pairs, where a map would not:
            // "[[1,2],[3,4],[1,2]]" gives three entries (1,2), (3,4), (1,2).
            final List<Map.Entry<Integer, Integer>> entryList = new ArrayList<>();
            final int tamanho = planosGruposESubsJson.length();
            for (int i = 0; i < tamanho; i++) {
                final JSONArray planoGrupoPlanoSub = planosGruposESubsJson.getJSONArray(i);
                // Only positions 0 and 1 of each inner array are read, so extra elements are
                // ignored. An inner array with fewer than two elements, or an element that is not
                // an array, raises JSONException.
                entryList.add(new AbstractMap.SimpleEntry<>(planoGrupoPlanoSub.getInt(0), planoGrupoPlanoSub.getInt(1)));
            }

            RelatorioDemonstrativoDePagamentosRN relatorioDemonstrativoDePagamentosRN = new RelatorioDemonstrativoDePagamentosRN(sessionObject);

            final RelatorioDemonstrativoDePagamentos relatorio = relatorioDemonstrativoDePagamentosRN.
                    gera(dataInicial, dataFinal, nLoja, contabilizado, entryList.stream().toArray(AbstractMap.SimpleEntry[]::new));
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("relatorio", relatorio.toJson(sdf));
            return JsonUtils.getJsonSuccess(dadosJson);

        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(),
                    rnException.getTipo_log(),
                    rnException.getPilha(),
                    null);
        } catch (JSONException jsonException) {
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
}
