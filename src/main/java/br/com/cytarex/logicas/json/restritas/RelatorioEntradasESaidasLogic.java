/*
 * Generates an inflow and outflow report for one store and date range. It covers all items, one
 * bar code or a list of bar codes. executa parses the dates and the store, reads the search-format
 * enum, then calls the gera overload that matches it. The result is serialized with the
 * day-precision formatter into a JSON success payload. Business-rule errors pass on their message
 * and log type; JSON or date parse errors become a generic failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.entradasesaidas.RelatorioEntradasESaidas;
import br.com.cytarex.relatorios.entradasesaidas.RelatorioEntradasESaidasRN;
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

public class RelatorioEntradasESaidasLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            final Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            final Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
            final Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
            // Enum valueOf needs the exact constant name. An unknown name throws
            // IllegalArgumentException and a missing one throws NullPointerException, and neither
            // is caught here.
            final RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS formatoBuscaItens = RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS
                    .valueOf(request.getParameter("formatoBuscaItens"));

            RelatorioEntradasESaidasRN relatorioEntradasESaidasRN = new RelatorioEntradasESaidasRN(sessionObject);
            
            RelatorioEntradasESaidas relatorio;

            switch (formatoBuscaItens) {
                case TODOS:
                    relatorio = relatorioEntradasESaidasRN.gera(dataInicial, dataFinal, nLoja);
                    break;
                case ITEM:
                    // The bar code is not checked, so a missing parameter reaches gera as a
                    // one-element array holding null.
                    final String codigoBarra = request.getParameter("codigoBarra");
                    relatorio = relatorioEntradasESaidasRN.gera(dataInicial, dataFinal, nLoja, new String[]{codigoBarra});
                    break;
                case VARIOS_ITENS:
                    // Here the codes come from the codigosBarras parameter, which must be a JSON
                    // array of strings.
                    final String[] codsBarras = capturaCodigosBarras(request);
                    relatorio = relatorioEntradasESaidasRN.gera(dataInicial, dataFinal, nLoja, codsBarras);
                    break;
                // Any constant not handled above returns an error payload instead of throwing, so
                // the caller gets a normal error response.
                default:
                    return JsonUtils.getJsonError("Não foi possível realizar esta operação!");
            }

            JSONObject dadosJson = new JSONObject();
            dadosJson.put("relatorio", relatorio.toJson(sdf));
            return JsonUtils.getJsonSuccess(dadosJson);

        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(),
                    rnException.getTipo_log(),
                    rnException.getPilha(),
                    null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(jsonException),
                    null);
        } catch (ParseException parseException) {
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(parseException),
                    null);
        }
    }

    /**
     * Converts the codigosBarras JSON array text, for example ["789","123"], into a String array
     * in the same order. "[]" gives an empty array, which is still passed to gera; invalid JSON
     * raises JSONException.
     */
    private String[] capturaCodigosBarras(HttpServletRequest request) throws JSONException {
        final JSONArray codigosBarrasJson = new JSONArray(request.getParameter("codigosBarras"));
        final int tamanho = codigosBarrasJson.length();
        final String[] cods = new String[tamanho];
        for (int i = 0; i < tamanho; i++) {
            cods[i] = codigosBarrasJson.getString(i);
        }
        return cods;
    }
}
