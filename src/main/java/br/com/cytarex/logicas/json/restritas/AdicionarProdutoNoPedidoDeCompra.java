/*
 * Adds one item to a purchase order. The whole ProdutoPedidoCompra is parsed from the "produto"
 * JSON parameter with Jackson and handed to PedidoCompraRN, and the item it returns is converted
 * back to JSON for the reply. No separate order id parameter is read; the RN receives only the
 * item.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.ProdutoPedidoCompra;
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

public class AdicionarProdutoNoPedidoDeCompra implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			ProdutoPedidoCompra produtoPedidoCompra = (ProdutoPedidoCompra) JacksonJsonUtils.stringToObject(request.getParameter("produto"), ProdutoPedidoCompra.class);
			
			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);
			produtoPedidoCompra = pedidoCompraRN.adicionaItem(produtoPedidoCompra);

			// The item is serialized with the same Jackson utility used for input, then parsed
			// into org.json for the response wrapper.
			JSONObject produtoJson = new JSONObject(JacksonJsonUtils.objectToString(produtoPedidoCompra));	
			
			JSONObject dados = new JSONObject();
			dados.put("produto", produtoJson);
			
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException e) {
			e.printStackTrace();
			throw new LogicaException(e.getMessage(), e.getTipo_log(), e.getPilha(), null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
}
