/*
 * Returns cards as JSON. When the apenasAtivos parameter is "true", it asks CartaoRN for active
 * cards only; otherwise it asks for all of them. Each Cartao renders itself through toJson with
 * one shared date-time formatter, and the results go into the cartoes array of the success reply.
 * An RNException keeps its message as a LogicaException, and a JSONException becomes a generic
 * ERRO failure.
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

public class ListarCartoes implements JsonWebLogic {
	
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
		
			CartaoRN cartaoRN = new CartaoRN(sessionObject);
			
			List<Cartao> list = null;
			
			String apenasAtivosString = request.getParameter("apenasAtivos");
			// Boolean.parseBoolean ignores case, so "TRUE" also filters. A missing parameter or
			// any other text, such as "1", lists every card.
			if (apenasAtivosString != null && Boolean.parseBoolean(apenasAtivosString)) {
				list = cartaoRN.listaAtivos();
			} else {
				list = cartaoRN.lista();
			}
			
			JSONArray listJson = new JSONArray();
			// One formatter is built per request and reused for every card, rendering date-times
			// as day/month/year with a 24-hour clock and seconds.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			
			for (Cartao cartao : list) {
				listJson.put(cartao.toJson(formatter));
			}
			
			JSONObject dataJson = new JSONObject();
			dataJson.put("cartoes", listJson);
			
			return JsonUtils.getJsonSuccess(dataJson);
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}
}
