package br.com.cytarex.modelo;

/**
 * Total de uma forma de pagamento (cartão, dinheiro, ...) das vendas de uma loja num período, como
 * o somam o VendaDaoAntigo e o sRelatorioVendasGeral na tabela vendas.relatoriofecl<loja>; o valor
 * fica no texto que o banco devolve ("150.00"). Os servlets o enviam como JSON pelos getters
 * (forma, valor).
 */
public class VendaAntigo {

	private String forma;
	/**
	 * Kept as the text the database returns, so the JSON built from the getters carries it as a
	 * string, not a number.
	 */
	private String valor;

	public VendaAntigo() {

	}

	public String getForma() {
		return forma;
	}

	public void setForma(String forma) {
		this.forma = forma;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
