/*
 * Sends the payment-method names supplied by FormaDePagamentoRN for the session. lista already
 * returns Strings, which are copied as they are into the "formasDePagamento" array of a success
 * envelope. Errors become LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.FormaDePagamentoRN;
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

public class ListarFormasDePagamentos implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            FormaDePagamentoRN formaDePagamentoRN = new FormaDePagamentoRN(sessionObject);
            List<String> formas = formaDePagamentoRN.lista();
            JSONArray formasJson = new JSONArray();
            for (String forma : formas)
                formasJson.put(forma);
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("formasDePagamento", formasJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Business-rule errors keep their own message, log type and stack text.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            // JSON build failures get a generic message at ERRO level, with the stack trace kept
            // as text.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
