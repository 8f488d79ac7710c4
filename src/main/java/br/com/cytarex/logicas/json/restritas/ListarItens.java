/*
 * Lists items either for a given set of barcodes or for the whole catalogue. When the codsBarras
 * parameter is present, it is parsed as a JSON array of strings and passed to
 * ItemRN.lista(String[]); otherwise the no-argument lista() is used. Either way, each Item is
 * serialized with toJson into the "itens" array of a success envelope, and errors are rethrown as
 * LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ItemRN;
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

public class ListarItens implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            ItemRN itemRN = new ItemRN(sessionObject);
            ArrayList<Item> itens;
            // codsBarras carries JSON text, not a plain comma list, e.g. ["7891000", "7892000"].
            String codsBarrasJson = request.getParameter("codsBarras");
            // Only an absent parameter selects the full list; an empty string is still parsed,
            // fails as malformed JSON and reaches the generic failure branch.
            if (codsBarrasJson != null) {
                JSONArray arrayCods = new JSONArray(codsBarrasJson);
                // The array is sized to the parsed length so indices map one-to-one; two entries
                // fill codsBarras[0] and codsBarras[1].
                String[] codsBarras = new String[arrayCods.length()];
                for (int i = 0, tamanho = arrayCods.length(); i < tamanho; i++)
                    codsBarras[i] = arrayCods.getString(i);
                itens = itemRN.lista(codsBarras);
            } else
                itens = itemRN.lista();
            JSONArray itensJson = new JSONArray();
            for (Item item : itens)
                itensJson.put(item.toJson());
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("itens", itensJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            // Malformed codsBarras text also lands here, because JSONArray parsing throws
            // JSONException.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
