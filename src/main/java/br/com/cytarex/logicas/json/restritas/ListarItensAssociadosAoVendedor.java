/*
 * Answers a JSON request with the items linked to one seller. It reads the session's SessionObject
 * and the idVendedor parameter, asks ItemRN for the matching list, serializes the list through
 * JacksonJsonUtils under "itens" and wraps it with JsonUtils.getJsonSuccess. A business-rule
 * failure is rethrown as LogicaException with its own message, log type and stack; a JSON or
 * Jackson failure becomes a generic message carrying the stack trace text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ItemRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ListarItensAssociadosAoVendedor implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			ItemRN itemRN = new ItemRN(sessionObject);

			// Long.valueOf throws NumberFormatException for a missing or non-numeric idVendedor,
			// and neither catch below handles it.
			List<Item> itens = itemRN.listaAssociadosAoVendedor(Long.valueOf(request.getParameter("idVendedor")));

			JSONObject dados = new JSONObject();
			// Jackson, not a per-item toJson, shapes this output, and any JsonProcessingException
			// it raises is caught below.
			dados.put("itens", JacksonJsonUtils.objectListToJson(itens));

			return JsonUtils.getJsonSuccess(dados);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException | JsonProcessingException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		} 
		
	}

}
