/*
 * Publishes the values of the two enums nested in OutraTaxaCartaoLoja, NATUREZA_TAXA and
 * NATUREZA_VALOR, as the string arrays "naturezasTaxa" and "naturezasValor" inside a success
 * envelope. It reads nothing from the request or session, so every caller gets the same lists.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.modelo.OutraTaxaCartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarConfiguracoesOutraTaxaCartaoLoja implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            JSONArray naturezasTaxaJson = new JSONArray();
            // values() returns constants in declaration order, so each array's order matches the
            // enum's; toString gives each constant's text form.
            for (OutraTaxaCartaoLoja.NATUREZA_TAXA natureza : OutraTaxaCartaoLoja.NATUREZA_TAXA.values())
                naturezasTaxaJson.put(natureza.toString());
            JSONArray naturezasValorJson = new JSONArray();
            for (OutraTaxaCartaoLoja.NATUREZA_VALOR natureza : OutraTaxaCartaoLoja.NATUREZA_VALOR.values())
                naturezasValorJson.put(natureza.toString());
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("naturezasTaxa", naturezasTaxaJson);
            dadosJson.put("naturezasValor", naturezasValorJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (JSONException jsonException) {
            // The trace is printed to standard error before being wrapped; there is no RNException
            // branch because no business layer is called.
            jsonException.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
