/*
 * Returns, for a JSON request, the cards that CartaoRN reports as available for registration. Each
 * Cartao is rendered by its toJson with a day/month/year, 24-hour date-time formatter and added to
 * the cartoes array of the success reply. An RNException keeps its message when rethrown as a
 * LogicaException, and a JSONException from building the reply becomes a generic ERRO failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cartao;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.CartaoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarCartoesDisponiveisParaCadastro implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			CartaoRN cartaoRN = new CartaoRN(sessionObject);
			
			List<Cartao> list = cartaoRN.listaCartoesDisponiveisParaCadastro();

			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			
			JSONArray listJson = new JSONArray();
			// The array keeps the order of the list from listaCartoesDisponiveisParaCadastro, and
			// an empty list yields an empty cartoes array rather than an error.
			for (Cartao cartao : list) {
				listJson.put(cartao.toJson(formatter));
			}
			
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("cartoes", listJson);
			
			return JsonUtils.getJsonSuccess(dadosJson);
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

}
