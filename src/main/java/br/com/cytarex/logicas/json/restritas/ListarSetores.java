/*
 * Lists the sectors as Grupo objects from ListarSetoresRN, which is built from the session's
 * SessionObject. They are serialized one by one under the key setores in a JsonUtils success
 * object. Nothing is read from the request besides the session.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Grupo;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ListarSetoresRN;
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

public class ListarSetores implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            ListarSetoresRN listarSetoresRN = new ListarSetoresRN(sessionObject);
            ArrayList<Grupo> grupos = listarSetoresRN.lista();
            JSONArray gruposJson = new JSONArray();
            // Order follows the RN's list; with no groups the response still carries an empty
            // setores array.
            for (Grupo grupo : grupos) {
                gruposJson.put(grupo.toJson());
            }
            JSONObject dados = new JSONObject();
            dados.put("setores", gruposJson);
            return JsonUtils.getJsonSuccess(dados);
        } catch (RNException rnException) {
            // Exceptions are translated to LogicaException for the caller of executa: RNException
            // keeps its details, while JSONException gets a generic message and its stack trace as
            // text.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
