package br.com.cytarex.modelo;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plano de contas (tabela planodecontas de loja20045), identificado pelo par planoGrupo e planoSub;
 * planoSub 0 é o plano pai do grupo. tipo é o TIPO_PLANO_DE_CONTAS (1 contabilizado, 2 não
 * contabilizado) e resultado a linha do resultado operacional em que as contas do plano entram.
 */
public class PlanoDeContas {

	private Integer planoGrupo;
	private Integer planoSub;
	private String descricao;
	private Integer tipo;
	private Boolean ativo;
	private Integer resultado;

	public PlanoDeContas() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public PlanoDeContas(JSONObject json) throws JSONException {
		// has is true for a key holding JSON null. getInt, getString or getBoolean then throws
		// JSONException, so send null fields by leaving the key out.
		this.setPlanoGrupo(json.has("planoGrupo") ? json.getInt("planoGrupo") : null);
		this.setPlanoSub(json.has("planoSub") ? json.getInt("planoSub") : null);
		this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
		this.setTipo(json.has("tipo") ? json.getInt("tipo") : null);
		this.setAtivo(json.has("ativo") ? json.getBoolean("ativo") : null);
		this.setResultado(json.has("resultado") ? json.getInt("resultado") : null);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("planoGrupo", this.planoGrupo);
		json.put("planoSub", this.planoSub);
		json.put("descricao", this.descricao);
		json.put("tipo", this.tipo);
		json.put("ativo", this.ativo);
		json.put("resultado", this.resultado);
		return json;
	}

	public Integer getPlanoGrupo() {
		return planoGrupo;
	}

	public void setPlanoGrupo(Integer planoGrupo) {
		this.planoGrupo = planoGrupo;
	}

	public Integer getPlanoSub() {
		return planoSub;
	}

	public void setPlanoSub(Integer planoSub) {
		this.planoSub = planoSub;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Integer getResultado() {
		return resultado;
	}

	public void setResultado(Integer resultado) {
		this.resultado = resultado;
	}

	/**
	 * Dois planos são iguais quando têm o mesmo planoGrupo e planoSub, o par que identifica a linha
	 * da tabela; os relatórios usam o plano como chave de mapa.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PlanoDeContas)) {
			return false;
		}
		PlanoDeContas outro = (PlanoDeContas) obj;
		// Only planoGrupo and planoSub count, and two nulls are equal. Changing either after the
		// plan is used as a map key leaves the entry unreachable.
		return Objects.equals(planoGrupo, outro.planoGrupo) && Objects.equals(planoSub, outro.planoSub);
	}

	@Override
	public int hashCode() {
		// Must hash the same fields that equals compares, or maps keyed by plan lose matches.
		return Objects.hash(planoGrupo, planoSub);
	}
}
