/*
 * Lists every card together with its store-specific settings for one store. CartaoRN returns a map
 * from Cartao to CartaoLoja for the nLoja parameter, and uniCartaoECartaoLoja flattens each pair
 * into one JSON object before it is collected under "cartoes" in a success envelope. Both halves
 * of each pair are serialized with the same dd/MM/yyyy HH:mm:ss formatter. RNException and
 * JSONException are turned into LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cartao;
import br.com.cytarex.modelo.CartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.CartaoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarCartoesPorLoja implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            // A missing or non-numeric nLoja throws NumberFormatException here, which is not among
            // the caught types.
            Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
            CartaoRN cartaoRN = new CartaoRN(sessionObject);
            Map<Cartao, CartaoLoja> map = cartaoRN.listaTaxasPorLoja(nLoja);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            JSONArray cartoesJson = new JSONArray();
            // The output array follows the map's own iteration order, one element per map entry.
            for (Map.Entry<Cartao, CartaoLoja> entry : map.entrySet())
                cartoesJson.put(uniCartaoECartaoLoja(entry.getKey(), entry.getValue(), formatter));
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("cartoes", cartoesJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException exception) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }

    /**
     * Merges the two serialized objects by starting from the card's JSON and copying in every key
     * of the store record; because JSONObject.put replaces an existing entry, a key k present in
     * both ends up holding the CartaoLoja value.
     */
    private JSONObject uniCartaoECartaoLoja(Cartao cartao, CartaoLoja cartaoLoja, DateTimeFormatter formatter) throws JSONException {
        JSONObject jsonObject = cartao.toJson(formatter);
        JSONObject cartaoLojaJson = cartaoLoja.toJson(formatter);
        String[] names;
        // The names array is fetched once in the loop header, so its length is fixed before
        // copying starts.
        for (int length = (names = JSONObject.getNames(cartaoLojaJson)).length, i = 0; i < length; i++) {
            String key = names[i];
            jsonObject.put(key, cartaoLojaJson.get(key));
        }
        return jsonObject;
    }
}
