/*
 * Lists the items of one setor. The numeric codSetor parameter is passed to ItemRN.listaPorSetor
 * under the session's SessionObject. Each Item returned is serialized with toJson, in list order,
 * into the itens array of a success envelope. Business-rule and JSON failures are rethrown as
 * LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.ItemRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarItensPorSetor implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // A missing or non-numeric codSetor makes Integer.valueOf throw NumberFormatException.
            // Neither catch below handles it, so it leaves this method unwrapped.
            Integer codSetor = Integer.valueOf(request.getParameter("codSetor"));
            
            ItemRN buscarItensRN = new ItemRN(sessionObject);
            ArrayList<Item> itens = buscarItensRN.listaPorSetor(codSetor);
            // When the list is empty the response still carries itens as an empty array, so
            // clients need no separate case for no results.
            JSONArray itensJson = new JSONArray();
            for(Item item : itens)
            {
                itensJson.put(item.toJson());
            }
            
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("itens", itensJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        }
        catch (RNException rnException)
        {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }
        catch(JSONException jsonException)
        {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
    
}
