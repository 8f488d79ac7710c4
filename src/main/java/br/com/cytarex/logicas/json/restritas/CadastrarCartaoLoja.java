/*
 * Adds a single fee row linking an existing card to a store. criaCartaoLoja reads codCartao,
 * percentualTaxa, prazoEmDias and nLoja from plain request parameters, CartaoLojaRN.cadastra
 * stores the row, and the returned row is sent back under "cartaoLoja". Business errors keep their
 * message and log type; JSON errors get a generic message.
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

public class CadastrarCartaoLoja implements JsonWebLogic {

	public JSONObject executa(HttpServletRequest request, @SuppressWarnings("unused") HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			CartaoLoja cartaoLoja = criaCartaoLoja(request);
			CartaoLojaRN cartaoLojaRN = new CartaoLojaRN(sessionObject);
			// The variable is replaced by the object cadastra returns, so the response shows the
			// business layer's result rather than the parsed input.
			cartaoLoja = cartaoLojaRN.cadastra(cartaoLoja);

			JSONObject dadosJson = new JSONObject();
			// The pattern prints day, month, year and time to the second for any date the row
			// serializes.
			dadosJson.put("cartaoLoja", cartaoLoja.toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

	/**
	 * Values are converted with the wrapper valueOf methods, so decimal text such as 2.5 is
	 * accepted only for percentualTaxa; the three integer fields need whole-number text.
	 */
	private CartaoLoja criaCartaoLoja(HttpServletRequest request) {
		CartaoLoja cartaoLoja = new CartaoLoja();
		cartaoLoja.setCodCartao(Integer.valueOf(request.getParameter("codCartao")));
		cartaoLoja.setPercentualTaxa(Double.valueOf(request.getParameter("percentualTaxa")));
		cartaoLoja.setPrazoEmDias(Integer.valueOf(request.getParameter("prazoEmDias")));
		cartaoLoja.setnLoja(Integer.valueOf(request.getParameter("nLoja")));
		return cartaoLoja;
	}
}
