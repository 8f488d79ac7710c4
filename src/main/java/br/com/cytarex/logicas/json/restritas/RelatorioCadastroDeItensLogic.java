/*
 * Builds a report of item registration data for chosen stores, sector, subsector and barcodes,
 * returning it as JSON. executa turns the JSON-array parameters "itens", "nLojas" and
 * "informacoes" into Java collections, with getItens handling "itens". It then calls the service's
 * gera with the session object and serializes the result with a date-and-time formatter.
 * RNException keeps its message, log type and stack, and JSONException becomes a generic ERRO
 * failure.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.cadastro.itens.INFORMACOES_DE_CADASTRO;
import br.com.cytarex.relatorios.cadastro.itens.RelatorioCadastroDeItens;
import br.com.cytarex.relatorios.cadastro.itens.RelatorioCadastroDeItensRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioCadastroDeItensLogic implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession()
					.getAttribute("sessionObject");
			String[] codigosBarras = this.getItens(request);
			JSONArray nLojasJson = new JSONArray(request.getParameter("nLojas"));
			// setor and subSetor are optional: an absent parameter leaves null for gera, while a
			// present but non-numeric value fails in Integer.valueOf.
			Integer codSetor = null;
			if (request.getParameter("setor") != null) {
				codSetor = Integer.valueOf(request.getParameter("setor"));
			}
			Integer codSubSetor = null;
			if (request.getParameter("subSetor") != null) {
				codSubSetor = Integer.valueOf(request.getParameter("subSetor"));
			}
			// Store numbers keep the array's order, so a parameter of [1,3] becomes the list 1, 3.
			LinkedList<Integer> nLojas = new LinkedList<>();
			for (int i = 0; i < nLojasJson.length(); i++) {
				nLojas.add(Integer.valueOf(nLojasJson.getInt(i)));
			}
			JSONArray informacoesJson = new JSONArray(request.getParameter("informacoes"));
			HashSet<INFORMACOES_DE_CADASTRO> informacoesDesejadas = new HashSet<>();
			for (int i = 0; i < informacoesJson.length(); i++) {
				// Each name must match an INFORMACOES_DE_CADASTRO constant exactly or valueOf
				// throws. The HashSet drops repeats, so listing the same field twice requests it
				// once.
				informacoesDesejadas.add(INFORMACOES_DE_CADASTRO.valueOf(informacoesJson.getString(i)));
			}
			RelatorioCadastroDeItensRN relatorioCadastroDeItensRN = new RelatorioCadastroDeItensRN(sessionObject);
			RelatorioCadastroDeItens relatorio = relatorioCadastroDeItensRN.gera(nLojas, informacoesDesejadas, codSetor,
					codSubSetor, codigosBarras);
			JSONObject dadosJson = new JSONObject();
			// Registration timestamps are rendered with seconds, unlike the date-only inputs
			// elsewhere.
			dadosJson.put("relatorio", relatorio.toJson(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")));
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(),
					null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

	/**
	 * Copies the "itens" JSON array into a String array in the same order, so ["789","123"] yields
	 * {"789","123"}. An empty array gives a zero-length array, which is passed on to gera as is.
	 */
	public String[] getItens(HttpServletRequest request) throws JSONException {
		JSONArray itensJson = new JSONArray(request.getParameter("itens"));
		int tamanho = itensJson.length();
		String[] cods = new String[tamanho];
		for (int i = 0; i < tamanho; i++) {
			cods[i] = itensJson.getString(i);
		}
		return cods;
	}
}
