/*
 * Builds the dashboard for the logged-in session at the current moment. DashboardRN.gera receives
 * the server's local date and time, and the resulting Dashboard is serialized with Jackson and
 * nested under "dashboard". No request parameters are read.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.dashboard.Dashboard;
import br.com.cytarex.relatorios.dashboard.DashboardRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.LocalDateTime;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DashboardLogic implements JsonWebLogic{

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			DashboardRN dashboardRN = new DashboardRN(sessionObject);
			// LocalDateTime.now() uses the server's default time zone, so the reference moment
			// follows the server clock, not the client's.
			Dashboard dashboard = dashboardRN.gera(LocalDateTime.now());
			
			JSONObject dados = new JSONObject();
			// Reparsing the Jackson string makes the dashboard a nested object rather than a
			// quoted string.
			dados.put("dashboard", new JSONObject(JacksonJsonUtils.objectToString(dashboard)));
			return JsonUtils.getJsonSuccess(dados);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		}catch (Exception jsonException) {
			jsonException.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

}
