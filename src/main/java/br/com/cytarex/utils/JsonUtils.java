/*
 * Builds the two response envelopes: status true with the payload under "dados", or status false
 * with a text under "mensagem".
 */
package br.com.cytarex.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONObject getJsonSuccess(JSONObject data) throws JSONException {
		JSONObject retorno = new JSONObject();
		retorno.put("status", true);
		retorno.put("dados", data);

		return retorno;
	}

	public static JSONObject getJsonError(String message) throws JSONException {
		JSONObject retorno = new JSONObject();
		retorno.put("status", false);
		retorno.put("mensagem", message);

		return retorno;
	}

}
