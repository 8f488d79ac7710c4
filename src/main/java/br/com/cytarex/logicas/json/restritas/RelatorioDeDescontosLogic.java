/*
 * Builds an item discount report for one store, a date range and a discount TIPO, and returns it
 * as JSON. Parameters are parsed and passed with the session object to gera on a fresh service
 * instance. The date parser is then switched to a date-time pattern for toJson, which also
 * receives a matching DateTimeFormatter. RNException keeps its message and stack, and JSON or
 * date-parse failures become a generic ERRO failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.descontos.itens.RelatorioDeDescontosItens;
import br.com.cytarex.relatorios.descontos.itens.RelatorioDeDescontosItensRN;
import br.com.cytarex.relatorios.descontos.itens.TIPO;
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

public class RelatorioDeDescontosLogic implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// The same formatter parses the date-only inputs here and, after applyPattern, renders
			// output with seconds, so the two parse calls must come first.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
			Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
			// The tipo text must match a TIPO constant name exactly, or valueOf throws
			// IllegalArgumentException, which none of these catch clauses list.
			TIPO tipo = TIPO.valueOf(request.getParameter("tipo"));
			RelatorioDeDescontosItens relatorio = (new RelatorioDeDescontosItensRN(sessionObject)).gera(dataInicial,
					dataFinal, nLoja, tipo);
			JSONObject dadosJson = new JSONObject();
			sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
			dadosJson.put("relatorio", relatorio.toJson(sdf, DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(),
					null);
		} catch (JSONException | ParseException exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}
}
