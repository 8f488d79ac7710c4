/*
 * Builds the NF-e sales report for one store over a date range. It parses the store number and two
 * day-first dates, then gets the report from RelatorioVendasNfeRN.gera. It writes the report as
 * JSON with a date-time formatter and wraps it as a success payload. Failures are converted to
 * LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.nfe.RelatorioVendasNfe;
import br.com.cytarex.relatorios.vendas.nfe.RelatorioVendasNfeRN;
import br.com.cytarex.utils.ExceptionUtils;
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

public class RelatorioVendasNfeLogic implements JsonWebLogic {

   @Override
   public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
      try {
         SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
         // A missing or non-numeric store number throws NumberFormatException, which is not among
         // the caught types.
         Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
         SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
         // Dates parse to midnight of the given day, and lenient parsing rolls over out-of-range
         // days instead of failing.
         Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
         Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
         RelatorioVendasNfeRN relatorioVendasNfeRN = new RelatorioVendasNfeRN(sessionObject);
         RelatorioVendasNfe relatorio = relatorioVendasNfeRN.gera(dataInicial, dataFinal, nLoja);
         // The time pattern is set only after both dates are parsed, because the same formatter
         // instance serves input and output.
         sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
         JSONObject relatorioJson = relatorio.toJson(sdf);
         JSONObject dadosJson = new JSONObject();
         dadosJson.put("relatorio", relatorioJson);
         return JsonUtils.getJsonSuccess(dadosJson);
      } catch (RNException rnException) {
         throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
      } catch (JSONException|ParseException exception) {
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      }
   }

}
