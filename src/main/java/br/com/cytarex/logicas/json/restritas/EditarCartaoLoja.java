/*
 * Edits a store's card settings. criaCartaoLoja reads the record code, fee percentage and
 * settlement term from the request. CartaoLojaRN.edita applies them using the session's
 * SessionObject. The record it returns goes back under "cartaoLoja" with dates formatted as
 * day/month/year and 24-hour time.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.CartaoLojaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EditarCartaoLoja implements JsonWebLogic {

	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			final CartaoLojaRN cartaoLojaRN = new CartaoLojaRN(sessionObject);
			// The response echoes the object returned by edita, not the one parsed from the
			// request.
			CartaoLoja cartaoLoja = cartaoLojaRN.edita(criaCartaoLoja(request));
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("cartaoLoja", cartaoLoja.toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}

	}

	private CartaoLoja criaCartaoLoja(final HttpServletRequest request) {
		final CartaoLoja cartaoLoja = new CartaoLoja();
		// A missing or malformed parameter makes parsing throw a runtime exception before edita
		// runs, and the catch clauses only cover RNException and JSONException.
		cartaoLoja.setCodCartaoLoja(Integer.valueOf(request.getParameter("codCartaoLoja")));
		// Double.valueOf expects a dot as decimal separator, so "2.5" parses and "2,5" throws
		// NumberFormatException.
		cartaoLoja.setPercentualTaxa(Double.valueOf(request.getParameter("taxa")));
		cartaoLoja.setPrazoEmDias(Integer.valueOf(request.getParameter("prazoEmDias")));
		return cartaoLoja;
	}
}
