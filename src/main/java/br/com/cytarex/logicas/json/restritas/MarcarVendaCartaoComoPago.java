/*
 * Marks a set of card sales of one store as paid. The nRegsVendas parameter, a JSON array of sale
 * record numbers, is copied into an int array and passed with the store number nLoja to
 * VendasPorCartaoRN.marcaComoPago. An empty JSONObject wrapped by JsonUtils signals success.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.porcartao.VendasPorCartaoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarcarVendaCartaoComoPago implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // A malformed array string throws JSONException, which is reported as a generic
            // failure.
            JSONArray nRegsVendasJson = new JSONArray(request.getParameter("nRegsVendas"));
            int tamanho = nRegsVendasJson.length();
            int[] nRegsVendas = new int[tamanho];

            for (int i = 0; i < tamanho; i++) {
                // getInt throws JSONException for a non-numeric element. For example, [12,15]
                // becomes int[]{12,15}, and [] yields an empty array that is passed on as is.
                nRegsVendas[i] = nRegsVendasJson.getInt(i);
            }

            // A missing or non-numeric nLoja throws NumberFormatException, which is not caught
            // here.
            Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));

            VendasPorCartaoRN vendasPorCartaoRN = new VendasPorCartaoRN(sessionObject);
            vendasPorCartaoRN.marcaComoPago(nRegsVendas, nLoja);

            return JsonUtils.getJsonSuccess(new JSONObject());
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }

}
