/*
 * Holds a sales-by-sector report: its store, its period, its totals and its groups keyed by group
 * code. The JSON constructor reads each key only when it is present and otherwise leaves the field
 * null, except for the store, which is always built. toJson writes the same keys back, with the
 * dates formatted by the formatter passed in and the groups ordered by total value, largest first.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.modelo.SefContribuinte;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe contendo dados para o relatório de vendas por setores.
 */
public class RelatorioVendasSetores {

	// atributos
	private SefContribuinte loja;
	private Date dataInicial;
	private Date dataFinal;
	private Double valorTotal;
	private Double custoTotal;
	private Double custoTotalUltimoCusto;
	private Double percMedioLucro;
	/**
	 * Keyed by group code; a LinkedHashMap keeps groups in the order they were inserted.
	 */
	private LinkedHashMap<Integer, GrupoRelVendasSetores> grupos;

	// construtores
	public RelatorioVendasSetores() {
	}

	/**
	 * Reads dates with the given formatter, so the JSON must use the same pattern that toJson
	 * wrote with.
	 */
	public RelatorioVendasSetores(SimpleDateFormat sdf, JSONObject json) throws JSONException, ParseException, IOException {
		// A SefContribuinte is constructed even when "loja" is absent, with null as its argument.
		this.setLoja(new SefContribuinte(json.has("loja") ? json.getJSONObject("loja") : null));
		this.setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		this.setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		this.setValorTotal(json.has("valorTotal") ? json.getDouble("valorTotal") : null);
		this.setCustoTotal(json.has("custoTotal") ? json.getDouble("custoTotal") : null);
		this.setCustoTotalUltimoCusto(json.has("custoTotalUltimoCusto") ? json.getDouble("custoTotalUltimoCusto") : null);
		this.setPercMedioLucro(json.has("percMedioLucro") ? json.getDouble("percMedioLucro") : null);
		// When "grupos" is absent, the map stays null rather than empty.
		if (json.has("grupos")) {
			JSONArray gruposJson = json.getJSONArray("grupos");
			int tamanhoArrayGrupos = gruposJson.length();
			this.grupos = new LinkedHashMap<Integer, GrupoRelVendasSetores>();
			for (int i = 0; i < tamanhoArrayGrupos; i++) {
				JSONObject grupoJson = gruposJson.getJSONObject(i);
				// With a repeated codGrupo, the later group replaces the earlier value while
				// keeping the key's first insertion position.
				this.grupos.put(grupoJson.getInt("codGrupo"), new GrupoRelVendasSetores(grupoJson));
			}
		}
	}

	/**
	 * The groups array is sorted by value here, so its order can differ from the map's insertion
	 * order after a round trip.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject relatorioJson = new JSONObject();
		JSONObject lojaJson = this.loja.toJson();
		relatorioJson.put("loja", lojaJson);
		relatorioJson.put("dataInicial", sdf.format(this.dataInicial));
		relatorioJson.put("dataFinal", sdf.format(this.dataFinal));
		relatorioJson.put("valorTotal", this.valorTotal);
		relatorioJson.put("custoTotal", this.custoTotal);
		relatorioJson.put("custoTotalUltimoCusto", this.custoTotalUltimoCusto);
		relatorioJson.put("percMedioLucro", this.percMedioLucro);

		// Adiciona os grupos ordenados por valor total decrescente
		JSONArray gruposJson = new JSONArray();
		// The map's values are copied into a list, so sorting the list leaves the map's order
		// unchanged.
		List<GrupoRelVendasSetores> grupos = new ArrayList<GrupoRelVendasSetores>(this.grupos.values());
		// Comparing grupo2 to grupo1 sorts in descending order; for example, totals 120.0 and
		// 500.0 are written as 500.0 first, then 120.0.
		Collections.sort(grupos, (grupo1, grupo2) -> grupo2.getValorTotal().compareTo(grupo1.getValorTotal()));
		for (GrupoRelVendasSetores grupo : grupos) {
			gruposJson.put(grupo.toJson());
		}
		relatorioJson.put("grupos", gruposJson);
		return relatorioJson;
	}

	// getters/settters
	public Double getCustoTotalUltimoCusto() {
		return custoTotalUltimoCusto;
	}

	public void setCustoTotalUltimoCusto(Double custoTotalUltimoCusto) {
		this.custoTotalUltimoCusto = custoTotalUltimoCusto;
	}

	public SefContribuinte getLoja() {
		return loja;
	}

	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public Double getCustoTotal() {
		return custoTotal;
	}

	public void setCustoTotal(Double custoTotal) {
		this.custoTotal = custoTotal;
	}

	public Double getPercMedioLucro() {
		return percMedioLucro;
	}

	public void setPercMedioLucro(Double percMedioLucro) {
		this.percMedioLucro = percMedioLucro;
	}

	public LinkedHashMap<Integer, GrupoRelVendasSetores> getGrupos() {
		return grupos;
	}

	public void setGrupos(LinkedHashMap<Integer, GrupoRelVendasSetores> grupos) {
		this.grupos = grupos;
	}
}
