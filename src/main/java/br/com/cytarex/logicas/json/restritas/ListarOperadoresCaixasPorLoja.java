/*
 * Returns the cashier operators of one store, chosen by the nLoja request parameter, as JSON under
 * "operadores" in a success payload. The session's SessionObject builds an OperadorCaixaRN whose
 * listaPorLoja result is serialized item by item through toJson. RNException is rethrown as
 * LogicaException with its own message, log type and stack, and JSONException as a generic failure
 * message with the stack trace text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.OperadorCaixa;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.OperadorCaixaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class ListarOperadoresCaixasPorLoja implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// Parsed before the RN is built; a missing or non-numeric nLoja throws
			// NumberFormatException, which no catch below handles.
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));

			OperadorCaixaRN operadorCaixaRN = new OperadorCaixaRN(sessionObject);

			List<OperadorCaixa> operadores = operadorCaixaRN.listaPorLoja(nLoja);

			JSONArray operadoresJson = new JSONArray();
			for (OperadorCaixa operador : operadores)
				operadoresJson.put(operador.toJson());

			org.json.JSONObject dadosJson = new org.json.JSONObject();
			dadosJson.put("operadores", operadoresJson);

			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}

	}

}
