/*
 * Builds an accounts-payable report for a store and period and returns it as JSON. executa parses
 * the date range, the store and three enum filters (date option, chart-of-accounts type, account
 * situation), plus free-text supplier and note terms. It also turns the "planosGruposESubs" pairs
 * into map entries and calls the service's gera with all of them. The date parser is then switched
 * to a date-time pattern, and it is passed with a matching DateTimeFormatter to the report's
 * toJson. RNException keeps its message and stack, and JSON or parse failures become a generic
 * ERRO failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
import br.com.cytarex.relatorios.contasapagar.OPCOES_DATAS;
import br.com.cytarex.relatorios.contasapagar.RelatorioContasAPagar;
import br.com.cytarex.relatorios.contasapagar.RelatorioContasAPagarRN;
import br.com.cytarex.relatorios.contasapagar.SITUACAO_CONTAS;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioContasAPagarLogic implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
			Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// Each of these three enum parameters must equal a constant name exactly, or valueOf
			// throws IllegalArgumentException, which none of the catch clauses here list.
			OPCOES_DATAS OPCAO_DATA = OPCOES_DATAS.valueOf(request.getParameter("opcaoData"));
			TIPO_PLANO_DE_CONTAS tipoPlanoDeContas = TIPO_PLANO_DE_CONTAS
					.valueOf(request.getParameter("tipoPlanoDeContas"));
			SITUACAO_CONTAS situacaoConta = SITUACAO_CONTAS.valueOf(request.getParameter("situacaoConta"));
			String fornecedor = request.getParameter("fornecedor");
			String termosObservacao = request.getParameter("termosObservacao");
			// Expects an array of pairs, for example [[1,2],[3,4]], which yields the entries 1→2
			// and 3→4 in input order. Only the first two ints of each inner array are read, extra
			// elements are ignored, and an inner array with fewer than two raises JSONException.
			JSONArray planosGruposESubsJson = new JSONArray(request.getParameter("planosGruposESubs"));
			List<Map.Entry<Integer, Integer>> entryList = new ArrayList<>();
			int tamanho = planosGruposESubsJson.length();
			for (int i = 0; i < tamanho; i++) {
				JSONArray planoGrupoPlanoSub = planosGruposESubsJson.getJSONArray(i);
				entryList.add(new AbstractMap.SimpleEntry<>(planoGrupoPlanoSub.getInt(0), planoGrupoPlanoSub.getInt(1)));
			}
			RelatorioContasAPagarRN relatorioContasAPagarRN = new RelatorioContasAPagarRN(sessionObject);
			RelatorioContasAPagar relatorio = relatorioContasAPagarRN.gera(dataInicial, dataFinal, nLoja, OPCAO_DATA,
					tipoPlanoDeContas, situacaoConta, fornecedor, termosObservacao,
					entryList.stream().toArray(AbstractMap.SimpleEntry[]::new));
			JSONObject dadosJson = new JSONObject();
			// The same SimpleDateFormat instance is reused for output with seconds added. The
			// java.time formatter uses the same pattern, so both kinds of date in the report
			// render alike.
			sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
			dadosJson.put("relatorio", relatorio.toJson(sdf, DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(),
					null);
		} catch (JSONException | ParseException exception) {
			// Writes the stack trace to standard error and also embeds it as text in the
			// LogicaException.
			exception.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}
}
