/*
 * Mutable bean for one card brand. It starts empty, is filled through setters, and toJson writes
 * each field under its own name. The two timestamps go through the caller's formatter. ativo is a
 * primitive and so always appears, while org.json drops null fields.
 */
package br.com.cytarex.modelo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cartão (bandeira) aceito pelas lojas, da tabela cartoes: nome, nome fantasia (a forma de
 * pagamento gravada pelos caixas em relatoriofecl.cartao) e tipo (código da finalizadora, como
 * GeneralUtils.finalizadoraToIntValues). O par nome fantasia e tipo identifica o cartão.
 */
public class Cartao {

	private Integer codCartao;
	private String nome;
	private String nomeFantasia;
	/**
	 * Boxed, so an unset code stays null and is left out of the JSON.
	 */
	private Integer tipo;
	private LocalDateTime dataCadastro;
	private LocalDateTime dataUltimaAlteracao;
	/**
	 * A primitive boolean, so it is false until set.
	 */
	private boolean ativo;
	/**
	 * Boxed, so a card without a client keeps null here.
	 */
	private Integer codCliente;

	public Cartao() {

	}

	/**
	 * org.json's put removes any null field rather than writing JSON null, so readers must treat a
	 * missing key as null.
	 */
	public JSONObject toJson(DateTimeFormatter formatter) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codCartao", this.codCartao);
		json.put("nome", this.nome);
		json.put("nomeFantasia", this.nomeFantasia);
		json.put("tipo", this.tipo);
		// Each timestamp is formatted only when present; a null formatter throws
		// NullPointerException once a timestamp is set.
		json.put("dataCadastro", this.dataCadastro != null ? this.dataCadastro.format(formatter) : null);
		json.put("dataUltimaAlteracao", this.dataUltimaAlteracao != null ? this.dataUltimaAlteracao.format(formatter) : null);
		json.put("ativo", this.ativo);
		json.put("codCliente", this.codCliente);
		return json;
	}

	public Integer getCodCartao() {
		return codCartao;
	}

	public void setCodCartao(Integer codCartao) {
		this.codCartao = codCartao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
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

	public Integer getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(Integer codCliente) {
		this.codCliente = codCliente;
	}
}
