/*
 * Serves the card-sales report as JSON. It reads the session object, a day-only date range, a
 * store number, a JSON list of payment forms and four filter values from the request parameters.
 * VendasPorCartaoRN builds the report from these, and the report's JSON goes under "relatorio" in
 * the JsonUtils success envelope. One SimpleDateFormat is reused: it first parses the range, then
 * applyPattern switches it to day plus time for the report's output. Business errors keep their
 * own message and log type, while JSON and date-parse errors become a generic ERRO
 * LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.porcartao.FILTRO_DATA;
import br.com.cytarex.relatorios.vendas.porcartao.RelatorioVendasPorCartao;
import br.com.cytarex.relatorios.vendas.porcartao.SITUACAO_PAGAMENTO;
import br.com.cytarex.relatorios.vendas.porcartao.TIPO;
import br.com.cytarex.relatorios.vendas.porcartao.VendasPorCartaoRN;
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

public class RelatorioVendasPorCartaoLogic implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            //@formatter:off
            final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute( "sessionObject" ); 
            // A default SimpleDateFormat is lenient, so an out-of-range day such as 32 rolls into
            // the next month instead of failing. Text that does not start with a day/month/year
            // form raises ParseException, which is handled below.
            final SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy" );
            final Date dataInicial = sdf.parse( request.getParameter( "dataInicial" ) );
            final Date dataFinal = sdf.parse( request.getParameter( "dataFinal" ) );
            // Integer.valueOf throws NumberFormatException on a missing or non-numeric nLoja. That
            // exception is not among the caught types, so it leaves executa unwrapped.
            final Integer nLoja = Integer.valueOf( request.getParameter( "nLoja" ) );
            // The parameter must be JSON array text, and malformed text raises JSONException. The
            // loop copies the elements into a String array in the same order.
            final JSONArray formasDePagamentoJson = new JSONArray( request.getParameter( "formasDePagamento" )  );
            final int tamanho = formasDePagamentoJson.length();
            final String[] formasDePagamento = new String[tamanho];  
            for (int i = 0; i < tamanho; i++)
            {
                formasDePagamento[i] = formasDePagamentoJson.getString(i);    
            }
            // Enum valueOf needs the exact constant name, case included. An unknown name throws
            // IllegalArgumentException, which is not wrapped here.
            final SITUACAO_PAGAMENTO situacaoPagamento = SITUACAO_PAGAMENTO.valueOf( request.getParameter( "situacao" ) );
            final FILTRO_DATA filtroData = FILTRO_DATA.valueOf( request.getParameter( "filtroData" ) );
            // Boolean.valueOf gives true only for "true" in any case, so an absent value or text
            // such as "1" gives false.
            final boolean trazerComoPago = Boolean.valueOf( request.getParameter( "trazerComoPago" ) );
            final TIPO tipo = TIPO.valueOf( request.getParameter( "tipo" ) );
            final VendasPorCartaoRN vendasPorCartaoRN = new VendasPorCartaoRN( sessionObject );
            RelatorioVendasPorCartao relatorio = null;
            if (formasDePagamento != null && formasDePagamento.length == 1 && formasDePagamento[0].equals( "TODOS" ))
            {
                relatorio = vendasPorCartaoRN.geraRelatorioVendasPorCartao( dataInicial, dataFinal, nLoja.intValue(), situacaoPagamento, filtroData, trazerComoPago, tipo );    
            }
            else
            {
                relatorio = vendasPorCartaoRN.geraRelatorioVendasPorCartao( dataInicial, dataFinal, nLoja.intValue(), formasDePagamento, situacaoPagamento, filtroData, trazerComoPago, tipo );    
            }
            final JSONObject dadosJson = new JSONObject();
            // The pattern is switched only after both range dates have been parsed with the
            // day-only pattern, so the report receives a day-plus-time formatter.
            sdf.applyPattern( "dd/MM/yyyy HH:mm:ss" );
            dadosJson.put( "relatorio", relatorio.toJson( sdf ) );
            return JsonUtils.getJsonSuccess( dadosJson ); 
        }
        catch (RNException rnException) 
        {
            rnException.printStackTrace();
            // The RNException's log type and stack text are passed on unchanged, so the caller
            // sees the business layer's classification.
            throw new LogicaException( rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null );
        }
        catch (JSONException | ParseException exception) 
        {
            exception.printStackTrace();
            throw new LogicaException( "Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString( exception ), null );   
        }
        //@formatter:on
    }

}
