/*
 * Starts a price survey from a JSON request. executa decodes the JSON arrays of items, competitors
 * and operators with the private helpers and parses the two dates using the dd/MM/yyyy pattern
 * held in the field. It then passes everything, with the name and store number, to
 * IniciarPesquisaDePrecoRN.inicia, whose returned id goes into the success message. JSON and date
 * parse failures become a generic ERRO LogicaException, and an RNException keeps its message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.IniciarPesquisaDePrecoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IniciarPesquisaDePreco implements JsonWebLogic {
	private String formatoEntradaDeDatas;

	public IniciarPesquisaDePreco() {
		formatoEntradaDeDatas = "dd/MM/yyyy";
	}

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			String nome = request.getParameter("nome");
			HashMap<Integer, String> mapIdsItensESetor = converteJsonArrayItensEmHashMap(new JSONArray(request.getParameter("itens")));
			int[] idsConcorrentes = converteJsonArrayEmArray(new JSONArray(request.getParameter("concorrentes")));
			int[] idsOperadores = converteJsonArrayEmArray(new JSONArray(request.getParameter("operadores")));
			// The formatter is created inside executa rather than stored, because SimpleDateFormat
			// instances are not thread-safe and this logic object keeps only the pattern string.
			SimpleDateFormat sdf = new SimpleDateFormat(formatoEntradaDeDatas);
			// SimpleDateFormat parses leniently by default, so a day of 32 rolls into the
			// following month instead of failing. Text that does not match the pattern raises
			// ParseException.
			Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
			Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			
			IniciarPesquisaDePrecoRN iniciarPesquisaDePrecoRN = new IniciarPesquisaDePrecoRN(sessionObject);
			Integer idPesquisa = iniciarPesquisaDePrecoRN.inicia(mapIdsItensESetor, idsConcorrentes, idsOperadores, dataInicial, dataFinal, nome,
																		nLoja);
			
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("mensagem", "Pesquisa "+ idPesquisa +" iniciada com sucesso!");
			
		
			return JsonUtils.getJsonSuccess(dadosJson);
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) { 
			jsonException.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		} catch (ParseException parseException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
		}
	}

	/**
	 * Maps each item's nInterno to its setor, or to null when the object has no setor key. A
	 * repeated nInterno keeps the value from its last occurrence; for example,
	 * [{"nInterno":5,"setor":"A"},{"nInterno":5}] gives {5=null}.
	 */
	private HashMap<Integer, String> converteJsonArrayItensEmHashMap(JSONArray jsonArrayItens) throws JSONException {
		HashMap<Integer, String> mapIdsItensESetor = new HashMap<>();
		
		JSONObject itemSetorJson;
		for (int i = 0; i < jsonArrayItens.length(); i++) {
			itemSetorJson = jsonArrayItens.getJSONObject(i);
			mapIdsItensESetor.put(itemSetorJson.getInt("nInterno"), 
									itemSetorJson.has("setor") ? itemSetorJson.getString("setor") : null);
		}
		
		return mapIdsItensESetor;
	}

	/**
	 * Copies a JSON array into an int array of the same length and order. getInt throws
	 * JSONException for an element that cannot be read as an int.
	 */
	private int[] converteJsonArrayEmArray(JSONArray jsonArray) throws JSONException {
		int[] array = new int[jsonArray.length()];

		for (int i = 0; i < jsonArray.length(); i++)
			array[i] = jsonArray.getInt(i);

		return array;
	}
}
