/*
 * Applies a price change to one product identified by barcode. The "precos" request parameter, a
 * JSON array of price objects, is turned into Preco instances and passed with the barcode to
 * TrocaPrecoRN.trocaPreco. On success an empty data object is wrapped in the success envelope,
 * since the change itself is the result. Business errors keep their message and log type, and
 * malformed price JSON becomes a generic ERRO failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.formacao.preco.Preco;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.troca.preco.TrocaPrecoRN;
import br.com.cytarex.utils.ExceptionUtils;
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

public class TrocaPrecoLogic implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            //@formatter:off 
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            final String codigoBarra = request.getParameter( "codigoBarra" );
            // When precos is absent, the helper returns null, so trocaPreco receives null rather
            // than an empty list.
            final List<Preco> precos = converteStringDeJsonArrayParaListPrecos( request.getParameter( "precos" ) );
            final TrocaPrecoRN trocaPrecoRN = new TrocaPrecoRN( sessionObject );
            trocaPrecoRN.trocaPreco( codigoBarra, precos );
            final JSONObject dados = new JSONObject();
            // The envelope carries no data; callers learn only that the change went through.
            return JsonUtils.getJsonSuccess( dados );
        }
        catch (RNException rnException) 
        {
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );
        }
        catch (JSONException jsonException) 
        {
            jsonException.printStackTrace();
            throw new LogicaException( "Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( jsonException ), null );
        }
    }
    
    /**
     * Builds one Preco per array element, in array order, from each element's JSONObject. The text
     * "[]" yields an empty list, while a non-object element or malformed text raises JSONException
     * to executa.
     */
    private List<Preco> converteStringDeJsonArrayParaListPrecos(String stringPrecosJson) throws JSONException
    {
        if (stringPrecosJson == null)
        {
            return null; 
        }
        final JSONArray precosJson = new JSONArray( stringPrecosJson );
        final List<Preco> precos = new ArrayList<>();
        final int tamanho = precosJson.length();
        for (int i = 0; i < tamanho; i++)
        {
            precos.add( new Preco( precosJson.getJSONObject( i ) ) );  
        }
        return precos; 
    }

}
