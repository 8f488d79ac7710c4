/*
 * Returns, as a JSON success payload, the charts of accounts (PlanoDeContas) that PlanoDeContasRN
 * lists for the caller's session, each serialized by its own toJson under the key planosDeConta.
 * The session's SessionObject is handed to the RN and no request parameter is read, so any
 * filtering is left to that RN.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.PlanoDeContasRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarPlanosDeContas implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            PlanoDeContasRN planoDeContasRN = new PlanoDeContasRN(sessionObject);
            List<PlanoDeContas> lista = planoDeContasRN.lista();
            JSONArray listaJson = new JSONArray();
            for (PlanoDeContas plano : lista) {
                listaJson.put(plano.toJson());
            }
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("planosDeConta", listaJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Business errors pass through with their message, log type and stack text. A
            // JSONException during serialization becomes a generic failure of type ERRO.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
