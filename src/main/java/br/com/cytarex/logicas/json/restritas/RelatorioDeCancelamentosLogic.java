/*
 * Builds a cancellations report for a store and period and returns it as JSON. It is filtered by
 * cancellation type and optionally by cashier name and ECF number. Parameters are parsed, gera on
 * the service is called with the session object, and the result is serialized through
 * JacksonJsonUtils rather than a toJson method on the report. Three catch clauses map errors:
 * RNException keeps its message and stack. JSON and parse errors, and any other exception, become
 * a generic ERRO-level LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.cancelamentos.RelatorioDeCancelamentos;
import br.com.cytarex.relatorios.cancelamentos.RelatorioDeCancelamentosRN;
import br.com.cytarex.relatorios.cancelamentos.TIPO_CANCELAMENTO;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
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

public class RelatorioDeCancelamentosLogic implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
			Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// A blank or whitespace-only operator name becomes null, meaning no filter. A
			// non-blank name is passed untrimmed, so " x " reaches gera with its spaces. A missing
			// parameter makes trim throw NullPointerException, which ends in the catch-all below.
			String nomeOperadorCaixa = (request.getParameter("operadorCaixa").trim().isEmpty()) ? null
					: request.getParameter("operadorCaixa");
			// The ECF filter works the same way: "  " gives null and "7" gives 7. A value such as
			// "a" throws NumberFormatException, which the catch-all turns into a generic failure.
			Integer nEcf = (request.getParameter("ecf").trim().isEmpty()) ? null
					: Integer.valueOf(request.getParameter("ecf"));
			TIPO_CANCELAMENTO TIPO = TIPO_CANCELAMENTO.valueOf(request.getParameter("tipo"));
			RelatorioDeCancelamentosRN relatorioDeCancelamentosRN = new RelatorioDeCancelamentosRN(sessionObject);
			RelatorioDeCancelamentos relatorio = relatorioDeCancelamentosRN.gera(dataInicial, dataFinal, nLoja, TIPO,
					nEcf, nomeOperadorCaixa);
			sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
			JSONObject dadosJson = new JSONObject();
			// The report object is handed to JacksonJsonUtils.objectToJson, so its JSON shape
			// comes from that mapping rather than from the formatters built here.
			dadosJson.put("relatorio", JacksonJsonUtils.objectToJson(relatorio));
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(),
					null);
		} catch (JSONException | ParseException exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		} catch (Exception exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}
}
