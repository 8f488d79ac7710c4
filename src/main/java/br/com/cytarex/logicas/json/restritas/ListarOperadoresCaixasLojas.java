/*
 * Returns the cashier operators given by OperadorCaixaRN.lista as JSON under "operadores", with no
 * request parameter narrowing the result. Each OperadorCaixa is serialized by its own toJson in
 * list order and the array is wrapped by JsonUtils.getJsonSuccess. RNException keeps its message,
 * log type and stack when rethrown as LogicaException; JSONException becomes a generic failure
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

public class ListarOperadoresCaixasLojas implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			OperadorCaixaRN operadorCaixaRN = new OperadorCaixaRN(sessionObject);

			List<OperadorCaixa> operadores = operadorCaixaRN.lista();

			JSONArray operadoresJson = new JSONArray();
			// No field is cleared before toJson here, unlike the Operador listing that nulls senha
			// first.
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
