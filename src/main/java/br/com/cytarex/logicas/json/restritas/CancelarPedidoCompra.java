/*
 * Cancels one purchase order: idPedidoCompra is parsed as a Long and passed to
 * PedidoCompraRN.cancelaPedido, and success is answered with an empty data object. Business-rule
 * failures are rethrown with their own message and log type.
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

public class CancelarPedidoCompra implements JsonWebLogic {

	public JSONObject executa(HttpServletRequest request, @SuppressWarnings("unused") HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// The id is parsed before the business object is created, so a malformed id fails
			// before any cancellation is attempted.
			Long idPedidoCompra = Long.valueOf(request.getParameter("idPedidoCompra"));

			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);
			pedidoCompraRN.cancelaPedido(idPedidoCompra);

			// Nothing about the cancelled order is returned; the client only learns that the call
			// succeeded.
			return JsonUtils.getJsonSuccess(new JSONObject());
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

}
