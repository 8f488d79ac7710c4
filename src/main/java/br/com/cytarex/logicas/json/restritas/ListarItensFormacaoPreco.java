/*
 * Lists price-formation entries as JSON, filtered by an optional note number, a set of store
 * numbers, an optional date range and a FILTRO_CUSTOS value. All request parameters are parsed
 * first. Then which filters are present picks one of three FormacaoPrecoRN.listaFormacoes
 * overloads. Each ItemFormacao is rendered with a date-time formatter under "itens". Date-parse
 * and JSON failures become a generic LogicaException with the stack text, while RNException keeps
 * its own details.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.formacao.preco.FILTRO_CUSTOS;
import br.com.cytarex.formacao.preco.FormacaoPrecoRN;
import br.com.cytarex.formacao.preco.ItemFormacao;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class ListarItensFormacaoPreco implements JsonWebLogic {

	@Override
	public org.json.JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try {

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// An absent or empty nNota means no note filter: nNota="" gives null, while
			// nNota="123" gives 123.
			Integer nNota = (request.getParameter("nNota") == null || request.getParameter("nNota").length() <= 0) ? null : Integer.valueOf(request.getParameter("nNota"));

			// nLojas must be JSON array text such as [1,3]; a missing or malformed value raises
			// JSONException, caught below.
			int[] nLojas = getLojas(new JSONArray(request.getParameter("nLojas")));

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// Only a value exactly 10 characters long is parsed; any other length, an empty string
			// included, counts as no date, while a 10-character value that doesn't fit dd/MM/yyyy
			// throws ParseException.
			Date dataInicial = (request.getParameter("dataInicial") == null || request.getParameter("dataInicial").length() != 10) ? null : sdf.parse(request.getParameter("dataInicial"));
			Date dataFinal = (request.getParameter("dataFinal") == null || request.getParameter("dataFinal").length() != 10) ? null : sdf.parse(request.getParameter("dataFinal"));

			// valueOf needs the exact constant name: a missing value throws NullPointerException
			// and an unknown one IllegalArgumentException, neither caught here.
			FILTRO_CUSTOS filtroCustos = FILTRO_CUSTOS.valueOf(request.getParameter("filtroCustos"));

			FormacaoPrecoRN formacaoPrecoRN = new FormacaoPrecoRN(sessionObject);

			List<ItemFormacao> itens;

			// The range is used only when both dates parsed; if either is absent, both are dropped
			// and only nNota (possibly null), the stores and the cost filter are passed.
			if (dataInicial != null && dataFinal != null) {

				if (nNota == null)
					itens = formacaoPrecoRN.listaFormacoes(dataInicial, dataFinal, nLojas, filtroCustos);
				else
					itens = formacaoPrecoRN.listaFormacoes(dataInicial, dataFinal, nNota, nLojas, filtroCustos);

			} else
				itens = formacaoPrecoRN.listaFormacoes(nNota, nLojas, filtroCustos);

			// The same formatter is reused for output with time added, after all input dates have
			// already been parsed date-only.
			sdf.applyPattern("dd/MM/yyyy HH:mm:ss");

			JSONArray itensJson = new JSONArray();

			for (ItemFormacao item : itens)
				itensJson.put(item.toJson(sdf));

			org.json.JSONObject dadosJson = new org.json.JSONObject();
			dadosJson.put("itens", itensJson);

			return JsonUtils.getJsonSuccess(dadosJson);

		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException | ParseException exception) {
			exception.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}

	}

	/**
	 * Copies a JSON array into an int[] of the same length, in order; an element getInt can't
	 * convert makes it throw JSONException.
	 */
	private int[] getLojas(JSONArray lojasJson) throws JSONException {

		int[] nLojas = new int[lojasJson.length()];

		for (int i = 0; i < lojasJson.length(); i++)
			nLojas[i] = lojasJson.getInt(i);

		return nLojas;

	}

}
