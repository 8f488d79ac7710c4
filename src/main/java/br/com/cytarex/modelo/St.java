/*
 * Round-trips a tax situation through JSON. toJson writes six keys, and the JSON constructor reads
 * the same keys back one by one.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Situação tributária (alíquota) da tabela st: código, descrição, relação e percentual.
 */
public class St {

	private Integer nreg;
	private String st;
	private String descricao;
	private String rel;
	/**
	 * Double wrapper, so a missing percentage stays null instead of becoming 0.
	 */
	private Double valor;
	private Integer seq;

	public St() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public St(JSONObject json) throws JSONException {
		// json must not be null, since has is called on it directly. A key holding a value of the
		// wrong type makes the matching getter throw JSONException.
		this.setNreg(json.has("nreg") ? json.getInt("nreg") : null);
		this.setSt(json.has("st") ? json.getString("st") : null);
		this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
		this.setRel(json.has("rel") ? json.getString("rel") : null);
		this.setValor(json.has("valor") ? json.getDouble("valor") : null);
		this.setSeq(json.has("seq") ? json.getInt("seq") : null);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nreg", this.nreg);
		json.put("st", this.st);
		json.put("descricao", this.descricao);
		json.put("rel", this.rel);
		// org.json drops keys whose value is null, so a null field is simply absent. The
		// constructor's has checks then turn it back into null.
		json.put("valor", this.valor);
		json.put("seq", this.seq);
		return json;
	}

	public Integer getNreg() {
		return nreg;
	}

	public void setNreg(Integer nreg) {
		this.nreg = nreg;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}
}
