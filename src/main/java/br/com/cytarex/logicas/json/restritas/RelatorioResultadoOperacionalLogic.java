/*
 * Builds the monthly operating-result report for one store. It reads the store number, a month
 * period and a chart-of-accounts type from the request. It calls
 * RelatorioResultadoOperacionalRN.gera with the expense criterion always fixed to
 * TIPO_DESPESA.VENCE_NO_PERIODO. The report's JSON is returned inside a success payload, and
 * failures become LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
import br.com.cytarex.relatorios.resultado.operacional.RelatorioResultadoOperacional;
import br.com.cytarex.relatorios.resultado.operacional.RelatorioResultadoOperacionalRN;
import br.com.cytarex.relatorios.resultado.operacional.TIPO_DESPESA;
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

public class RelatorioResultadoOperacionalLogic implements JsonWebLogic {

   @Override
   public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
      try {
         SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
         RelatorioResultadoOperacionalRN relatorioResultadoOperacionalRN = new RelatorioResultadoOperacionalRN(sessionObject);
         // A missing or non-numeric store number throws NumberFormatException, which none of the
         // catch blocks wrap.
         Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
         SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
         // With the "MM/yyyy" pattern the day defaults to the first, so input such as "03" plus a
         // year yields midnight on the first of that month.
         Date periodo = sdf.parse(request.getParameter("periodo"));
         TIPO_PLANO_DE_CONTAS tipoPlanoDeContas = TIPO_PLANO_DE_CONTAS.valueOf(request.getParameter("tipoPlanoDeContas"));
         // The request cannot choose the expense criterion; only expenses selected by
         // VENCE_NO_PERIODO feed the report.
         RelatorioResultadoOperacional relatorio = relatorioResultadoOperacionalRN.gera(periodo, nLoja, tipoPlanoDeContas, TIPO_DESPESA.VENCE_NO_PERIODO);
         // The month-only pattern is replaced only after parsing, so output timestamps get the
         // full date and time.
         sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
         JSONObject dadosJson = new JSONObject();
         dadosJson.put("relatorio", relatorio.toJson(sdf));
         return JsonUtils.getJsonSuccess(dadosJson);
      } catch (RNException rnException) {
         throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
      } catch (JSONException | ParseException exception) {
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      }
   }

}
