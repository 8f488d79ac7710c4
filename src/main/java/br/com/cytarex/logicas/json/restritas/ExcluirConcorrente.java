/*
 * Handles a JSON request that deletes one competitor. It reads the session's SessionObject and the
 * numeric idConcorrente parameter, passes the id to ExcluirConcorrenteRN.exclui, and answers with
 * a success JSON that carries a confirmation message. An RNException is rethrown as a
 * LogicaException with its own message, log type and stack, and a JSONException from building the
 * reply becomes a generic ERRO LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.ExcluirConcorrenteRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcluirConcorrente implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			// Integer.valueOf throws NumberFormatException when the parameter is absent or not a
			// whole number. That exception is unchecked and is not one of the caught types.
			Integer idConcorrente = Integer.valueOf(request.getParameter("idConcorrente"));
			
			ExcluirConcorrenteRN excluirConcorrenteRN = new ExcluirConcorrenteRN(sessionObject);
			excluirConcorrenteRN.exclui(idConcorrente);
			
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("mensagem", "Concorrente excluido com sucesso!");
			
			return JsonUtils.getJsonSuccess(dadosJson);
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
