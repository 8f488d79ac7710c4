/*
 * Bean for a sub-department that sits between Grupo and GrupoMarca, with a JSON round trip. toJson
 * writes its four fields, and the JSON constructor reads the same keys back. Missing keys become
 * null, and null fields are left out of the JSON.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subsetor (tabela gruposub) de um setor.
 */
public class GrupoSub {

	private Integer codSubGrupo;
	/**
	 * The parent department's code, so a GrupoSub belongs to one Grupo, and GrupoMarca points back
	 * here through codSubGrupo.
	 */
	private Integer codGrupo;
	private String descricao;
	private Boolean desativado;

	public GrupoSub() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public GrupoSub(JSONObject json) throws JSONException {
		// A present key of the wrong type makes getInt or getBoolean throw JSONException, and the
		// object is not built.
		this.setCodSubGrupo(json.has("codSubGrupo") ? json.getInt("codSubGrupo") : null);
		this.setCodGrupo(json.has("codGrupo") ? json.getInt("codGrupo") : null);
		this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
		this.setDesativado(json.has("desativado") ? json.getBoolean("desativado") : null);
	}

	/**
	 * Null fields vanish from the output, which the constructor reads back as null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codSubGrupo", this.codSubGrupo);
		json.put("codGrupo", this.codGrupo);
		json.put("descricao", this.descricao);
		json.put("desativado", this.desativado);
		return json;
	}

	public Integer getCodSubGrupo() {
		return codSubGrupo;
	}

	public void setCodSubGrupo(Integer codSubGrupo) {
		this.codSubGrupo = codSubGrupo;
	}

	public Integer getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(Integer codGrupo) {
		this.codGrupo = codGrupo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Boolean getDesativado() {
		return desativado;
	}

	public void setDesativado(Boolean desativado) {
		this.desativado = desativado;
	}
}
