/*
 * Deletes one operator on a JSON request. The session's SessionObject builds an ExcluirOperadorRN,
 * whose excluir method receives the integer idOperador parameter, and the reply is a success JSON
 * with a confirmation message. An RNException is translated into a LogicaException with the same
 * message, log type and stack, and a JSONException from building the reply becomes a generic ERRO
 * failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.ExcluirOperadorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcluirOperador implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			Integer idOperador = Integer.valueOf(request.getParameter("idOperador"));
			
			ExcluirOperadorRN excluirOperadorRN = new ExcluirOperadorRN(sessionObject);
			// This call runs before the reply is built, so a deletion refused with RNException
			// never produces the success message.
			excluirOperadorRN.excluir(idOperador);
			
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("mensagem", "Operador excluído com sucesso!");
			
			return JsonUtils.getJsonSuccess(dadosJson);
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
