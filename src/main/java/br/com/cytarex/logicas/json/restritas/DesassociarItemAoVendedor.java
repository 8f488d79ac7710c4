/*
 * Removes the link between a product, identified by its codigoBarras, and a seller given by
 * idVendedor, delegating to VendedorProdutoRN.remove. Success is answered with an empty data
 * object, and failures are all mapped to LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.VendedorProdutoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DesassociarItemAoVendedor implements JsonWebLogic {

	public JSONObject executa(HttpServletRequest request, @SuppressWarnings("unused") HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			VendedorProdutoRN vendedorProdutoRN = new VendedorProdutoRN(sessionObject);
			// The barcode is passed on as text unchanged, while idVendedor must parse as a Long; a
			// missing or non-numeric id raises NumberFormatException, which falls into the last
			// catch.
			vendedorProdutoRN.remove(request.getParameter("codigoBarras"), Long.valueOf(request.getParameter("idVendedor")));
			return JsonUtils.getJsonSuccess(new JSONObject());
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		} catch (Exception exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}
}
