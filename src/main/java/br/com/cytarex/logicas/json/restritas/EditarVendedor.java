/*
 * Updates a salesperson sent as JSON in the "vendedor" parameter. JacksonJsonUtils binds the text
 * to Vendedor, and VendedorRN.atualiza applies it with the session's SessionObject. The updated
 * object is converted back to JSON under "vendedor". The final catch-all turns any other
 * exception, including binding failures, into LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.rn.VendedorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EditarVendedor implements JsonWebLogic {
	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// The cast is needed because stringToObject does not return Vendedor.
			Vendedor vendedor = (Vendedor) JacksonJsonUtils.stringToObject(request.getParameter("vendedor"), Vendedor.class);
			VendedorRN vendedorRN = new VendedorRN(sessionObject);
			// The variable is reassigned so the response reflects the object atualiza returns
			// rather than the request's copy.
			vendedor = vendedorRN.atualiza(vendedor);
			final JSONObject dados = new JSONObject();
			dados.put("vendedor", JacksonJsonUtils.objectToJson(vendedor));
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		} catch (Exception e) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
}
