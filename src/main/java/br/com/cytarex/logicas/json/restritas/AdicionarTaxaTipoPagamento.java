/*
 * Registers a fee for a payment type. The card name, fee and payment term come from request
 * parameters and are copied onto a TaxaTipoPagamento. TaxaTipoPagamentoRN returns the stored
 * record, and its toJson output becomes the reply.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TaxaTipoPagamento;
import br.com.cytarex.rn.TaxaTipoPagamentoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AdicionarTaxaTipoPagamento implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			TaxaTipoPagamentoRN taxaTipoPagamentoRN = new TaxaTipoPagamentoRN(sessionObject);
			String cartao = request.getParameter("cartao");
			// The Double is unboxed into a primitive, so "2.5" becomes 2.5. A missing value throws
			// NullPointerException and text like "2,5" throws NumberFormatException; neither is
			// caught here.
			double taxa = Double.valueOf(request.getParameter("taxa"));
			// The term is parsed just as strictly: "30" becomes 30, while a missing or non-numeric
			// value throws NumberFormatException.
			int prazoPagamento = Integer.valueOf(request.getParameter("prazoPagamento"));
			TaxaTipoPagamento taxaCartao = new TaxaTipoPagamento();
			taxaCartao.setCartao(cartao);
			taxaCartao.setPrazo(prazoPagamento);
			taxaCartao.setTaxa(taxa);
			
			// The RN's return value replaces the local object, so the reply shows the record as
			// the RN produced it.
			taxaCartao = taxaTipoPagamentoRN.adiciona(taxaCartao);
			
			JSONObject dados = new JSONObject();
			dados.put("taxaTipoPagamento", taxaCartao.toJson());
			
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException e) {
			throw new LogicaException(e.getMessage(), e.getTipo_log(), e.getPilha(), null);
		} catch (JSONException e) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
}
