/*
 * Builds a sales report for a range of months and a set of stores, and returns it inside a JSON
 * success payload. executa reads the session object from the request and parses the month dates
 * and the store list from the request parameters. It hands these to the report business class,
 * then serializes the result with the same month formatter. Business-rule errors keep their own
 * message and log type; JSON or date parse errors become a generic failure that carries the stack
 * trace.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.formasdepagamento.RelatorioDeVendas;
import br.com.cytarex.relatorios.vendas.formasdepagamento.RelatorioDeVendasRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioDeVendasLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            RelatorioDeVendasRN relatorioDeVendasRN = new RelatorioDeVendasRN(sessionObject);
            // With the "MM/yyyy" pattern, each parsed date is the first day of its month at
            // midnight in the default time zone. The same formatter is reused for output, so
            // months come back in the same form.
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
            final RelatorioDeVendas relatorioDeVendas = relatorioDeVendasRN.gera(
                    sdf.parse(request.getParameter("dataInicial")),
                    sdf.parse(request.getParameter("dataFinal")),
                    extraiNLojas(request),
                    Boolean.valueOf(request.getParameter("comparaComPeriodoAnterior")));
            JSONObject json = new JSONObject();
            json.put("relatorio", relatorioDeVendas.toJson(sdf));
            return JsonUtils.getJsonSuccess(json);
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(),
                    rnException.getTipo_log(),
                    rnException.getPilha(),
                    null);
        } catch (JSONException | ParseException exception) {
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(exception),
                    null);
        }
    }

    /**
     * Turns the nLojas parameter, JSON array text such as "[1,3]", into the int array {1, 3} in
     * the same order. A non-numeric element raises JSONException, which executa maps to the
     * generic failure.
     */
    private int[] extraiNLojas(HttpServletRequest request) throws JSONException {
        JSONArray nLojasJson = new JSONArray(request.getParameter("nLojas"));
        int[] nLojas = new int[nLojasJson.length()];
        for (int i = 0; i < nLojasJson.length(); i++) {
            nLojas[i] = nLojasJson.getInt(i);
        }
        return nLojas;
    }
}
