/*
 * Cancels the card payment of several sales at once. The JSON array in nRegsVendas is copied into
 * an int array, and that array plus nLoja go to VendasPorCartaoRN.cancelaPagamento. A successful
 * call answers with an empty data object; business errors keep their message and log type, while
 * JSON problems get a generic message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.porcartao.VendasPorCartaoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelarPagamentoVendaPorCartao implements JsonWebLogic {

	public JSONObject executa(HttpServletRequest request, @SuppressWarnings("unused") HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			JSONArray nRegsVendasJson = new JSONArray(request.getParameter("nRegsVendas"));
			int tamanho = nRegsVendasJson.length();
			// The array is sized from the JSON length, so [10,11] becomes {10, 11} in the same
			// order, and [] gives an empty array that is still passed on.
			int[] nRegsVendas = new int[tamanho];
			for(int i = 0; i < tamanho; i++){
				// getInt raises JSONException for an element that cannot be read as an int, which
				// the catch below reports as the generic failure.
				nRegsVendas[i] = nRegsVendasJson.getInt(i);
			}
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			VendasPorCartaoRN vendasPorCartaoRN = new VendasPorCartaoRN(sessionObject);
			vendasPorCartaoRN.cancelaPagamento(nRegsVendas, nLoja);
			return JsonUtils.getJsonSuccess(new JSONObject());
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
	
}
