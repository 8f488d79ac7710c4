/*
 * Registers a card together with its per-store fee rows in one call. executa builds a Cartao from
 * plain request parameters and a list of CartaoLoja from the JSON array in "taxas", then hands
 * both to CartaoRN.cadastraCartao. It returns the card and rows that the business layer gives
 * back, serialized with one shared date-time pattern. Business-rule failures keep their own
 * message and log type, while malformed JSON is reported with a generic message and the stack
 * trace as text.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cartao;
import br.com.cytarex.modelo.CartaoLoja;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.CartaoRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CadastrarCartao implements JsonWebLogic {

	public JSONObject executa(HttpServletRequest request, @SuppressWarnings("unused") HttpServletResponse response) throws LogicaException {
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			Cartao cartao = criaCartao(request);
			List<CartaoLoja> cartoesLojas = criaListCartoesLojas(request);

			CartaoRN cartaoRN = new CartaoRN(sessionObject);
			// The response is built from the entry returned here, not from the objects sent in, so
			// whatever cadastraCartao sets or replaces on the card and the rows is what the client
			// sees.
			Map.Entry<Cartao, List<CartaoLoja>> entry = cartaoRN.cadastraCartao(cartao, cartoesLojas);
			cartao = entry.getKey();
			cartoesLojas = entry.getValue();

			// One formatter serves the card and every row, so all timestamps in the response share
			// the same pattern.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			JSONArray cartoesLojasJson = new JSONArray();
			for (CartaoLoja cartaoLoja : cartoesLojas) {
				cartoesLojasJson.put(cartaoLoja.toJson(formatter));
			}

			JSONObject dadosJson = new JSONObject();
			dadosJson.put("cartao", cartao.toJson(formatter));
			dadosJson.put("cartoesLojas", cartoesLojasJson);
			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (RNException rnException) {
			// Business-rule errors pass through with their original message, log type and stack
			// text; the last argument is left null.
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

	private List<CartaoLoja> criaListCartoesLojas(HttpServletRequest request) throws JSONException {
		List<CartaoLoja> list = new ArrayList<>();
		// Each element must be an object with percentualTaxa, prazoEmDias and nLoja; a missing key
		// or text that is not a JSON array raises JSONException, which executa turns into the
		// generic failure. For example [{"percentualTaxa":2.5,"prazoEmDias":30,"nLoja":1}] gives
		// one row with rate 2.5, term 30 and store 1, and an empty array gives an empty list.
		JSONArray listJson = new JSONArray(request.getParameter("taxas"));
		int tamanho = listJson.length();
		for (int i = 0; i < tamanho; i++) {
			JSONObject cartaoLojaJson = listJson.getJSONObject(i);
			CartaoLoja cartaoLoja = new CartaoLoja();
			cartaoLoja.setPercentualTaxa(cartaoLojaJson.getDouble("percentualTaxa"));
			cartaoLoja.setPrazoEmDias(cartaoLojaJson.getInt("prazoEmDias"));
			cartaoLoja.setnLoja(cartaoLojaJson.getInt("nLoja"));
			// Every row built here starts active, whatever the request sends.
			cartaoLoja.setAtivo(true);
			list.add(cartaoLoja);
		}
		return list;
	}

	private Cartao criaCartao(HttpServletRequest request) {
		Cartao cartao = new Cartao();
		cartao.setNome(request.getParameter("nome"));
		cartao.setNomeFantasia(request.getParameter("nomeFantasia"));
		// The tipo parameter must match a FINALIZADORA constant name exactly, and only the first
		// value of the array returned by finalizadoraToIntValues is stored on the card.
		cartao.setTipo(GeneralUtils.finalizadoraToIntValues(FINALIZADORA.valueOf(request.getParameter("tipo")))[0]);
		cartao.setAtivo(true);
		return cartao;
	}
}
