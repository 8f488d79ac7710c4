/*
 * Mutable bean for one payment-form audit entry. It starts empty, is filled through setters, and
 * toJson writes one key per field under the field's own name, formatting the registration time
 * with the caller's formatter. There is no validation, and every field may be null.
 */
package br.com.cytarex.modelo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auditoria da forma de pagamento de uma venda, da tabela auditoria_pagamento da base vendas: a
 * forma (nome do cartão) e o tipo (código da finalizadora) que passam a valer para o registro
 * nRegVenda de relatoriofecl<nLoja>, quem a fez e quando.
 */
public class AuditoriaPagamento {

	private Integer codAuditoriaPagamento;
	private Integer nLoja;
	private String nomeUsuario;
	/**
	 * Name of the payment form in effect after the change; the matching numeric code is kept in
	 * tipoPagamentoNovo.
	 */
	private String formaPagamentoNova;
	private Integer tipoPagamentoNovo;
	private LocalDateTime dataRegistro;
	/**
	 * Register number of the sale; nLoja picks which store's table it belongs to.
	 */
	private Integer nRegVenda;

	public AuditoriaPagamento() {

	}

	/**
	 * org.json removes a key when put is given null, so null fields are left out of the result
	 * instead of being written as JSON null.
	 */
	public JSONObject toJson(DateTimeFormatter formatter) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codAuditoriaPagamento", this.codAuditoriaPagamento);
		json.put("nLoja", this.nLoja);
		json.put("nomeUsuario", this.nomeUsuario);
		json.put("formaPagamentoNova", this.formaPagamentoNova);
		json.put("tipoPagamentoNovo", this.tipoPagamentoNovo);
		// The formatter is used only when a date is set; a null formatter with a date present
		// makes format throw NullPointerException.
		json.put("dataRegistro", this.dataRegistro != null ? this.dataRegistro.format(formatter) : null);
		json.put("nRegVenda", this.nRegVenda);
		return json;
	}

	public Integer getCodAuditoriaPagamento() {
		return codAuditoriaPagamento;
	}

	public void setCodAuditoriaPagamento(Integer codAuditoriaPagamento) {
		this.codAuditoriaPagamento = codAuditoriaPagamento;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public String getNomeUsuario() {
		return nomeUsuario;
	}

	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}

	public String getFormaPagamentoNova() {
		return formaPagamentoNova;
	}

	public void setFormaPagamentoNova(String formaPagamentoNova) {
		this.formaPagamentoNova = formaPagamentoNova;
	}

	public Integer getTipoPagamentoNovo() {
		return tipoPagamentoNovo;
	}

	public void setTipoPagamentoNovo(Integer tipoPagamentoNovo) {
		this.tipoPagamentoNovo = tipoPagamentoNovo;
	}

	public LocalDateTime getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(LocalDateTime dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public Integer getnRegVenda() {
		return nRegVenda;
	}

	public void setnRegVenda(Integer nRegVenda) {
		this.nRegVenda = nRegVenda;
	}
}
