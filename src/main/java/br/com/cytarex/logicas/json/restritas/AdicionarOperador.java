/*
 * Creates an operator: the name, login and password come from request parameters, and
 * AdicionarOperadorRN works with them under the session's SessionObject. A successful call returns
 * only a fixed confirmation message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.AdicionarOperadorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AdicionarOperador implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			Operador operador = new Operador();
			operador.setNome(request.getParameter("nome"));
			operador.setLogin(request.getParameter("login"));
			operador.setSenha(request.getParameter("senha"));
			
			// The repeated password is not set on the Operador; it goes to adiciona as a separate
			// second argument.
			String repetirSenha = request.getParameter("repetirSenha");
			
			AdicionarOperadorRN adicionarOperadorRN = new AdicionarOperadorRN(sessionObject);
			adicionarOperadorRN.adiciona(operador, repetirSenha);
			
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("mensagem", "Operador cadastrado com sucesso!");
			
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException e) {
			// Exceptions that are neither RNException nor JSONException are not caught here and
			// leave the method unchanged.
			throw new LogicaException(e.getMessage(), e.getTipo_log(), e.getPilha(), null);
		} catch (JSONException e) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
}
