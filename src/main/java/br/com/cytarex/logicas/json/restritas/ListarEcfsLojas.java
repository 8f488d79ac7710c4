/*
 * Lists ECF records with no store filter. EcfsLojaRN, built from the session object, returns them
 * through lista(), each is serialized with toJson, and the array goes under "ecfs" in the success
 * envelope. The reply has the same shape as ListarEcfsPorLoja, which differs only in passing an
 * nLoja filter.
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

public class ListarEcfsLojas implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            // The session attribute is cast without a null check; whatever is stored is passed
            // straight to EcfsLojaRN.
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            EcfsLojaRN ecfsLojaRN = new EcfsLojaRN(sessionObject);
            List<EcfLoja> lista = ecfsLojaRN.lista();
            JSONArray ecfsJson = new JSONArray();
            for (EcfLoja ecf : lista)
                ecfsJson.put(ecf.toJson());
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("ecfs", ecfsJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Business-rule errors keep their own message, log type and stack text.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
