/*
 * Holds one report row. Every value is filled by the caller, and valorTotal is stored as set
 * rather than computed here from estoque and custoUnitario.
 */
package br.com.cytarex.relatorios.itens.parados;

/**
 * Item ativo sem venda no período do relatório de itens parados, com o estoque e o custo da loja.
 */
public class ItemParado {

	/**
	 * Unlike the other fields, nInterno is an Integer and stays null when unset, whereas the
	 * doubles default to 0.
	 */
	private Integer nInterno;
	private String codigoDeBarras;
	private String descricao;
	private double estoque;
	private double custoUnitario;
	private double valorTotal;

	public ItemParado() {

	}

	public Integer getnInterno() {
		return nInterno;
	}

	public void setnInterno(Integer nInterno) {
		this.nInterno = nInterno;
	}

	public String getCodigoDeBarras() {
		return codigoDeBarras;
	}

	public void setCodigoDeBarras(String codigoDeBarras) {
		this.codigoDeBarras = codigoDeBarras;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getEstoque() {
		return estoque;
	}

	public void setEstoque(double estoque) {
		this.estoque = estoque;
	}

	public double getCustoUnitario() {
		return custoUnitario;
	}

	public void setCustoUnitario(double custoUnitario) {
		this.custoUnitario = custoUnitario;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}
}
