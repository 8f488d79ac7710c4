/*
 * Returns the competitor list that ListarConcorrentesRN.listaPorEmpresa yields for the current
 * session. Each Concorrente is serialized with its own toJson, and the array is sent under
 * "concorrentes" inside the envelope from JsonUtils.getJsonSuccess. RNException passes its details
 * through, while JSONException gets a generic message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.ListarConcorrentesRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarConcorrentes implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            // No request parameters are read; the session object is the only request input used.
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            ListarConcorrentesRN listarConcorrentesRN = new ListarConcorrentesRN(sessionObject);
            ArrayList<Concorrente> concorrentes = listarConcorrentesRN.listaPorEmpresa();
            JSONArray concorrentesJson = new JSONArray();
            // An empty list yields an empty "concorrentes" array rather than an error.
            for (Concorrente c : concorrentes)
                concorrentesJson.put(c.toJson());
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("concorrentes", concorrentesJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Business-rule errors keep their own message, log type and stack text.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            // Only JSON build failures reach here; they are reported with a generic message at
            // ERRO level.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
