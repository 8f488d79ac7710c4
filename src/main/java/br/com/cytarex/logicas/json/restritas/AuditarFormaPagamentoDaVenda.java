/*
 * Records a new payment method for a sale. criaAuditoriaPagamento builds an AuditoriaPagamento
 * from four request parameters, and AuditoriaPagamentoRN.auditaVenda processes it under the
 * session's SessionObject. The object auditaVenda returns is serialized under auditoriaPagamento
 * in a success envelope. Only RNException and JSONException are turned into LogicaException; parse
 * errors raised while building the object propagate as they are.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.AuditoriaPagamento;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.AuditoriaPagamentoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditarFormaPagamentoDaVenda implements JsonWebLogic
{

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException
    {
        try
        {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            AuditoriaPagamento auditoriaPagamento = criaAuditoriaPagamento(request);

            AuditoriaPagamentoRN auditoriaPagamentoRN = new AuditoriaPagamentoRN(sessionObject);
            // The returned instance replaces the one built from the request, so the response
            // reflects what auditaVenda produced.
            auditoriaPagamento = auditoriaPagamentoRN.auditaVenda(auditoriaPagamento);

            JSONObject dadosJson = new JSONObject();
            dadosJson.put("auditoriaPagamento", auditoriaPagamento.
                    toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
            return JsonUtils.getJsonSuccess(dadosJson);
        }
        catch (RNException rnException)
        {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        }
        catch (JSONException exception)
        {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }

    /**
     * Fills only four fields. cartaoNovo is copied as text, tipoNovo is mapped through
     * FINALIZADORA and GeneralUtils.finalizadoraToIntValues keeping element 0, and nLoja and
     * nRegVenda are parsed as integers.
     */
    private AuditoriaPagamento criaAuditoriaPagamento(HttpServletRequest request)
    {
        AuditoriaPagamento auditoriaPagamento = new AuditoriaPagamento();
        auditoriaPagamento.setFormaPagamentoNova(request.getParameter("cartaoNovo"));
        // FINALIZADORA.valueOf needs the exact constant name. An unknown name throws
        // IllegalArgumentException and a missing parameter throws NullPointerException.
        auditoriaPagamento.setTipoPagamentoNovo(GeneralUtils.finalizadoraToIntValues(FINALIZADORA.valueOf(request.
                getParameter("tipoNovo")))[0]);
        // A missing or non-numeric nLoja or nRegVenda throws NumberFormatException, which executa
        // does not catch.
        auditoriaPagamento.setnLoja(Integer.valueOf(request.getParameter("nLoja")));
        auditoriaPagamento.setnRegVenda(Integer.valueOf(request.getParameter("nRegVenda")));
        return auditoriaPagamento;
    }

}
