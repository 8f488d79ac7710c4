/*
 * Looks up the bonus attached to one purchase order. idPedidoCompra is parsed as a Long,
 * BonificacaoPedidoCompraRN.detalhaBonificacaoDoPedido fetches the bonus, and when one exists it
 * is serialized with Jackson under "bonificacao". Business errors keep their message and log type;
 * every other exception is printed and reported with a generic message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.BonificacaoPedidoCompraRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DetalharBonificacaoDoPedido implements JsonWebLogic {
	
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response)
			throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			Long idPedidoCompra = Long.valueOf(request.getParameter("idPedidoCompra"));

			BonificacaoPedidoCompraRN bonificacaoPedidoCompraRN = new BonificacaoPedidoCompraRN(sessionObject);
			BonificacaoPedidoCompra bonificacaoPedidoCompra = bonificacaoPedidoCompraRN.detalhaBonificacaoDoPedido(idPedidoCompra);
			JSONObject dados = new JSONObject();
			// When no bonus is found the call still succeeds, but the data object is empty and has
			// no "bonificacao" key, so clients must test for the key rather than for a null value.
			if (bonificacaoPedidoCompra != null) {
				// Reparsing the Jackson output nests the bonus as a JSON object instead of a
				// string.
				dados.put("bonificacao", new JSONObject(JacksonJsonUtils.objectToString(bonificacaoPedidoCompra)));
			}
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException exception) {
			exception.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}catch (Exception exception) {
			exception.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}

}
