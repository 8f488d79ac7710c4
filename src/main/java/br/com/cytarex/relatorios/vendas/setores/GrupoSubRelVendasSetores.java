/*
 * Holds one subgroup's report totals and percentages along with its brand entries, and converts it
 * to and from org.json objects. The JSON constructor reads both the group and subgroup codes plus
 * the scalar keys, then builds one brand object for each element of "gruposMarca". toJson extends
 * the superclass's JSON with the same keys and writes the brands back as an array in map order. It
 * sits between the group and brand classes, and each of the three is built from the nested array
 * of the level above it.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.modelo.GrupoSub;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrupoSubRelVendasSetores extends GrupoSub {

	private Double custoTotal;
	private Double custoTotalUltimoCusto;
	private Double valorTotal;
	private Double percParticipacao;
	private Double percMedioLucro;
	/**
	 * Keyed by each element's codMarca and kept in insertion order; a repeated code overwrites the
	 * earlier brand while keeping its first position.
	 */
	private LinkedHashMap<Integer, GrupoMarcaRelVendasSetores> gruposMarca;

	/**
	 * Leaves gruposMarca null, so setGruposMarca must run before toJson iterates it.
	 */
	public GrupoSubRelVendasSetores() {

	}

	/**
	 * All keys are required; any missing or wrongly typed key throws JSONException, and so does
	 * any failure while building a nested brand.
	 */
	public GrupoSubRelVendasSetores(final JSONObject subGrupoJson) throws JSONException, IOException {
		this.setCodGrupo(subGrupoJson.getInt("codGrupo"));
		this.setCodSubGrupo(subGrupoJson.getInt("codSubGrupo"));
		this.setDesativado(subGrupoJson.getBoolean("desativado"));
		this.setDescricao(subGrupoJson.getString("descricao"));
		this.setCustoTotal(subGrupoJson.getDouble("custoTotal"));
		this.setCustoTotalUltimoCusto(subGrupoJson.getDouble("custoTotalUltimoCusto"));
		this.setValorTotal(subGrupoJson.getDouble("valorTotal"));
		this.setPercParticipacao(subGrupoJson.getDouble("percParticipacao"));
		this.setPercMedioLucro(subGrupoJson.getDouble("percMedioLucro"));
		JSONArray marcasJson = subGrupoJson.getJSONArray("gruposMarca");
		int tamanhoArrayMarcas = marcasJson.length();
		this.gruposMarca = new LinkedHashMap<>();
		for (int i = 0; i < tamanhoArrayMarcas; i++) {
			JSONObject marcaJson = marcasJson.getJSONObject(i);
			this.gruposMarca.put(marcaJson.getInt("codMarca"), new GrupoMarcaRelVendasSetores(marcaJson));
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Base fields come from the superclass's JSON; only the report fields and the brand array
		// are added here.
		JSONObject subGrupoJson = super.toJson();
		subGrupoJson.put("custoTotal", this.custoTotal);
		subGrupoJson.put("custoTotalUltimoCusto", this.custoTotalUltimoCusto);
		subGrupoJson.put("valorTotal", this.valorTotal);
		subGrupoJson.put("percParticipacao", this.percParticipacao);
		subGrupoJson.put("percMedioLucro", this.percMedioLucro);
		JSONArray marcasJson = new JSONArray();
		for (GrupoMarcaRelVendasSetores marca : this.gruposMarca.values()) {
			marcasJson.put(marca.toJson());
		}
		subGrupoJson.put("gruposMarca", marcasJson);
		return subGrupoJson;
	}

	public Double getCustoTotalUltimoCusto() {
		return custoTotalUltimoCusto;
	}

	public void setCustoTotalUltimoCusto(Double custoTotalUltimoCusto) {
		this.custoTotalUltimoCusto = custoTotalUltimoCusto;
	}

	public Double getCustoTotal() {
		return custoTotal;
	}

	public void setCustoTotal(Double custoTotal) {
		this.custoTotal = custoTotal;
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public Double getPercParticipacao() {
		return percParticipacao;
	}

	public void setPercParticipacao(Double percParticipacao) {
		this.percParticipacao = percParticipacao;
	}

	public Double getPercMedioLucro() {
		return percMedioLucro;
	}

	public void setPercMedioLucro(Double percMedioLucro) {
		this.percMedioLucro = percMedioLucro;
	}

	public LinkedHashMap<Integer, GrupoMarcaRelVendasSetores> getGruposMarca() {
		return gruposMarca;
	}

	public void setGruposMarca(LinkedHashMap<Integer, GrupoMarcaRelVendasSetores> gruposMarca) {
		this.gruposMarca = gruposMarca;
	}

}
