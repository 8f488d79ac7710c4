/*
 * Returns the strings supplied by ListarMovimentacoesDistintasRN as a JSON array under
 * "movimentacoes" in a success payload. The RN is built from the session's SessionObject and no
 * request parameter is read, so the result depends only on the session and the RN. RNException
 * keeps its message, log type and stack when converted to LogicaException; JSONException is
 * printed and reported with a generic message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ListarMovimentacoesDistintasRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class ListarMovimentacoesDistintas implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			ListarMovimentacoesDistintasRN listarMovimentacoesDistintasRN = new ListarMovimentacoesDistintasRN(sessionObject);

			List<String> lista = listarMovimentacoesDistintasRN.lista();

			org.json.JSONObject dadosJson = new org.json.JSONObject();

			JSONArray movimentacoesJson = new JSONArray();
			// Strings are appended in list order; the lambda may use movimentacoesJson because
			// that variable is effectively final and only its contents change.
			lista.forEach(m -> movimentacoesJson.put(m));
			dadosJson.put("movimentacoes", movimentacoesJson);

			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}

	}

}
