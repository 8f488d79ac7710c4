/*
 * Lists all units for a JSON request. UnidadeRN, built from the session's SessionObject, returns
 * the list, which JacksonJsonUtils serialises to a JSON string. That string is parsed back into a
 * JSONArray and stored under the key unidades of the success reply. An RNException keeps its
 * message when rethrown as a LogicaException, and any other exception becomes a generic ERRO
 * failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Unidade;
import br.com.cytarex.rn.UnidadeRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaUnidades implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response)
			throws LogicaException {

		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			UnidadeRN unidadeRN = new UnidadeRN(sessionObject);
			List<Unidade> unidades = unidadeRN.listaUnidades();
			JSONObject data = new JSONObject();
			// The round trip through a string lets the Jackson serialiser shape each Unidade while
			// the reply stays an org.json object. The serialised text must be a JSON array, or the
			// JSONArray constructor throws.
			data.put("unidades", new JSONArray(JacksonJsonUtils.objectListToString(unidades)));

			return JsonUtils.getJsonSuccess(data);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(jsonException), null);
		} catch (Exception exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}

}
