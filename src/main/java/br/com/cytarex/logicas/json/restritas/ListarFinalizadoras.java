/*
 * Returns the FINALIZADORA values that ListarFinalizadorasRN.lista gives for the session, as plain
 * strings. Each value is turned into text with toString, and the resulting array goes under
 * "finalizadoras" in the success envelope. RNException keeps its details, while JSONException gets
 * a generic message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ListarFinalizadorasRN;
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

public class ListarFinalizadoras implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            ListarFinalizadorasRN listarFinalizadorasRN = new ListarFinalizadorasRN(sessionObject);
            List<FINALIZADORA> lista = listarFinalizadorasRN.lista();
            JSONArray finalizadorasJson = new JSONArray();
            for (FINALIZADORA f : lista)
                finalizadorasJson.put(f.toString());
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("finalizadoras", finalizadorasJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Business-rule errors keep their own message, log type and stack text; the last
            // argument is left null.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            // JSON build failures get a generic message at ERRO level.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
