/*
 * Removes one product from a purchase-order bonus on a JSON request. It passes the Long parameter
 * idProdutoBonificacaoPedidoCompra to BonificacaoPedidoCompraRN.excluiProdutoBonificacao, which is
 * built from the session's SessionObject, and returns a success JSON with an empty data object.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.BonificacaoPedidoCompraRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ExcluirProdutoBonificacao implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			// Long.valueOf throws NumberFormatException on a missing or non-numeric id, and the
			// broad catch below turns that into the generic ERRO LogicaException.
			Long idProdutoBonificacaoPedidoCompra = Long.valueOf(request.getParameter("idProdutoBonificacaoPedidoCompra"));
			
			BonificacaoPedidoCompraRN bonificacaoPedidoCompraRN = new BonificacaoPedidoCompraRN(sessionObject);
			bonificacaoPedidoCompraRN.excluiProdutoBonificacao(idProdutoBonificacaoPedidoCompra);
			
			return JsonUtils.getJsonSuccess(new JSONObject());
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (Exception jsonException) {
			// This branch is reached for any exception other than RNException, which the clause
			// above handles with its own message. The client sees only the fixed text, with the
			// stack trace kept in the exception.
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
