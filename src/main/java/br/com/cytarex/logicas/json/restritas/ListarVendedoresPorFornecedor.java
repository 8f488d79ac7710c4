/*
 * Lists the sellers (Vendedor) of the supplier given by the codFornecedor request parameter, using
 * VendedorRN with the session's SessionObject. Unlike the org.json listings, the whole list is
 * serialized in one call by JacksonJsonUtils.objectListToJson. The result is stored under
 * vendedores in a JsonUtils success object.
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

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class ListarVendedoresPorFornecedor implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            VendedorRN vendedorRN = new VendedorRN(sessionObject);
            // Integer.valueOf throws NumberFormatException for a missing or non-numeric
            // codFornecedor such as "12a". The catch-all below turns that into a generic
            // LogicaException.
            List<Vendedor> vendedores = vendedorRN.listaPorFornecedor(Integer.valueOf(request.getParameter("codFornecedor")));
            JSONObject dados = new JSONObject();
            dados.put("vendedores", JacksonJsonUtils.objectListToJson(vendedores));
            return JsonUtils.getJsonSuccess(dados);
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        } catch (Exception exception) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
