package br.com.cytarex.modelo;

/**
 * Mês e ano de um período de relatório (ControlePeriodoRelatorioVendas); mesDoisDigitos dá o mês
 * com zero à esquerda, como nos nomes das bases ln<loja>mes<MM>, e nomeMes o nome do mês.
 */
public class MesAno {

	private int mes;
	private int ano;

	private static final String[] NOMES_MESES = { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro",
			"Outubro", "Novembro", "Dezembro" };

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

	/**
	 * O nome do mês em português, como o relatório de vendas o mostra: 3 dá "Março".
	 */
	public String getNomeMes() {
		// mes must be 1 to 12; 1 maps to index 0, "Janeiro". A new MesAno has mes 0, so calling
		// this before setMes throws ArrayIndexOutOfBoundsException.
		return NOMES_MESES[mes - 1];
	}
}
