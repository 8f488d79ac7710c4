/*
 * Plain mutable holder for one client row, with only a no-argument constructor, getters and
 * setters. Every field is boxed, so each starts null, and nothing here checks or converts values.
 */
package br.com.cytarex.modelo;

/**
 * Cliente da tabela clientes de loja20045: código, nome, nome fantasia, prazo em dias e taxa.
 */
public class ClientesLoja20045 {

	private Integer codCliente;
	private String nome;
	private String nomeFantasia;
	/**
	 * Days and rate are boxed, so unset values stay null and callers must handle that.
	 */
	private Integer dias;
	private Double taxa;

	public ClientesLoja20045() {

	}

	public Integer getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(Integer codCliente) {
		this.codCliente = codCliente;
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

	public Integer getDias() {
		return dias;
	}

	public void setDias(Integer dias) {
		this.dias = dias;
	}

	public Double getTaxa() {
		return taxa;
	}

	public void setTaxa(Double taxa) {
		this.taxa = taxa;
	}
}
