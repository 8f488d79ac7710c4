/*
 * Returns the items linked to one supplier. The codFornecedor parameter is parsed and passed to
 * ItemRN.listaAssociadosAoFornecedor, and the list is serialized in one step by
 * JacksonJsonUtils.objectListToJson instead of per-item toJson, then placed under "itens" in a
 * success envelope. Jackson serialization errors are handled together with org.json errors.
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

public class ListarItensAssociadosAoFornecedor implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
			ItemRN itemRN = new ItemRN(sessionObject);
			// A missing or non-numeric codFornecedor throws NumberFormatException, which is not
			// caught here.
			List<Item> itens = itemRN.listaAssociadosAoFornecedor(Integer.valueOf(request.getParameter("codFornecedor")));
			JSONObject dados = new JSONObject();
			// Whatever objectListToJson returns is stored as-is as the value of "itens".
			dados.put("itens", JacksonJsonUtils.objectListToJson(itens));
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException | JsonProcessingException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}
}
