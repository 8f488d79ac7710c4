/*
 * Changes the rate and term of a payment type. A TaxaTipoPagamento is built from
 * idTaxaTipoPagamento, taxa and prazo, and TaxaTipoPagamentoRN.edita reports through a boolean
 * whether it updated the record. False yields an error envelope with a message; true yields a
 * success envelope with empty data.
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

public class EditarTaxaTipoPagamento implements JsonWebLogic {
	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			final Integer idTaxaTipoPagamento = Integer.valueOf(request.getParameter("idTaxaTipoPagamento"));
			// Unboxing to primitives means a missing taxa or prazo throws an unchecked exception
			// here rather than reaching edita with nulls.
			final double taxa = Double.valueOf(request.getParameter("taxa"));
			final int prazo = Integer.valueOf(request.getParameter("prazo"));
			final TaxaTipoPagamentoRN taxaTipoPagamentoRN = new TaxaTipoPagamentoRN(sessionObject);
			final TaxaTipoPagamento taxaTipoPagamento = new TaxaTipoPagamento();
			taxaTipoPagamento.setIdTaxaTipoPagamento(idTaxaTipoPagamento);
			taxaTipoPagamento.setPrazo(prazo);
			taxaTipoPagamento.setTaxa(taxa);
			final boolean atualizou = taxaTipoPagamentoRN.edita(taxaTipoPagamento);
			// A false result is an expected outcome reported through getJsonError, not an
			// exception, so it never passes through LogicaException.
			if (!atualizou) {
				return JsonUtils.getJsonError("Não foi possível alterar esta forma de pagamento!");
			}
			// Success carries no data; the client only needs to know the change was accepted.
			final JSONObject dadosJson = new JSONObject();
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
