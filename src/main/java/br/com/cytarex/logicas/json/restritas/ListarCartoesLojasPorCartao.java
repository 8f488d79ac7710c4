/*
 * Answers a request for the card-store records tied to one card. It reads the session object and
 * the codCartao parameter, asks CartaoLojaRN for the matching list, serializes each entry with one
 * shared date-time formatter, and returns them under "cartoesLojas" in the envelope built by
 * JsonUtils.getJsonSuccess. Business-layer and JSON failures are both rethrown as LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.CartaoLojaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarCartoesLojasPorCartao implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            // A missing or non-numeric codCartao makes Integer.valueOf throw
            // NumberFormatException, which neither catch below handles, so it leaves the method
            // unwrapped.
            Integer codCartao = Integer.valueOf(request.getParameter("codCartao"));
            CartaoLojaRN cartaoLojaRN = new CartaoLojaRN(sessionObject);
            List<CartaoLoja> list = cartaoLojaRN.listaPorCartao(codCartao);
            // One formatter is built per request and handed to every toJson call, so all dates in
            // the reply use the same day/month/four-digit-year layout followed by 24-hour time.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            JSONArray listJson = new JSONArray();
            for (CartaoLoja cartaoLoja : list)
                listJson.put(cartaoLoja.toJson(formatter));
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("cartoesLojas", listJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // Business-rule errors keep their own message, log type and stack text; the last
            // argument is left null.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException exception) {
            // JSON build errors get a generic message at ERRO level, with the full stack trace
            // kept as text.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
