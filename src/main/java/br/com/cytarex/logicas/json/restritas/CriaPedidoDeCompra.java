/*
 * Creates a purchase order with its bonus data. Jackson turns the "pedido" and "bonificacao"
 * parameters into PedidoCompra and BonificacaoPedidoCompra, PedidoCompraRN.criaPedido processes
 * both, and the order it returns is serialized back. Both parameters are read before the business
 * layer runs, so a bonus that cannot be read stops the order from being created.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;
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

public class CriaPedidoDeCompra implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			PedidoCompra pedidoCompra = (PedidoCompra) JacksonJsonUtils.stringToObject(request.getParameter("pedido"), PedidoCompra.class);
			BonificacaoPedidoCompra bonificacaoPedidoCompra = (BonificacaoPedidoCompra) JacksonJsonUtils.stringToObject(request.getParameter("bonificacao"), BonificacaoPedidoCompra.class);
			
			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);
			// The response uses the order returned here, not the parsed input.
			pedidoCompra = pedidoCompraRN.criaPedido(pedidoCompra, bonificacaoPedidoCompra);
			
			JSONObject data = new JSONObject();
			// Jackson's text is reparsed into a JSONObject so the order nests as an object in the
			// response instead of an escaped string.
			data.put("pedidoCompra", new JSONObject(JacksonJsonUtils.objectToString(pedidoCompra)));
			return JsonUtils.getJsonSuccess(data);
			
		} catch (RNException rnException) {
			rnException.printStackTrace();
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		}catch (Exception exception) {
			exception.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}

}
