/*
 * Deletes a product line from a purchase order on a JSON request. The Long idProdutoPedidoCompra
 * parameter goes to PedidoCompraRN.excluiProdutoPedidoCompra, built from the session's
 * SessionObject, and an empty success JSON is returned. An RNException keeps its message, log type
 * and stack when rethrown as a LogicaException, and a JSONException becomes a generic ERRO
 * failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.PedidoCompraRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcluirProdutoPedidoCompra implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			// The local is read from the parameter named idProdutoPedidoCompra. A missing or
			// non-numeric value makes Long.valueOf throw NumberFormatException, which neither
			// catch clause handles.
			Long idProdutoPedido = Long.valueOf(request.getParameter("idProdutoPedidoCompra"));
			
			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);
			pedidoCompraRN.excluiProdutoPedidoCompra(idProdutoPedido);
			
			return JsonUtils.getJsonSuccess(new JSONObject());
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
