/*
 * Bean for a section under a sub-department. It has only toJson and no JSON constructor, so it is
 * written to JSON here but not read back.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seção (tabela grupomarca) de um subsetor.
 */
public class GrupoMarca {

	private Integer codMarca;
	/**
	 * The parent sub-department's code, held as a number, not as a GrupoSub reference.
	 */
	private Integer codSubGrupo;
	private String descricao;
	private Boolean desativado;

	public GrupoMarca() {

	}

	/**
	 * A null codMarca, codSubGrupo, descricao or desativado leaves its key out, because put
	 * removes keys for null values.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codMarca", this.codMarca);
		json.put("codSubGrupo", this.codSubGrupo);
		json.put("descricao", this.descricao);
		json.put("desativado", this.desativado);
		return json;
	}

	public Integer getCodMarca() {
		return codMarca;
	}

	public void setCodMarca(Integer codMarca) {
		this.codMarca = codMarca;
	}

	public Integer getCodSubGrupo() {
		return codSubGrupo;
	}

	public void setCodSubGrupo(Integer codSubGrupo) {
		this.codSubGrupo = codSubGrupo;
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
