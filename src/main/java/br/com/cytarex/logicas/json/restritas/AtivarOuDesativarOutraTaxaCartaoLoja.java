/*
 * Sets the active status of the record identified by codOutraTaxaCartaoLoja and returns its new
 * state. Both request parameters are parsed, and OutraTaxaCartaoLojaRN.ativaOuDesativa applies the
 * change under the session's SessionObject. The object it returns is serialized at once under
 * outraTaxaCartaoLoja in a success envelope. Business-rule and JSON failures become
 * LogicaException, while number-parsing failures propagate unchanged.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.OutraTaxaCartaoLojaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AtivarOuDesativarOutraTaxaCartaoLoja implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            Integer codOutraTaxaCartaoLoja = Integer.valueOf(request.getParameter("codOutraTaxaCartaoLoja"));
            // Any value other than "true", ignoring case, including a missing parameter, is read
            // as false.
            boolean novoStatus = Boolean.valueOf(request.getParameter("novoStatus"));

            OutraTaxaCartaoLojaRN outraTaxaCartaoLojaRN = new OutraTaxaCartaoLojaRN(sessionObject);
            // toJson is called straight on the result, so ativaOuDesativa has to return an object
            // here. The pattern gives two-digit day and month, four-digit year and 24-hour time to
            // the second.
            JSONObject taxaJson = outraTaxaCartaoLojaRN.ativaOuDesativa(codOutraTaxaCartaoLoja, novoStatus).
                    toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));

            JSONObject dadosJson = new JSONObject();
            dadosJson.put("outraTaxaCartaoLoja", taxaJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        }
        catch (RNException rnException)
        {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }
        catch (JSONException jsonException)
        {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }

    }

}
