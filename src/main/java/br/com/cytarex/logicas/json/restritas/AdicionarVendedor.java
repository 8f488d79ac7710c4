/*
 * Creates a seller together with its associated products. The seller comes from the "vendedor"
 * JSON parameter through Jackson. The optional "produtosAssociados" parameter is a JSON array, and
 * each element is mapped to a VendedorProduto. VendedorRN receives both, and the seller it returns
 * is converted back to JSON for the reply.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.modelo.VendedorProduto;
import br.com.cytarex.rn.VendedorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdicionarVendedor implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			Vendedor vendedor = (Vendedor) JacksonJsonUtils.stringToObject(request.getParameter("vendedor"), Vendedor.class);
			
			String jsonStringProdutosAssociados = request.getParameter("produtosAssociados");
			List<VendedorProduto> produtosAssociados = new ArrayList<>();
			// When the parameter is absent the list stays empty, so the RN never receives a null
			// list.
			if (jsonStringProdutosAssociados != null) {
				JSONArray jsonProdutosAssociados = new JSONArray(jsonStringProdutosAssociados);
				
				for(int i=0; i<jsonProdutosAssociados.length(); i++) {
					// Each element is turned back into text and parsed by Jackson, so an array of
					// two objects gives two VendedorProduto in the same order.
					VendedorProduto vendedorProduto = (VendedorProduto) JacksonJsonUtils.stringToObject(jsonProdutosAssociados.get(i).toString(), VendedorProduto.class);
					produtosAssociados.add(vendedorProduto);
				}
			}

			VendedorRN vendedorRN = new VendedorRN(sessionObject);
			vendedor = vendedorRN.adiciona(vendedor, produtosAssociados);
			
			JSONObject dados = new JSONObject();
			dados.put("vendedor", JacksonJsonUtils.objectToJson(vendedor));
			
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException e) {
			throw new LogicaException(e.getMessage(), e.getTipo_log(), e.getPilha(), null);
		} catch (JSONException e) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
}
