/*
 * Renames or relocates a competitor. The name, address and idConcorrente are read from the request
 * and passed to EditarConcorrenteRN.edita with the session's SessionObject. The client receives
 * only a fixed success message, not the stored record.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.EditarConcorrenteRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EditarConcorrente implements JsonWebLogic {
	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			Concorrente concorrente = new Concorrente();
			concorrente.setNome(request.getParameter("nome"));
			concorrente.setEndereco(request.getParameter("endereco"));
			// A non-numeric or missing idConcorrente throws NumberFormatException before the
			// business object is created.
			concorrente.setIdConcorrente(Integer.valueOf(request.getParameter("idConcorrente")));
			EditarConcorrenteRN editarConcorrenteRN = new EditarConcorrenteRN(sessionObject);
			// Anything edita returns is ignored, so a rejected edit must surface as an RNException
			// to reach the client as an error.
			editarConcorrenteRN.edita(concorrente);
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("mensagem", "Dados atualizado com sucesso!");
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
