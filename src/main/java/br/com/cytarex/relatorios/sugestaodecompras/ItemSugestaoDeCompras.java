/*
 * One row of the purchase-suggestion report: supplier, barcode, internal code, description, tax
 * code st, stock, sale price and latest purchase entry. ItemSugestaoDeCompraDAOJDBC fills all of
 * these, but not ultimaBonificacao or venda. BonificacaoRN produces Entrada values keyed by
 * barcode, which match the type of ultimaBonificacao.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public class ItemSugestaoDeCompras {

	private int codFornecedor,codigoInterno;
	private String codigoBarra,descricao,st;
	private Estoque estoque;
	private double precoVenda;
	/**
	 * Both fields share the Entrada shape; margem is computed only for ultimaEntrada.
	 */
	private Entrada ultimaEntrada,ultimaBonificacao;
	private Venda venda;

	public int getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(int codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public int getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(int codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	/**
	 * Each nested object carries NON_NULL, so an unset stock, entry or sale is omitted from the
	 * JSON instead of being written as null.
	 */
	@JsonInclude(Include.NON_NULL)
	public Estoque getEstoque() {
		return estoque;
	}

	public void setEstoque(Estoque estoque) {
		this.estoque = estoque;
	}

	public double getPrecoVenda() {
		return precoVenda;
	}

	public void setPrecoVenda(double precoVenda) {
		this.precoVenda = precoVenda;
	}

	@JsonInclude(Include.NON_NULL)
	public Entrada getUltimaEntrada() {
		return ultimaEntrada;
	}

	public void setUltimaEntrada(Entrada ultimaEntrada) {
		this.ultimaEntrada = ultimaEntrada;
	}

	@JsonInclude(Include.NON_NULL)
	public Entrada getUltimaBonificacao() {
		return ultimaBonificacao;
	}

	public void setUltimaBonificacao(Entrada ultimaBonificacao) {
		this.ultimaBonificacao = ultimaBonificacao;
	}

	@JsonInclude(Include.NON_NULL)
	public Venda getVenda() {
		return venda;
	}

	public void setVenda(Venda venda) {
		this.venda = venda;
	}

}
