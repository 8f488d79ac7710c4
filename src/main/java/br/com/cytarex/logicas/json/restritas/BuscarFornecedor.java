/*
 * Looks up a Fornecedor by the numeric codFornecedor parameter through FornecedorRN using the
 * session's SessionObject. It returns the result as JSON under fornecedor in a success envelope.
 * Business-rule, JSON and all other failures are rethrown as LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.FornecedorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarFornecedor implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            FornecedorRN fornecedorRN = new FornecedorRN(sessionObject);
            // A missing or non-numeric codFornecedor throws NumberFormatException here, which the
            // last catch turns into a LogicaException.
            Fornecedor fornecedor = fornecedorRN.buscaPorId(Integer.valueOf(request.getParameter("codFornecedor")));

            JSONObject dados = new JSONObject();
            // When buscaPorId returns null the key still holds an empty object. The client
            // therefore always receives fornecedor and can test it for emptiness rather than
            // absence.
            dados.put("fornecedor", fornecedor != null? JacksonJsonUtils.objectToJson(fornecedor) : new JSONObject());
            return JsonUtils.getJsonSuccess(dados);
        }
        catch (RNException rnException)
        {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }
        catch (JSONException jsonException)
        {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
        catch (Exception exception)
        {
            // The trace goes to standard error before wrapping, so unexpected failures also show
            // in the server output. This catch stays last so the specific handlers above take
            // precedence.
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
