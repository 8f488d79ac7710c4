/*
 * Builds the sales evolution report for one store and date range, optionally limited to a single
 * bar code, and returns it as a JSON success payload. All parameters are parsed first. A blank or
 * missing bar code then selects the store-wide gera overload, and any other value selects the
 * per-item one. Serialization gets both a java.util formatter and a java.time formatter, each
 * using dd/MM/yyyy. RNException keeps its message and log type; JSON and parse errors become a
 * generic failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.evolucaovendas.RelatorioEvolucaoNasVendas;
import br.com.cytarex.relatorios.evolucaovendas.RelatorioEvolucaoNasVendasRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioEvolucaoNasVendasLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            final Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
            final Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
            final Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
            // Only the text "true", in any case, turns this flag on; anything else, including a
            // missing parameter, gives false.
            final Boolean mostraTotalVendidoNfe = Boolean.valueOf(request.getParameter("mostraTotalVendidoNfe"));
            final String codigoBarra = request.getParameter("codigoBarra");

            RelatorioEvolucaoNasVendasRN relatorioEvolucaoNasVendasRN = new RelatorioEvolucaoNasVendasRN(sessionObject);
            final RelatorioEvolucaoNasVendas relatorio;

            // trim() makes a code of only spaces count as absent, so "   " produces the store-wide
            // report.
            if (codigoBarra == null || codigoBarra.trim().isEmpty()) {
                relatorio = relatorioEvolucaoNasVendasRN.gera(dataInicial, dataFinal, nLoja, mostraTotalVendidoNfe);
            } else {
                relatorio = relatorioEvolucaoNasVendasRN.gera(dataInicial, dataFinal, nLoja, mostraTotalVendidoNfe, codigoBarra);
            }

            final JSONObject dadosJson = new JSONObject();
            // toJson gets two formatters with the same dd/MM/yyyy pattern: one for java.util.Date
            // values and one for java.time values.
            dadosJson.put("relatorio", relatorio.toJson(sdf, DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            return JsonUtils.getJsonSuccess(dadosJson);

        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(),
                    rnException.getTipo_log(),
                    rnException.getPilha(),
                    null);
        } catch (JSONException | ParseException exception) {
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(exception),
                    null);
        }
    }
}
