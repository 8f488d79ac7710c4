/*
 * Returns, as a JSON success payload, the items of the price family named by the nRegFamiliaPreco
 * request parameter. The session's SessionObject builds an ItemFamiliaRN, and the list it returns
 * is turned item by item into a JSONArray through each Item's toJson, stored under "itens".
 * RNException is rethrown as LogicaException with its own message, log type and stack;
 * JSONException becomes a generic failure message with the stack trace text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ItemFamiliaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class ListarItensFamilia implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// Parsed before any RN work, so a missing or non-numeric value throws
			// NumberFormatException, which no catch below handles.
			Integer nRegFamiliaPreco = Integer.valueOf(request.getParameter("nRegFamiliaPreco"));

			ItemFamiliaRN itemFamiliaRN = new ItemFamiliaRN(sessionObject);

			List<Item> itens = itemFamiliaRN.lista(nRegFamiliaPreco);

			JSONArray itensJson = new JSONArray();

			// The array keeps the order of the returned list; an empty list yields an empty array,
			// not an error.
			for (Item item : itens)
				itensJson.put(item.toJson());

			org.json.JSONObject dadosJson = new org.json.JSONObject();
			dadosJson.put("itens", itensJson);

			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}

	}

}
