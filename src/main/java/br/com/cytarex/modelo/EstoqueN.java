/*
 * Bean for an item's stock quantity in one store, with a JSON round trip. toJson writes the four
 * fields, and the JSON constructor reads the same keys back, turning missing keys into nulls.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quantidade em estoque de um item numa loja (tabela estoquen<loja>).
 */
public class EstoqueN {

	private Integer nReg;
	private String codigoBarra;
	/**
	 * A Double, so fractional quantities fit and null means no quantity was given.
	 */
	private Double qtd;
	private Integer nLoja;

	public EstoqueN() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public EstoqueN(JSONObject json) throws JSONException {
		// A present but non-numeric nReg or nLoja makes getInt throw JSONException.
		this.setnReg(json.has("nReg") ? json.getInt("nReg") : null);
		this.setCodigoBarra(json.has("codigoBarra") ? json.getString("codigoBarra") : null);
		// getDouble accepts integral JSON numbers too, so a qtd of 3 reads as 3.0.
		this.setQtd(json.has("qtd") ? json.getDouble("qtd") : null);
		this.setnLoja(json.has("nLoja") ? json.getInt("nLoja") : null);
	}

	/**
	 * Null fields are removed from the JSON by put, so the constructor sees them as absent and
	 * restores null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nReg", this.nReg);
		json.put("codigoBarra", this.codigoBarra);
		json.put("qtd", this.qtd);
		json.put("nLoja", this.nLoja);
		return json;
	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public Double getQtd() {
		return qtd;
	}

	public void setQtd(Double qtd) {
		this.qtd = qtd;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}
}
