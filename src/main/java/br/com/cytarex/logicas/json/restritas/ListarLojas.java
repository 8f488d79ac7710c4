/*
 * Returns the store numbers attached to the current session, sorted ascending, as a JSON array
 * under "nLojas" wrapped in a success payload. No business layer is called, and JSONException is
 * the only handled failure, reported as a generic LogicaException with the stack trace text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class ListarLojas implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// If the session holds no sessionObject, this call throws NullPointerException, which
			// is not caught.
			Integer[] nLojas = sessionObject.getLojasAsArray();
			// Sorts in place before serialization, e.g. {3,1,2} becomes {1,2,3}.
			Arrays.sort(nLojas);

			JSONArray nLojasJson = new JSONArray();
			for (Integer nLoja : nLojas)
				nLojasJson.put(nLoja);

			org.json.JSONObject dadosJson = new org.json.JSONObject();
			dadosJson.put("nLojas", nLojasJson);

			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (JSONException exception) {

			exception.printStackTrace();

			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);

		}

	}

}
