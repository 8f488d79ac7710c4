package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taxa de uma forma de pagamento (cartao, o nome gravado pelos caixas) de uma empresa, da tabela
 * taxa_tipo_pagamento da base do sistema: o percentual cobrado e o prazo de pagamento em dias.
 */
public class TaxaTipoPagamento {

	private Integer idTaxaTipoPagamento;
	private String cartao;
	/**
	 * prazo, taxa and ativo are primitives. A value never set reads as 0 or false, and toJson
	 * always writes them.
	 */
	private int prazo;
	private double taxa;
	private boolean ativo;
	private Integer idEmpresa;

	public TaxaTipoPagamento() {

	}

	/**
	 * A null idTaxaTipoPagamento, cartao or idEmpresa leaves its key out, since org.json drops
	 * null values.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idTaxaTipoPagamento", this.idTaxaTipoPagamento);
		json.put("cartao", this.cartao);
		json.put("prazo", this.prazo);
		json.put("taxa", this.taxa);
		json.put("ativo", this.ativo);
		json.put("idEmpresa", this.idEmpresa);
		return json;
	}

	public Integer getIdTaxaTipoPagamento() {
		return idTaxaTipoPagamento;
	}

	public void setIdTaxaTipoPagamento(Integer idTaxaTipoPagamento) {
		this.idTaxaTipoPagamento = idTaxaTipoPagamento;
	}

	public String getCartao() {
		return cartao;
	}

	public void setCartao(String cartao) {
		this.cartao = cartao;
	}

	public int getPrazo() {
		return prazo;
	}

	public void setPrazo(int prazo) {
		this.prazo = prazo;
	}

	public double getTaxa() {
		return taxa;
	}

	public void setTaxa(double taxa) {
		this.taxa = taxa;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
}
