package br.com.cytarex.modelo;

/**
 * Mapa resumo (central.maparesumo) como o lê o MapaResumoAntigoDao do resultado operacional antigo:
 * só o registro, a loja, a situação da conferência e a venda líquida. A versão nova, completa, é
 * MapaResumo.
 */
public class MapaResumoAntigo {

	/**
	 * Primitive fields default to 0. An unset statusConferencia reads the same as a stored 0, and
	 * an unset vendaLiquida the same as a zero sale.
	 */
	private int nReg;
	private double vendaLiquida;
	private int nLoja;
	private int statusConferencia;

	public MapaResumoAntigo() {

	}

	public int getnReg() {
		return nReg;
	}

	public void setnReg(int nReg) {
		this.nReg = nReg;
	}

	public double getVendaLiquida() {
		return vendaLiquida;
	}

	public void setVendaLiquida(double vendaLiquida) {
		this.vendaLiquida = vendaLiquida;
	}

	public int getnLoja() {
		return nLoja;
	}

	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}

	public int getStatusConferencia() {
		return statusConferencia;
	}

	public void setStatusConferencia(int statusConferencia) {
		this.statusConferencia = statusConferencia;
	}
}
