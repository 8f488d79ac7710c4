/*
 * Builds the sales follow-up report for one store and day from request parameters and returns it
 * as JSON under relatorio. The data (dd/MM/yyyy) and nLoja parameters are required. The parameters
 * sangriaMaxima, refresh, finalizadora and nEcf are optional and reach
 * RelatorioAcompanhamentoDeVendasRN.gera as null when absent. The same SimpleDateFormat is then
 * switched to a date-time pattern for the report's toJson.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.acompanhamento.vendas.RelatorioAcompanhamentoDeVendas;
import br.com.cytarex.relatorios.acompanhamento.vendas.RelatorioAcompanhamentoDeVendasRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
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

public class RelatorioAcompanhamentoDeVendasLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // A malformed date raises ParseException, handled below as a generic failure. A
            // missing one fails with an unchecked exception that is not caught.
            Date data = sdf.parse(request.getParameter("data"));
            Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
            Double sangriaMaxima = null;
            // Optional parameters count as absent when missing or blank after trimming, so "  "
            // leaves sangriaMaxima null. When present, the raw untrimmed value is what gets
            // converted.
            if (request.getParameter("sangriaMaxima") != null && !request.getParameter("sangriaMaxima").trim().isEmpty()) {
                sangriaMaxima = GeneralUtils.badStringToDouble(request.getParameter("sangriaMaxima"));
            }
            Integer refresh = null;
            if (request.getParameter("refresh") != null && !request.getParameter("refresh").trim().isEmpty()) {
                refresh = Integer.valueOf(request.getParameter("refresh"));
            }
            FINALIZADORA finalizadora = null;
            if (request.getParameter("finalizadora") != null && !request.getParameter("finalizadora").trim().isEmpty()) {
                // FINALIZADORA.valueOf needs the exact constant name and throws
                // IllegalArgumentException otherwise, which propagates uncaught.
                finalizadora = FINALIZADORA.valueOf(request.getParameter("finalizadora"));
            }
            Integer nEcf = null;
            if (request.getParameter("nEcf") != null && !request.getParameter("nEcf").trim().isEmpty()) {
                nEcf = Integer.valueOf(request.getParameter("nEcf"));
            }
            RelatorioAcompanhamentoDeVendasRN relatorioAcompanhamentoDeVendasRN = new RelatorioAcompanhamentoDeVendasRN(sessionObject);
            RelatorioAcompanhamentoDeVendas relatorio = relatorioAcompanhamentoDeVendasRN.gera(data, nLoja, nEcf, finalizadora, refresh, sangriaMaxima);
            // The pattern switch must come after the parse above, because the request date is
            // day-only while the report is formatted with the time of day.
            sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("relatorio", relatorio.toJson(sdf));
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException | ParseException exception) {
            // The stack trace is printed to stderr before wrapping. JSON errors and date-parse
            // errors share the generic message.
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
