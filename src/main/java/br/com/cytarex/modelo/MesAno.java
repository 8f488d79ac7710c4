package br.com.cytarex.modelo;

/**
 * Mês e ano de um período de relatório (ControlePeriodoRelatorioVendas); mesDoisDigitos dá o mês
 * com zero à esquerda, como nos nomes das bases ln<loja>mes<MM>.
 */
public class MesAno {

	private int mes;
	private int ano;

	public MesAno() {

	}

	public int getMes() {
		return mes;
	}

	public void setMes(int mes) {
		this.mes = mes;
	}

	public int getAno() {
		return ano;
	}

	public void setAno(int ano) {
		this.ano = ano;
	}

	/**
	 * O mês com dois dígitos: 3 dá "03", 11 dá "11".
	 */
	public String getMesDoisDigitos() {
		return String.format("%02d", mes);
	}
}
