/*
 * Records one competitor price for one survey item: the survey, item, competitor and operator it
 * belongs to, the price, and when it was created and synced. Unlike Pesquisa and PesquisaItens, it
 * uses primitive int and double. An unset id therefore reads as 0 and an unset price as 0.0, which
 * cannot be told apart from a real zero. Only the two dates can be null, and the class has no JSON
 * method of its own.
 */
package br.com.cytarex.modelo;

import java.util.Date;

/**
 * Preço de um item da pesquisa num concorrente, coletado por um operador e enviado pelo aplicativo (tabela pesquisa_itens_concorrente).
 */
public class PesquisaItemConcorrente {

	private int idPesquisaItemConcorrente;
	private int idPesquisaItens;
	private int idPesquisa;
	private int idConcorrente;
	private int idOperador;
	/**
	 * Held as a double, not a BigDecimal, so a price such as 0.1 is stored as a binary
	 * approximation.
	 */
	private double preco;
	private Date dataCriacao;
	private Date dataSincronizacao;

	public PesquisaItemConcorrente() {

	}

	public int getIdPesquisaItemConcorrente() {
		return idPesquisaItemConcorrente;
	}

	public void setIdPesquisaItemConcorrente(int idPesquisaItemConcorrente) {
		this.idPesquisaItemConcorrente = idPesquisaItemConcorrente;
	}

	public int getIdPesquisaItens() {
		return idPesquisaItens;
	}

	public void setIdPesquisaItens(int idPesquisaItens) {
		this.idPesquisaItens = idPesquisaItens;
	}

	public int getIdPesquisa() {
		return idPesquisa;
	}

	public void setIdPesquisa(int idPesquisa) {
		this.idPesquisa = idPesquisa;
	}

	public int getIdConcorrente() {
		return idConcorrente;
	}

	public void setIdConcorrente(int idConcorrente) {
		this.idConcorrente = idConcorrente;
	}

	public int getIdOperador() {
		return idOperador;
	}

	public void setIdOperador(int idOperador) {
		this.idOperador = idOperador;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public Date getDataCriacao() {
		return dataCriacao;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public Date getDataSincronizacao() {
		return dataSincronizacao;
	}

	public void setDataSincronizacao(Date dataSincronizacao) {
		this.dataSincronizacao = dataSincronizacao;
	}
}
