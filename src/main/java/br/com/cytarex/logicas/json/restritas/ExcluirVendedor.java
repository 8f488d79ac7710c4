/*
 * Removes a seller on a JSON request. VendedorRN, built from the session's SessionObject, receives
 * the idVendedor parameter as a Long through remove, and an empty success JSON is returned.
 * Failures are mapped to LogicaException in three tiers, from the RN's own message down to a
 * generic ERRO text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.VendedorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcluirVendedor implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response)	throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			VendedorRN vendedorRN = new VendedorRN(sessionObject);
			vendedorRN.remove(Long.valueOf(request.getParameter("idVendedor")));
			
			return JsonUtils.getJsonSuccess(new JSONObject());			
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		} catch (Exception exception) {
			// This is the last tier. Anything that is not an RNException or a JSONException, such
			// as a NumberFormatException from a missing or non-numeric idVendedor, gets the
			// generic message with its stack trace.
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}

}
