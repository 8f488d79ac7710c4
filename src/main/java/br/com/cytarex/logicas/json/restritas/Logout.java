/*
 * Ends the user's session. LogoutRN runs the logout work for the session's SessionObject, then the
 * HTTP session is invalidated and an empty JsonUtils success object is returned.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.LogoutRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class Logout implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            LogoutRN logoutRN = new LogoutRN(sessionObject);
            // The RN call runs before invalidation. If it throws RNException, the invalidate below
            // is skipped and the session stays valid.
            logoutRN.fazLogout();
            // After invalidate, request.getSession() would create a new session, so nothing
            // further is read from it.
            request.getSession().invalidate();
            return JsonUtils.getJsonSuccess(new JSONObject());
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
