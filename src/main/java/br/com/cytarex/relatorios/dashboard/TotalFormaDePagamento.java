package br.com.cytarex.relatorios.dashboard;

/**
 * Total do dia de uma forma de pagamento (o cartão dos pagamentos) dentro de uma finalizadora, com a
 * sua participação no total dessa finalizadora.
 */
public class TotalFormaDePagamento {

	private String forma;
	private double total;
	private double participacao;

	/**
	 * All three values are given by the caller; participacao is not computed from total here.
	 */
	public TotalFormaDePagamento(String forma, double total, double participacao) {
		this.forma = forma;
		this.total = total;
		this.participacao = participacao;
	}

	public String getForma() {
		return forma;
	}

	public void setForma(String forma) {
		this.forma = forma;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getParticipacao() {
		return participacao;
	}

	public void setParticipacao(double participacao) {
		this.participacao = participacao;
	}
}
