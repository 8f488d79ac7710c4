/*
 * Returns the extra card-fee records for one card and one store as JSON under "outrasTaxas". The
 * codCartao and nLoja parameters are passed to OutraTaxaCartaoLojaRN.listaPorCartaoELoja, and each
 * result is rendered by its toJson with a date-time pattern. RNException is rethrown as
 * LogicaException with its original details, and JSONException becomes a generic failure carrying
 * the stack trace text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.OutraTaxaCartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.OutraTaxaCartaoLojaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class ListarOutraTaxaCartaoLojaPorCartaoELojaLogic implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			OutraTaxaCartaoLojaRN outraTaxaCartaoLojaRN = new OutraTaxaCartaoLojaRN(sessionObject);

			// Both parameters are parsed inline, so either being missing or non-numeric throws
			// NumberFormatException before the RN runs, uncaught here.
			List<OutraTaxaCartaoLoja> taxas = outraTaxaCartaoLojaRN.listaPorCartaoELoja(Integer.valueOf(request.getParameter("codCartao")), Integer.valueOf(request.getParameter("nLoja")));

			org.json.JSONObject json = new org.json.JSONObject();

			JSONArray taxasJson = new JSONArray();
			for (OutraTaxaCartaoLoja taxa : taxas)
				taxasJson.put(taxa.toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));

			json.put("outrasTaxas", taxasJson);

			return JsonUtils.getJsonSuccess(json);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}

	}

}
