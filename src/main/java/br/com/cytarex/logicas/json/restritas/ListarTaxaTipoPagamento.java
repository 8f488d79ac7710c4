/*
 * Returns the payment-type fees (TaxaTipoPagamento) of the company bound to the session, as a
 * taxas array inside a JsonUtils success object. The company id passed to TaxaTipoPagamentoRN is
 * taken from the SessionObject rather than from any request parameter.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TaxaTipoPagamento;
import br.com.cytarex.rn.TaxaTipoPagamentoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarTaxaTipoPagamento implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            TaxaTipoPagamentoRN taxaTipoPagamentoRN = new TaxaTipoPagamentoRN(sessionObject);
            // Both the session object and its getEmpresa() must be non-null here. Otherwise the
            // call fails with an unchecked exception that this method does not catch.
            List<TaxaTipoPagamento> taxas = taxaTipoPagamentoRN.listaPorEmpresa(sessionObject.getEmpresa().getIdEmpresa());
            JSONArray taxasJson = new JSONArray();
            for (TaxaTipoPagamento taxa : taxas) {
                taxasJson.put(taxa.toJson());
            }
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("taxas", taxasJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // RNException details are passed through unchanged. A JSONException is reported as
            // ERRO with its stack trace as text.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
