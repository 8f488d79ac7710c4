/*
 * Sets the active status of the card identified by codCartao. It parses codCartao and novoStatus
 * from the request and calls CartaoRN.ativaOuDesativa with the session's SessionObject. A true
 * result becomes a success envelope with empty data, and false becomes an error envelope with a
 * fixed message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.CartaoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AtivaOuDesativaCartao implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // A missing or non-numeric codCartao makes Integer.valueOf throw
            // NumberFormatException. Neither catch below handles it, so it leaves this method
            // without being wrapped.
            Integer codCartao = Integer.valueOf(request.getParameter("codCartao"));
            // Boolean.valueOf gives true only for the text "true" in any letter case. A missing or
            // different value is passed on as false.
            boolean novoStatus = Boolean.valueOf(request.getParameter("novoStatus"));

            CartaoRN cartaoRN = new CartaoRN(sessionObject);
            if(cartaoRN.ativaOuDesativa(codCartao, novoStatus))
            {
                return JsonUtils.getJsonSuccess(new JSONObject());
            }
            else
            {
                return JsonUtils.getJsonError("Não foi possível atualizar o status do cartão informado!");
            }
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
