/*
 * Updates purchase-order line items in bulk. The "produtos" parameter is parsed as a JSON array,
 * each element is bound to ProdutoPedidoCompra through JacksonJsonUtils, and the list goes to
 * PedidoCompraRN.atualizaItens. The list that call returns is serialised back under
 * "produtosAtualizados". Each catch prints the stack trace, and a final catch-all turns any other
 * exception into LogicaException.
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

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditarProdutosPedidosCompraInfsPedido implements JsonWebLogic {
	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// The JSONArray constructor throws JSONException when the parameter is not JSON array
			// text.
			final JSONArray produtosJson = new JSONArray(request.getParameter("produtos"));
			List<ProdutoPedidoCompra> produtos = new ArrayList<>();
			for (int i = 0; i < produtosJson.length(); i++) {
				// Each element is turned back into a string so JacksonJsonUtils can bind it, and
				// the cast is needed because stringToObject does not return ProdutoPedidoCompra.
				// An empty array yields an empty list that is still passed on.
				produtos.add((ProdutoPedidoCompra) JacksonJsonUtils.stringToObject(produtosJson.getJSONObject(i).toString(), ProdutoPedidoCompra.class));
			}
			final PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);
			// The returned list replaces the parsed one, so the response reflects whatever
			// atualizaItens produced.
			produtos = pedidoCompraRN.atualizaItens(produtos);
			final JSONObject dados = new JSONObject();
			dados.put("produtosAtualizados", new JSONArray(JacksonJsonUtils.objectListToString(produtos)));
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException rnException) {
			rnException.printStackTrace();
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
}
