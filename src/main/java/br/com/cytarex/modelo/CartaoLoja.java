/*
 * Mutable bean that links a card to a store with its fee and payment term. It is filled through
 * setters and written by toJson under the fields' own names. Rate, term and the active flag are
 * primitives, so they always appear in the JSON, defaulting to 0, 0 and false.
 */
package br.com.cytarex.modelo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taxa de um cartão numa loja, da tabela cartoes_lojas: o percentual descontado de cada venda e o
 * prazo em dias até o pagamento.
 */
public class CartaoLoja {

	private Integer codCartaoLoja;
	/**
	 * The card this rate belongs to; by name it matches Cartao's codCartao.
	 */
	private Integer codCartao;
	/**
	 * Stored as given; nothing here applies it to a sale or checks its range.
	 */
	private double percentualTaxa;
	/**
	 * Whole days, 0 until set.
	 */
	private int prazoEmDias;
	private Integer nLoja;
	private LocalDateTime dataCadastro;
	private LocalDateTime dataUltimaAlteracao;
	private boolean ativo;

	public CartaoLoja() {

	}

	/**
	 * org.json's put removes null boxed fields and null timestamps, while the primitive fields are
	 * always written.
	 */
	public JSONObject toJson(DateTimeFormatter formatter) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codCartaoLoja", this.codCartaoLoja);
		json.put("codCartao", this.codCartao);
		json.put("percentualTaxa", this.percentualTaxa);
		json.put("prazoEmDias", this.prazoEmDias);
		json.put("nLoja", this.nLoja);
		// Formatted only when set; a set timestamp with a null formatter throws
		// NullPointerException.
		json.put("dataCadastro", this.dataCadastro != null ? this.dataCadastro.format(formatter) : null);
		json.put("dataUltimaAlteracao", this.dataUltimaAlteracao != null ? this.dataUltimaAlteracao.format(formatter) : null);
		json.put("ativo", this.ativo);
		return json;
	}

	public Integer getCodCartaoLoja() {
		return codCartaoLoja;
	}

	public void setCodCartaoLoja(Integer codCartaoLoja) {
		this.codCartaoLoja = codCartaoLoja;
	}

	public Integer getCodCartao() {
		return codCartao;
	}

	public void setCodCartao(Integer codCartao) {
		this.codCartao = codCartao;
	}

	public double getPercentualTaxa() {
		return percentualTaxa;
	}

	public void setPercentualTaxa(double percentualTaxa) {
		this.percentualTaxa = percentualTaxa;
	}

	public int getPrazoEmDias() {
		return prazoEmDias;
	}

	public void setPrazoEmDias(int prazoEmDias) {
		this.prazoEmDias = prazoEmDias;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public LocalDateTime getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(LocalDateTime dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public LocalDateTime getDataUltimaAlteracao() {
		return dataUltimaAlteracao;
	}

	public void setDataUltimaAlteracao(LocalDateTime dataUltimaAlteracao) {
		this.dataUltimaAlteracao = dataUltimaAlteracao;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
}
