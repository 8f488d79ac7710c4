/*
 * Links an item to a seller record from a JSON request. The caller's SessionObject is read from
 * the HTTP session, and the produtoVendedor parameter is turned from JSON text into a
 * VendedorProduto. That object goes to VendedorProdutoRN.adiciona, and the object the call returns
 * is serialized back under vendedorProduto inside a success envelope. Each failure is rethrown as
 * a LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.VendedorProduto;
import br.com.cytarex.rn.VendedorProdutoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociarItemAoVendedor implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            VendedorProduto vendedorProduto = (VendedorProduto) JacksonJsonUtils
                    .stringToObject(request.getParameter("produtoVendedor"), VendedorProduto.class);
            VendedorProdutoRN vendedorProdutoRN = new VendedorProdutoRN(sessionObject);
            // The value returned by adiciona replaces the parsed input, so the response shows what
            // adiciona produced rather than what the client sent.
            vendedorProduto = vendedorProdutoRN.adiciona(vendedorProduto);

            JSONObject dados = new JSONObject();
            dados.put("vendedorProduto", JacksonJsonUtils.objectToJson(vendedorProduto));
            return JsonUtils.getJsonSuccess(dados);
        }
        catch (RNException rnException)
        {
            // An RNException keeps its own message, log type and stack text, so the client sees
            // the business-rule message unchanged.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }
        catch (JSONException jsonException)
        {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
        catch (Exception exception)
        {
            // This catch-all sits last because Java rejects a catch placed after one for its
            // supertype. Any other failure, such as text in produtoVendedor that cannot be parsed,
            // reaches it and gets the generic message.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
