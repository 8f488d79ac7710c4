/*
 * Produces the report of purchases and sales of one item over a date range for one store. The
 * period bounds are parsed from dd/MM/yyyy text, the item filter codOuDesc is passed as given, and
 * DetalharComprasEVendasItemNoPeriodoRN.gera builds the report, which is then serialized with a
 * date-time pattern. Parse and JSON failures share the generic error message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.detalhacomprasvendasitemperiodo.DetalharComprasEVendasItemNoPeriodoRN;
import br.com.cytarex.relatorios.detalhacomprasvendasitemperiodo.RelatorioDetalhesComprasVendasItem;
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

public class DetalharComprasEVendasItemNoPeriodo implements JsonWebLogic {

	public JSONObject executa(HttpServletRequest request, @SuppressWarnings("unused") HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// One SimpleDateFormat is reused for input and output; both dates must be parsed
			// before the pattern is changed below, or they would be read with the wrong layout.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String codOuDesc = request.getParameter("codOuDesc");
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing, while text that does not fit the pattern at all raises ParseException. The
			// parsed dates carry midnight as their time.
			Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
			Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));

			DetalharComprasEVendasItemNoPeriodoRN detalharComprasEVendasItemNoPeriodoRN = new DetalharComprasEVendasItemNoPeriodoRN(sessionObject);
			RelatorioDetalhesComprasVendasItem relatorio = detalharComprasEVendasItemNoPeriodoRN.gera(dataInicial, dataFinal, codOuDesc, nLoja);

			JSONObject dadosJson = new JSONObject();
			// From here on the formatter writes day, month, year and time to the second, and the
			// report's toJson uses it for the dates it prints.
			sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
			dadosJson.put("relatorio", relatorio.toJson(sdf));

			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (ParseException | JSONException exception) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}
}
