/*
 * Returns the sub-sectors supplied by ListarSubSetoresRN, which is built from the session's
 * SessionObject. Each GrupoSub's toJson output fills the subSetores array of a JsonUtils success
 * response. No request parameters are used.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.GrupoSub;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ListarSubSetoresRN;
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

public class ListarSubSetores implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            ListarSubSetoresRN listarSubSetoresRN = new ListarSubSetoresRN(sessionObject);
            // The RN returns an ArrayList; an empty one yields an empty subSetores array rather
            // than an error.
            ArrayList<GrupoSub> grupos = listarSubSetoresRN.lista();
            JSONArray subSetoresJson = new JSONArray();
            for (GrupoSub grupo : grupos) {
                subSetoresJson.put(grupo.toJson());
            }
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("subSetores", subSetoresJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Only RNException and JSONException are mapped to LogicaException here; any unchecked
            // exception propagates unchanged.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }

}
