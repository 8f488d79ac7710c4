/*
 * Changes a password through AlterarSenhaRN, built with the session's SessionObject: the current
 * password, the new one and its repetition are read from the request and passed on together.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.AlterarSenhaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterarSenha implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			AlterarSenhaRN alterarSenhaRN = new AlterarSenhaRN(sessionObject);
			
			String senhaAtual = request.getParameter("senhaAtual");
			String novaSenha = request.getParameter("novaSenha");
			String repetirNovaSenha = request.getParameter("repetirNovaSenha");
			
			// All three values are passed as read, including null when a parameter is missing.
			alterarSenhaRN.altera(senhaAtual, novaSenha, repetirNovaSenha);
			
			// The success payload carries an empty data object, so the client learns only that no
			// exception was raised.
			return JsonUtils.getJsonSuccess(new JSONObject());
		} catch(RNException e) {
			throw new LogicaException(e.getMessage(), e.getTipo_log(), e.getPilha(), null);
		} catch(JSONException e) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
}
