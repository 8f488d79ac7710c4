/*
 * Returns the operators from ListarOperadoresRN.listaPorEmpresa as JSON under "operadores" in a
 * success payload. Before serialization each Operador has its senha set to null, so toJson never
 * sees the stored value. The RN is built from the session's SessionObject, and its RNException is
 * rethrown as LogicaException with the same details, while JSONException becomes a generic failure
 * message with the stack text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.ListarOperadoresRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class ListarOperadores implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			ListarOperadoresRN listarOperadoresRN = new ListarOperadoresRN(sessionObject);

			ArrayList<Operador> operadores = listarOperadoresRN.listaPorEmpresa();

			JSONArray operadoresJson = new JSONArray();
			
			for (Operador operador : operadores) {
				// Must run before toJson, because the JSON is built from the object's current
				// state; this changes the very objects the RN returned.
				operador.setSenha(null);
				operadoresJson.put(operador.toJson());
			}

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
