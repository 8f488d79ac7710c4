package br.com.cytarex.modelo;

/**
 * Conta a pagar (loja20045.contasapagar) como a lê o ContasPagarDao do resultado operacional
 * antigo: valor, plano de contas (grupo e sub), competência, filial e o código de resultado do
 * plano (planodecontas.Resultado). A versão nova, completa, é ContasAPagar.
 */
public class ContasPagar {

	/**
	 * All fields are primitives, so an unset value reads as 0 and cannot be told apart from a real
	 * 0. nreg is a long here, while ContasAPagar uses Integer.
	 */
	private long nreg;
	private double valor;
	private int planoGrupo;
	private int planoSub;
	private int competenciaMes;
	private int competenciaAno;
	private int filial;
	private int resultado;

	public ContasPagar() {

	}

	public long getNreg() {
		return nreg;
	}

	public void setNreg(long nreg) {
		this.nreg = nreg;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public int getPlanoGrupo() {
		return planoGrupo;
	}

	public void setPlanoGrupo(int planoGrupo) {
		this.planoGrupo = planoGrupo;
	}

	public int getPlanoSub() {
		return planoSub;
	}

	public void setPlanoSub(int planoSub) {
		this.planoSub = planoSub;
	}

	public int getCompetenciaMes() {
		return competenciaMes;
	}

	public void setCompetenciaMes(int competenciaMes) {
		this.competenciaMes = competenciaMes;
	}

	public int getCompetenciaAno() {
		return competenciaAno;
	}

	public void setCompetenciaAno(int competenciaAno) {
		this.competenciaAno = competenciaAno;
	}

	public int getFilial() {
		return filial;
	}

	public void setFilial(int filial) {
		this.filial = filial;
	}

	public int getResultado() {
		return resultado;
	}

	public void setResultado(int resultado) {
		this.resultado = resultado;
	}
}
