/*
 * Adds a product to a purchase order's bonus. The product arrives as JSON text in "produto" and
 * Jackson maps it to a ProdutoBonificacaoPedidoCompra. The order id comes from "idPedidoCompra".
 * BonificacaoPedidoCompraRN returns the stored item, which is sent back as JSON.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.ProdutoBonificacaoPedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.BonificacaoPedidoCompraRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AdicionarProdutoNaBonificacaoPedidoCompra implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			ProdutoBonificacaoPedidoCompra produtoBonificacaoPedidoCompra = (ProdutoBonificacaoPedidoCompra) JacksonJsonUtils.stringToObject(request.getParameter("produto"), ProdutoBonificacaoPedidoCompra.class);
			// A missing or non-numeric id throws NumberFormatException, and the general catch
			// below turns it into the generic failure.
			Long idPedidoCompra = Long.valueOf(request.getParameter("idPedidoCompra"));
			
			BonificacaoPedidoCompraRN bonificacaoPedidoCompraRN = new BonificacaoPedidoCompraRN(sessionObject);
			produtoBonificacaoPedidoCompra = bonificacaoPedidoCompraRN.adicionaItem(idPedidoCompra, produtoBonificacaoPedidoCompra);
			
			JSONObject dados = new JSONObject();
			// The Jackson text is parsed again into an org.json JSONObject, because the reply is
			// built with org.json.
			dados.put("produto", new JSONObject(JacksonJsonUtils.objectToString(produtoBonificacaoPedidoCompra)));
			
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
