/*
 * Serves the sales-by-sector report as JSON. It reads a store number, a day-only date range and an
 * optional trazerItens flag, has RelatorioVendasSetoresRN build the report, and returns its JSON
 * under "relatorio" in a success envelope. A single SimpleDateFormat parses the range first and is
 * then switched to a day-and-time pattern for the report's output. Each failure kind is mapped
 * separately: parse errors keep the parser's message, business errors keep their message and log
 * type, and JSON errors get a generic message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.setores.RelatorioVendasSetores;
import br.com.cytarex.relatorios.vendas.setores.RelatorioVendasSetoresRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe lógica da requisição para o relatório de vendas por setores
 */

public class RelatorioVendasSetoresLogic implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            //@formatter:off
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" );
            // The store number is read before the dates, so a bad value fails with
            // NumberFormatException, which none of the handlers below catches.
            final Integer nLoja = Integer.valueOf( request.getParameter( "nLoja" ) );
            final SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy" );
            final Date dataInicial = sdf.parse( request.getParameter( "dataInicial" ) );
            final Date dataFinal = sdf.parse( request.getParameter( "dataFinal" ) );
            final String trazerItensString = request.getParameter( "trazerItens" );
            // An absent parameter means true. Present text means true only if it is "true" in any
            // case, so "sim" or "1" gives false.
            Boolean trazerItens;
            if (trazerItensString != null)
            {
                trazerItens = Boolean.valueOf( trazerItensString );
            }
            else
            {
                trazerItens = true;
            }
            final RelatorioVendasSetoresRN relatorioVendasSetoresRN = new RelatorioVendasSetoresRN( sessionObject );
            final RelatorioVendasSetores relatorio = relatorioVendasSetoresRN.gera( nLoja, dataInicial, dataFinal, trazerItens );
            // The pattern is switched only after parsing, so the report's JSON carries its
            // timestamps as day/month/year hour:minute:second.
            sdf.applyPattern( "dd/MM/yyyy HH:mm:ss" );
            final JSONObject relatorioJson = relatorio.toJson( sdf );
            final JSONObject dadosJson = new JSONObject();
            dadosJson.put( "relatorio", relatorioJson );
            return JsonUtils.getJsonSuccess( dadosJson );
        }
        catch (ParseException parseException) 
        {
            // Unlike the JSON handler below, this handler keeps the parser's own message for the
            // caller.
            throw new LogicaException( parseException.getMessage(), TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( parseException ), null );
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
        //@formatter:on
    }

}
