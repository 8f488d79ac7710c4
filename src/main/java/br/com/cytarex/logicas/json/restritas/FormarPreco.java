/*
 * Sets product prices from a JSON request. executa reads the barcode, margin, note number, user
 * and two flags from plain parameters and converts three JSON-encoded parameters with the private
 * helpers: the price list, the family barcodes and the cost per store. It passes everything to
 * FormacaoPrecoRN.formaPreco and returns an empty success JSON. Malformed JSON in any helper is
 * printed and turned into a generic ERRO LogicaException, while an RNException from the pricing
 * logic keeps its own message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.formacao.preco.FormacaoPrecoRN;
import br.com.cytarex.formacao.preco.Preco;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormarPreco implements JsonWebLogic {

	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			String codigoBarra = request.getParameter("codigoBarra");
			List<Preco> precos = converteStringDeJsonArrayParaListPrecos(request.getParameter("precos"));
			String[] codsBarraItensFamilia = converteStringDeJsonArrayParaArrayString(request.getParameter("itensFamilia"));
			// Boolean.valueOf yields false for a missing parameter or for any text other than a
			// case-insensitive "true", so both flags default to off.
			boolean atualizarFamilia = Boolean.valueOf(request.getParameter("atualizarFamilia"));
			boolean atualizarMargemDeCadastro = Boolean.valueOf(request.getParameter("atualizarMargemDeCadastro"));
			// Unlike the flags, margem and nNota must be present and numeric, because
			// Double.valueOf and Integer.valueOf throw on null or bad text.
			Double margem = Double.valueOf(request.getParameter("margem"));
			Integer nNota = Integer.valueOf(request.getParameter("nNota"));
			String usuarioUtilizando = request.getParameter("usuarioUtilizando");
			Map<Integer, Double> custosPorLoja = converteStringJsonObjectParaMapCustoPorLoja(request.getParameter("custosLojas"));

			FormacaoPrecoRN formacaoPrecoRN = new FormacaoPrecoRN(sessionObject);
			
			formacaoPrecoRN.formaPreco(codigoBarra, precos, codsBarraItensFamilia, atualizarFamilia, atualizarMargemDeCadastro, nNota, 
					margem, usuarioUtilizando, custosPorLoja);
			
			return JsonUtils.getJsonSuccess(new JSONObject());
			
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(),
										rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

	/**
	 * Turns a JSON object keyed by store number into a map; for example, {"1": 10.5, "3": 8} gives
	 * {1=10.5, 3=8.0}. A null string, or an object with no keys (names() returns null), yields an
	 * empty map, and a non-integer key throws NumberFormatException.
	 */
	private Map<Integer, Double> converteStringJsonObjectParaMapCustoPorLoja(String stringJson) throws JSONException {
		if (stringJson != null) {
			JSONObject json = new JSONObject(stringJson);
			Map<Integer, Double> map = new HashMap<>();

			JSONArray names = json.names();
			if (names == null) return map;
			String key;
			for (int i = 0; i < names.length(); i++) {
				key = names.getString(i);
				map.put(Integer.valueOf(key), json.getDouble(key));
			}
			return map;
		} else
			return new HashMap<>();
	}

	private String[] converteStringDeJsonArrayParaArrayString(String stringJsonArray) throws JSONException {
		// A null parameter passes null on to formaPreco, not an empty array.
		if (stringJsonArray == null) return null;
		
		JSONArray stringsJson = new JSONArray(stringJsonArray);

		int tamanho = stringsJson.length();
		String[] strings = new String[tamanho];

		for (int i = 0; i < tamanho; i++)
			strings[i] = stringsJson.getString(i);

		return strings;
	}

	/**
	 * Builds one Preco from each element of the JSON array, in array order. getJSONObject throws
	 * JSONException if an element is not an object, and a null parameter gives null rather than an
	 * empty list.
	 */
	private List<Preco> converteStringDeJsonArrayParaListPrecos(String stringPrecosJson) throws JSONException {
		if (stringPrecosJson == null) return null;
		
		JSONArray precosJson = new JSONArray(stringPrecosJson);
		
		List<Preco> precos = new ArrayList<>();
		int tamanho = precosJson.length();

		for (int i = 0; i < tamanho; i++)
			precos.add(new Preco(precosJson.getJSONObject(i)));

		return precos;
	}
}
