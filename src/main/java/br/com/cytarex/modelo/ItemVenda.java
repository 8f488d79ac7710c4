/*
 * Plain holder for the summed sales of one item over a period. It has only getters and setters.
 */
package br.com.cytarex.modelo;

/**
 * Vendas de um item (por código de barras) somadas num período: quantidade, valor e custo totais.
 */
public class ItemVenda {

	private String codigoBarra;
	private String descricao;
	/**
	 * Primitive totals start at 0.0, so an item with no sales reads zero rather than null.
	 */
	private double qtdTotal;
	private double valorTotal;
	private double custoTotal;

	public ItemVenda() {

	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getQtdTotal() {
		return qtdTotal;
	}

	public void setQtdTotal(double qtdTotal) {
		this.qtdTotal = qtdTotal;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public double getCustoTotal() {
		return custoTotal;
	}

	public void setCustoTotal(double custoTotal) {
		this.custoTotal = custoTotal;
	}
}
