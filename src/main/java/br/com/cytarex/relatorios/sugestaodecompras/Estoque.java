/*
 * Wraps one stock quantity; the no-argument constructor leaves it at zero.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

public class Estoque {

	private double qtd;

	public Estoque() {
	}

	public Estoque(double qtd) {
		this.qtd = qtd;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

}
