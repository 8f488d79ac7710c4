/*
 * Serves the full detail of one price survey as JSON. The survey id comes from the request, and
 * DetalharPesquisaRN, built with the session's SessionObject, loads it. montaJsonRetorno then
 * reshapes the survey's JSON: it drops "precos", attaches each item's competitor prices, flags
 * whether the survey has ended and sorts the items by description. Both business-rule failures and
 * JSON errors leave as LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.PesquisaCompleta;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.DetalharPesquisaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalharPesquisa implements JsonWebLogic {
	@Override
	public JSONObject executa(final HttpServletRequest request, final HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric
			// idPesquisa, and neither catch clause below handles it.
			final Integer idPesquisa = Integer.valueOf(request.getParameter("idPesquisa"));
			final DetalharPesquisaRN detalharPesquisaRN = new DetalharPesquisaRN(sessionObject);
			final PesquisaCompleta pesquisaCompleta = detalharPesquisaRN.detalha(idPesquisa);
			JSONObject dadosJson = montaJsonRetorno(pesquisaCompleta);
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			// Carries over the message, log type and stack text that the business layer already
			// attached to the RNException.
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

	private JSONObject montaJsonRetorno(PesquisaCompleta pesquisaCompleta) throws JSONException {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		JSONObject pesquisaJson = pesquisaCompleta.toJson(sdf);
		// "finalizada" is true only when the current instant is strictly after the survey end
		// date, so at exactly the end instant it is still false.
		pesquisaJson.put("finalizada", new Date().after(pesquisaCompleta.getPesquisa().getDataFim()));
		pesquisaJson.remove("precos");
		for (int i = 0; i < pesquisaJson.getJSONArray("itens").length(); i++) {
			final JSONObject itemJson = pesquisaJson.getJSONArray("itens").getJSONObject(i);
			final JSONObject precosConcorrentesJson = new JSONObject();
			// Competitor prices are looked up by the item's "sku". An item with no entry still
			// receives an empty "precosConcorrentes" object rather than no key. The integer
			// competitor keys are turned into strings because JSON object keys must be strings.
			final HashMap<Integer, Double> precosConcorrentes = pesquisaCompleta.getPrecosConcorrentes().get(itemJson.getString("sku"));
			if (precosConcorrentes != null) {
				for (final Map.Entry<Integer, Double> entry : precosConcorrentes.entrySet()) {
					precosConcorrentesJson.put(entry.getKey().toString(), entry.getValue());
				}
			}
			itemJson.put("precosConcorrentes", precosConcorrentesJson);
		}
		// JSONArray offers no sort, so the items are copied into a list, sorted, and written back
		// as a new array under "itens".
		final ArrayList<JSONObject> listItensJson = new ArrayList<>();
		for (int i = 0; i < pesquisaJson.getJSONArray("itens").length(); i++) {
			listItensJson.add(pesquisaJson.getJSONArray("itens").getJSONObject(i));
		}
		listItensJson.sort(new Comparator<JSONObject>() {
			private final String keyToSort = "descItem";

			@Override
			public int compare(final JSONObject o1, final JSONObject o2) {
				// compare cannot throw the checked JSONException, so an item without "descItem"
				// ends the sort with an unchecked exception instead.
				try {
					// Plain String.compareTo is case-sensitive by UTF-16 code unit, so "Zinco"
					// sorts before "arroz".
					return o1.getString(this.keyToSort).compareTo(o2.getString(this.keyToSort));
				} catch (final Exception e) {
					throw new RuntimeException();
				}
			}
		});
		final JSONArray itensJsonOrdenados = new JSONArray();
		for (final JSONObject itemJson : listItensJson) {
			itensJsonOrdenados.put(itemJson);
		}
		pesquisaJson.put("itens", itensJsonOrdenados);
		return pesquisaJson;
	}
}
