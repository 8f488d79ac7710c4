/*
 * Runs FormacaoPrecoRN.listaFormacoesPorItem for the descOuCodBarras text and the numbers listed
 * in nLojas. nLojas arrives as JSON array text and getLojas turns it into an int[]. Each
 * ItemFormacao returned is serialized, in list order, into the itens array of a success envelope.
 * Business-rule and JSON failures become LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.formacao.preco.FormacaoPrecoRN;
import br.com.cytarex.formacao.preco.ItemFormacao;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarItemFormacaoPreco implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            String descOuCodBarras = request.getParameter("descOuCodBarras");
            // nLojas must be JSON array text such as [1,4]. Malformed text makes the JSONArray
            // constructor throw JSONException, which the second catch handles.
            int[] nLojas = getLojas(new JSONArray(request.getParameter("nLojas")));

            FormacaoPrecoRN formacaoPrecoRN = new FormacaoPrecoRN(sessionObject);
            List<ItemFormacao> itens = formacaoPrecoRN.listaFormacoesPorItem(descOuCodBarras, nLojas);

            JSONArray itensJson = new JSONArray();
            // One formatter is built per request and shared by every item's toJson in the loop. It
            // gives two-digit day and month, four-digit year and 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            for (ItemFormacao item : itens)
            {
                itensJson.put(item.toJson(sdf));
            }

            JSONObject dadosJson = new JSONObject();
            dadosJson.put("itens", itensJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        }
        catch (RNException rnException)
        {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }
        catch (JSONException exception)
        {
            // The trace goes to standard error before wrapping, so JSON problems also appear in
            // the server output.
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }

    /**
     * Copies each element into an int[] of the same length, keeping order: [1,4] gives {1,4} and
     * [] gives an empty array. An element that getInt cannot read as a number throws
     * JSONException.
     */
    private int[] getLojas(JSONArray lojasJson) throws JSONException
    {
        int[] nLojas = new int[lojasJson.length()];

        for (int i = 0; i < lojasJson.length(); i++)
        {
            nLojas[i] = lojasJson.getInt(i);
        }

        return nLojas;
    }

}
