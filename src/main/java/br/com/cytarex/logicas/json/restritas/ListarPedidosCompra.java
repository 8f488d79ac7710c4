/*
 * Serves one page of purchase orders: the start and length parameters go to
 * PedidoCompraRN.listaComPaginacao as skip and limit. Jackson writes the returned DataBasePage to
 * a string, which is reparsed into an org.json object and placed under "pagina" in a success
 * payload. RNException keeps its message, log type and stack; JSONException and
 * JsonProcessingException become a generic LogicaException with the stack text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.dao.DataBasePage;
import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.PedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.PedidoCompraRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

public class ListarPedidosCompra implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// Integer.valueOf is unboxed into int; a missing or non-numeric start or length throws
			// NumberFormatException, which no catch handles.
			int skip = Integer.valueOf(request.getParameter("start"));
			int limit = Integer.valueOf(request.getParameter("length"));

			PedidoCompraRN pedidoCompraRN = new PedidoCompraRN(sessionObject);

			DataBasePage<PedidoCompra> pagina = pedidoCompraRN.listaComPaginacao(skip, limit);

			// A fresh ObjectMapper per call; the page's Jackson-visible properties decide the
			// field names inside "pagina".
			ObjectMapper mapper = new ObjectMapper();

			org.json.JSONObject dados = new org.json.JSONObject();
			// The string round trip bridges Jackson and org.json, and if the text is not a JSON
			// object the JSONObject constructor throws JSONException, caught below.
			dados.put("pagina", new org.json.JSONObject(mapper.writeValueAsString(pagina)));

			return JsonUtils.getJsonSuccess(dados);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException | JsonProcessingException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}

	}

}
