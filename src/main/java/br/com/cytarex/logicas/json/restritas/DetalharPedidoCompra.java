/*
 * Returns the full details of one purchase order. idPedidoCompra is parsed as a Long,
 * PedidoCompraRN.detalhaPedidoCompra loads the order, and Jackson serializes it, with the text
 * reparsed into a JSONObject so it nests under "pedidoCompra" as an object.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.PedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.PedidoCompraRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DetalharPedidoCompra implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// The id is parsed before the business object is created, so a malformed id fails
			// before any lookup.
			Long idPedidoCompra = Long.valueOf(request.getParameter("idPedidoCompra"));
			
			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);
			PedidoCompra pedidoCompra = pedidoCompraRN.detalhaPedidoCompra(idPedidoCompra);
			
			JSONObject pedidoCompraJson = new JSONObject(JacksonJsonUtils.objectToString(pedidoCompra));
			
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("pedidoCompra", pedidoCompraJson);
			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		}catch (Exception jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
		
	}

}
