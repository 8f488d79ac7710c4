package br.com.cytarex.modelo;

/**
 * Linha de produto de compra agrupada por código de barras na apuração PIS/COFINS analítica;
 * serializada como bean (codigoBarra, descricao, total).
 */
public class CompraProdutosAntigo {

	private String codigoBarra;
	private String descricao;
	/**
	 * total is a double sum of purchase values, so round it before showing or comparing; binary
	 * fractions leave residues such as 0.30000000000000004.
	 */
	private double total;

	public CompraProdutosAntigo() {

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

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
