/*
 * Sends the distinct note types reported by ListarTiposNotaDistintosRN as plain strings in the
 * tiposNota array of a JsonUtils success object. The RN is built from the session's SessionObject
 * and no request parameter is read.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ListarTiposNotaDistintosRN;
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

public class ListarTiposNotaDistintos implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            ListarTiposNotaDistintosRN listarTiposNotaDistintosRN = new ListarTiposNotaDistintosRN(sessionObject);
            List<String> tipos = listarTiposNotaDistintosRN.lista();
            JSONObject dadosJson = new JSONObject();
            JSONArray tiposJson = new JSONArray();
            // Each string is put as is. The order and any removal of duplicates come from the RN,
            // not from this loop.
            tipos.forEach(t -> {
                tiposJson.put(t);
            });
            dadosJson.put("tiposNota", tiposJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Business errors keep their own message and log type. JSON errors become a generic
            // ERRO failure carrying the stack trace.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }

}
