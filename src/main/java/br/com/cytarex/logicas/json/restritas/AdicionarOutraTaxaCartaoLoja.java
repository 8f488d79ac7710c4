/*
 * Adds an extra card fee for a store. montaOutraTaxaCartaoLoja builds the entity from request
 * parameters, OutraTaxaCartaoLojaRN stores it under the session's SessionObject, and the object it
 * returns is serialized into the reply. That returned instance replaces the local one, so the JSON
 * shows whatever the rule layer set on it.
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

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AdicionarOutraTaxaCartaoLoja implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			OutraTaxaCartaoLoja outraTaxaCartaoLoja = montaOutraTaxaCartaoLoja(request);
			
			OutraTaxaCartaoLojaRN outraTaxaCartaoLojaRN = new OutraTaxaCartaoLojaRN(sessionObject);
			outraTaxaCartaoLoja = outraTaxaCartaoLojaRN.adiciona(outraTaxaCartaoLoja);
			
			JSONObject dadosJson = new JSONObject();
			// LocalDateTime fields are written as day/month/year with 24-hour time.
			dadosJson.put("outraTaxaCartaoLoja", outraTaxaCartaoLoja.toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
			
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException e) {
			throw new LogicaException(e.getMessage(), e.getTipo_log(), e.getPilha(), null);
		} catch (JSONException e) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
	
	/**
	 * Parameters are converted strictly. A missing codCartao or nLoja throws
	 * NumberFormatException, and so does a malformed one or a malformed valor. A missing valor
	 * throws NullPointerException. An unknown naturezaTaxa or naturezaValor name throws
	 * IllegalArgumentException from the enum valueOf. executa catches none of these.
	 */
	private OutraTaxaCartaoLoja montaOutraTaxaCartaoLoja(HttpServletRequest request) {
		OutraTaxaCartaoLoja outraTaxaCartaoLoja = new OutraTaxaCartaoLoja();
		// Each new fee starts active and gets the server's current date and time as its
		// registration time.
		outraTaxaCartaoLoja.setAtivo(true);
		outraTaxaCartaoLoja.setCodCartao(Integer.valueOf(request.getParameter("codCartao")));
		outraTaxaCartaoLoja.setDataCadastro(LocalDateTime.now());
		String descricao = request.getParameter("descricao");
		// Blank text is stored as null: "   " becomes null, while " taxa " is kept as sent,
		// untrimmed.
		outraTaxaCartaoLoja.setDescricao((descricao != null && descricao.trim().length() > 0) ? descricao : null);
		outraTaxaCartaoLoja.setNaturezaTaxa(OutraTaxaCartaoLoja.NATUREZA_TAXA.valueOf(request.getParameter("naturezaTaxa")));
		outraTaxaCartaoLoja.setNaturezaValor(OutraTaxaCartaoLoja.NATUREZA_VALOR.valueOf(request.getParameter("naturezaValor")));
		outraTaxaCartaoLoja.setnLoja(Integer.valueOf(request.getParameter("nLoja")));
		outraTaxaCartaoLoja.setValor(Double.valueOf(request.getParameter("valor")));
		
		return outraTaxaCartaoLoja;
	}
}
