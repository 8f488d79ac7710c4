/*
 * Lists the ECF records of a single store. The nLoja request parameter is parsed to an Integer and
 * handed, along with the session object, to EcfsLojaRN.listaPorLoja, and each result is serialized
 * into the "ecfs" array of a success envelope. Errors from the business layer or from JSON
 * building are turned into LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.EcfLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.EcfsLojaRN;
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

public class ListarEcfsPorLoja implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            // A missing or non-numeric nLoja throws NumberFormatException, which is not caught
            // below, so it leaves the method unwrapped.
            Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
            EcfsLojaRN ecfsLojaRN = new EcfsLojaRN(sessionObject);
            List<EcfLoja> lista = ecfsLojaRN.listaPorLoja(nLoja);
            JSONArray ecfsJson = new JSONArray();
            for (EcfLoja ecf : lista)
                ecfsJson.put(ecf.toJson());
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("ecfs", ecfsJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            // JSON build failures get a generic message at ERRO level, with the stack trace kept
            // as text.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
