/*
 * Serves the items-by-hour sales report as JSON. A JSON array of barcodes, a day-only date range
 * and a store number come from the request, and RelatorioVendasPorHorariosRN.gera builds the
 * report. The report's JSON is returned under "relatorio" in a success envelope. The barcode array
 * is parsed before the dates, so a malformed array fails first. Business errors are rethrown with
 * their own message and log type, while JSON and date-parse errors become a generic ERRO failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.horarios.RelatorioVendasItensHorarios;
import br.com.cytarex.relatorios.vendas.horarios.RelatorioVendasPorHorariosRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioVendasPorHorariosLogic implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            //@formatter:off
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            // Barcodes are copied in array order. An empty array yields a zero-length String
            // array, which is passed to gera as is.
            final JSONArray codsJson = new JSONArray( request.getParameter( "codsBarras" ) );
            final int tamanho = codsJson.length();
            final String[] codsBarras = new String[tamanho]; 
            for (int i = 0; i < tamanho; i++)
            {
                codsBarras[i] = codsJson.getString( i );
            }
            final SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy" );
            final Date dataInicial = sdf.parse( request.getParameter( "dataInicial" ) );
            final Date dataFinal = sdf.parse( request.getParameter( "dataFinal" ) );
            // The value stays boxed, because gera receives the Integer itself. A missing or
            // non-numeric value throws NumberFormatException, which is not caught here.
            final Integer nLoja = Integer.valueOf( request.getParameter( "nLoja" ) );
            final RelatorioVendasPorHorariosRN relatorioVendasPorHorariosRN = new RelatorioVendasPorHorariosRN( sessionObject );
            final RelatorioVendasItensHorarios relatorio = relatorioVendasPorHorariosRN.gera( codsBarras, dataInicial, dataFinal, nLoja ); 
            final JSONObject dadosJson = new JSONObject();
            // The same formatter is repointed to day plus time only after both range dates have
            // been parsed with the day-only pattern.
            sdf.applyPattern( "dd/MM/yyyy HH:mm:ss" );
            dadosJson.put( "relatorio", relatorio.toJson( sdf ) );
            return JsonUtils.getJsonSuccess( dadosJson );
        }
        catch (RNException rnException) 
        {
           throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null ); 
        }
        catch (JSONException | ParseException exception) 
        {
            throw new LogicaException( "Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( exception ), null );
        }
        //@formatter:on
    }

}
