/*
 * Holds one group's report totals and percentages together with its subgroups, and converts it to
 * and from org.json objects. The JSON constructor reads the scalar keys and then builds one
 * subgroup object for each element of the "subGrupos" array. toJson starts from the superclass's
 * JSON, adds the same keys and writes the subgroups back as an array in map order, so a round trip
 * keeps their sequence.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.modelo.Grupo;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrupoRelVendasSetores extends Grupo {

	private Double custoTotal;
	private Double custoTotalUltimoCusto;
	private Double valorTotal;
	private Double percParticipacao;
	private Double percMedioLucro;
	/**
	 * Keyed by codSubGrupo and kept in insertion order, so toJson emits subgroups in the order
	 * they were read; a repeated code replaces the earlier subgroup but keeps its first position.
	 */
	private LinkedHashMap<Integer, GrupoSubRelVendasSetores> subGrupos;

	/**
	 * Leaves subGrupos null, so setSubGrupos must be called before toJson, whose loop iterates it.
	 */
	public GrupoRelVendasSetores() {

	}

	/**
	 * Every key is required: a missing or wrongly typed value makes org.json throw JSONException,
	 * and any exception from a nested subgroup aborts the whole build.
	 */
	public GrupoRelVendasSetores(final JSONObject grupoJson) throws JSONException, IOException {
		this.setCodGrupo(grupoJson.getInt("codGrupo"));
		this.setDesativado(grupoJson.getBoolean("desativado"));
		this.setDescricao(grupoJson.getString("descricao"));
		this.setCustoTotal(grupoJson.getDouble("custoTotal"));
		this.setCustoTotalUltimoCusto(grupoJson.getDouble("custoTotalUltimoCusto"));
		this.setValorTotal(grupoJson.getDouble("valorTotal"));
		this.setPercParticipacao(grupoJson.getDouble("percParticipacao"));
		this.setPercMedioLucro(grupoJson.getDouble("percMedioLucro"));
		JSONArray subGruposJson = grupoJson.getJSONArray("subGrupos");
		int tamanhoArraySubGrupos = subGruposJson.length();
		this.subGrupos = new LinkedHashMap<>();
		for (int i = 0; i < tamanhoArraySubGrupos; i++) {
			JSONObject subGrupoJson = subGruposJson.getJSONObject(i);
			this.subGrupos.put(subGrupoJson.getInt("codSubGrupo"), new GrupoSubRelVendasSetores(subGrupoJson));
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Base fields come from the superclass's JSON; only the report fields and the subgroup
		// array are added here.
		JSONObject grupoJson = super.toJson();
		grupoJson.put("custoTotal", this.custoTotal);
		grupoJson.put("custoTotalUltimoCusto", this.custoTotalUltimoCusto);
		grupoJson.put("valorTotal", this.valorTotal);
		grupoJson.put("percParticipacao", this.percParticipacao);
		grupoJson.put("percMedioLucro", this.percMedioLucro);
		JSONArray subGruposJson = new JSONArray();
		for (GrupoSubRelVendasSetores subGrupo : this.subGrupos.values()) {
			subGruposJson.put(subGrupo.toJson());
		}
		grupoJson.put("subGrupos", subGruposJson);
		return grupoJson;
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

	public LinkedHashMap<Integer, GrupoSubRelVendasSetores> getSubGrupos() {
		return subGrupos;
	}

	public void setSubGrupos(LinkedHashMap<Integer, GrupoSubRelVendasSetores> subGrupos) {
		this.subGrupos = subGrupos;
	}

}
