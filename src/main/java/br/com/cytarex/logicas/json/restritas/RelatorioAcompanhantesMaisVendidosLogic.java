/*
 * Builds a ranking report of items sold together with a given barcode and returns it as JSON. It
 * reads the barcode, store number, date range and ranking size from request parameters and passes
 * them with the session object to the report service's gera. The report's JSON goes under
 * "relatorio" in the success envelope from JsonUtils. A business RNException is rethrown as
 * LogicaException with its own message, log type and stack. JSON and date-parse failures become a
 * generic "Ocorreu uma falha!" at ERRO level with the stack trace as text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.acompanhantesmaisvendidos.RelatorioAcompanhantesMaisVendidos;
import br.com.cytarex.relatorios.acompanhantesmaisvendidos.RelatorioAcompanhantesMaisVendidosRN;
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

public class RelatorioAcompanhantesMaisVendidosLogic implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			// The session object is read from the "sessionObject" attribute and handed to the
			// service constructor without a null check.
			SessionObject sessionObject = (SessionObject) request.getSession()
					.getAttribute("sessionObject");
			String codigoBarra = request.getParameter("codigoBarra");
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// One formatter parses both dates and later renders the report's dates, so output uses
			// the same day/month/year form as input. SimpleDateFormat is lenient by default, so a
			// day of 32 rolls into the next month rather than failing.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
			Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
			// The ranking size and the barcode go to gera unchecked, so a missing codigoBarra
			// reaches the service as null.
			Integer ranking = Integer.valueOf(request.getParameter("ranking"));
			RelatorioAcompanhantesMaisVendidosRN relatorioAcompanhantesMaisVendidosRN = new RelatorioAcompanhantesMaisVendidosRN(
					sessionObject);
			RelatorioAcompanhantesMaisVendidos relatorio = relatorioAcompanhantesMaisVendidosRN.gera(codigoBarra,
					ranking, dataInicial, dataFinal, nLoja);
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("relatorio", relatorio.toJson(sdf));
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(),
					null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(jsonException), null);
		} catch (ParseException parseException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(parseException), null);
		}
	}
}
