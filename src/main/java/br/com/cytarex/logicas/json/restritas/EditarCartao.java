/*
 * Updates a card from form parameters. criaCartao builds a Cartao from the code, name, trade name
 * and type. CartaoRN, given the session's SessionObject, persists it with atualizaCartao. The card
 * that call returns is serialised under "cartao" inside a success envelope, and RNException or
 * JSONException become LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cartao;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.CartaoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EditarCartao implements JsonWebLogic {

	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			final CartaoRN cartaoRN = new CartaoRN(sessionObject);
			final Cartao cartao = cartaoRN.atualizaCartao(criaCartao(request));
			JSONObject dadosJson = new JSONObject();
			// The response shows the card returned by atualizaCartao, not the one built from the
			// request, so any values the business layer sets appear to the client.
			dadosJson.put("cartao", cartao.toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}

	private Cartao criaCartao(final HttpServletRequest request) {
		final Cartao cartao = new Cartao();
		// A missing or non-numeric codCartao throws NumberFormatException here, before the
		// business layer runs, and no catch clause converts it.
		cartao.setCodCartao(Integer.valueOf(request.getParameter("codCartao")));
		cartao.setNome(request.getParameter("nome"));
		cartao.setNomeFantasia(request.getParameter("nomeFantasia"));
		// "tipo" must exactly match a FINALIZADORA constant name or valueOf throws
		// IllegalArgumentException. Only the first element of the int array from
		// finalizadoraToIntValues is stored as the type.
		cartao.setTipo(GeneralUtils.finalizadoraToIntValues(FINALIZADORA.valueOf(request.getParameter("tipo")))[0]);
		return cartao;
	}

}
