/*
 * Returns the current session's SessionObject as JSON under the key session, wrapped in a success
 * envelope. Dates use two-digit day and month, four-digit year and 24-hour time to the second.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarDadosSessao implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            // getSession() creates a new session when the request has none. toJson is called
            // directly on the attribute, so a SessionObject has to be stored under sessionObject
            // before this runs.
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("session", sessionObject.toJson(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")));
            return JsonUtils.getJsonSuccess(dadosJson);
        }
        catch (JSONException jsonException)
        {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
        
    }
    
}
