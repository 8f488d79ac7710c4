/*
 * Generates the stalled-items report for one store and date range and returns it as a JSON success
 * payload. Dates are parsed with java.time and the business class builds the report. The Jackson
 * helper then serializes the report to text, which is parsed again into org.json. RNException
 * keeps its message and log type; any other exception is printed and becomes a generic failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.itens.parados.RelatorioItensParados;
import br.com.cytarex.relatorios.itens.parados.RelatorioItensParadosRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class RelatorioItensParadosLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request
                    .getSession()
                    .getAttribute("sessionObject");

            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // LocalDate.parse throws DateTimeParseException for text not in dd/MM/yyyy, and that
            // exception reaches the generic catch below.
            final LocalDate dataInicial = LocalDate.parse(request.getParameter("dataInicial"), dateTimeFormatter);
            final LocalDate dataFinal = LocalDate.parse(request.getParameter("dataFinal"), dateTimeFormatter);
            final int nLoja = Integer.valueOf(request.getParameter("nLoja"));
            RelatorioItensParadosRN relatorioItensParadosRN = new RelatorioItensParadosRN(sessionObject);

            final RelatorioItensParados relatorio
                    = relatorioItensParadosRN.gera(dataInicial, dataFinal, nLoja);

            // Unlike the other reports, the serialized report is the payload itself, not nested
            // under a "relatorio" key.
            return JsonUtils.getJsonSuccess(new JSONObject(JacksonJsonUtils.objectToString(relatorio)));
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(),
                    rnException.getTipo_log(),
                    rnException.getPilha(), null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(e), null);
        }
    }

}
