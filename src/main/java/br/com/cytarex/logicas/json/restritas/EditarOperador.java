/*
 * Updates an operator's name, login and password. The Operador is built from request parameters
 * and handed to EditarOperadorRN.edita together with the repeated new password. The reply carries
 * only a fixed message, and business or JSON failures become LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.EditarOperadorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EditarOperador implements JsonWebLogic {
	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			Operador operador = new Operador();
			// idOperador is parsed first, so a missing or non-numeric id throws
			// NumberFormatException before any other field is read.
			operador.setIdOperador(Integer.valueOf(request.getParameter("idOperador")));
			operador.setNome(request.getParameter("nome"));
			operador.setLogin(request.getParameter("login"));
			operador.setSenha(request.getParameter("senha"));
			// The repeated password is not stored on Operador; it travels to edita as a separate
			// argument.
			final String repetirNovaSenha = request.getParameter("repetirNovaSenha");
			final EditarOperadorRN editarOperadorRN = new EditarOperadorRN(sessionObject);
			editarOperadorRN.edita(operador, repetirNovaSenha);
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("mensagem", "Dados atualizados com sucesso!");
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
