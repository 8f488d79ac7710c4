/*
 * Produces the monthly billing report for one store and a reference date, with flags for forecast
 * and comparison, and returns it inside a JSON success payload. executa reads the parameters and
 * resolves the reference date through getDataRelatorio. It then calls the report business class
 * and turns the result into org.json by serializing it with the Jackson helper and parsing the
 * text again. Every exception is printed and mapped: RNException keeps its message and log type,
 * and anything else becomes a generic failure with the stack trace.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.faturamentomensal.RelatorioFaturamentoMensal;
import br.com.cytarex.relatorios.faturamentomensal.RelatorioFaturamentoMensalRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioFaturamentoMensalLogic implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {

            final SessionObject sessionObject = (SessionObject) request
                    .getSession()
                    .getAttribute("sessionObject");

            final RelatorioFaturamentoMensalRN relatorioFaturamentoMensalRN = new RelatorioFaturamentoMensalRN(sessionObject);
            // A bad nLoja throws NumberFormatException here, and it falls into the final catch for
            // Exception.
            final int nLoja = Integer.valueOf(request.getParameter("nLoja"));
            final boolean previsao = Boolean.valueOf(request.getParameter("previsao"));
            final boolean comparativo = Boolean.valueOf(request.getParameter("comparativo"));

            final RelatorioFaturamentoMensal relatorio
                    = relatorioFaturamentoMensalRN.gera(getDataRelatorio(request.getParameter("dataRelatorio")), comparativo, previsao, nLoja);

            final JSONObject dados = new JSONObject();
            // Jackson turns the report into a JSON string, which is parsed again, so the output
            // follows Jackson's serialization of the report's properties.
            dados.put("relatorio", new JSONObject(JacksonJsonUtils.objectToString(relatorio)));

            return JsonUtils.getJsonSuccess(dados);

        } catch (RNException rnException) {
            rnException.printStackTrace();
            throw new LogicaException(rnException.getMessage(),
                    rnException.getTipo_log(),
                    rnException.getPilha(), null);
        } catch (JSONException exception) {
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(exception), null);
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }

    // Aceita dd/MM/yyyy; se vier MM/yyyy, usa o último dia do mês
    public LocalDate getDataRelatorio(String dataRelatorio) {
        // A missing parameter gives null, which is passed to gera as it is.
        if (dataRelatorio == null) {
            return null;
        }
        try {
            return LocalDate.parse(dataRelatorio, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        } catch (Exception e) {
            // Used when the full-date parse fails, for example on a value with no day part. If
            // this parse also fails, its DateTimeParseException leaves the method, and executa
            // maps it to the generic failure.
            YearMonth mesAno = YearMonth.parse(dataRelatorio, DateTimeFormatter.ofPattern("MM/yyyy"));
            // lengthOfMonth picks the last day: month 02 of a leap year gives day 29, and month 04
            // gives day 30.
            return LocalDate.of(mesAno.getYear(), mesAno.getMonthValue(), mesAno.lengthOfMonth());
        }
    }
}
