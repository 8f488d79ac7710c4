package br.com.cytarex.modelo;

/**
 * Loja da tabela central.loja (CodLoja, Nome), como a lê o LojaDao dos relatórios antigos.
 */
public class LojaAntiga {

	/**
	 * nLoja is boxed and stays null until set, unlike the int store number in MapaResumoAntigo.
	 */
	private Integer nLoja;
	private String fantasia;

	public LojaAntiga() {

	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public String getFantasia() {
		return fantasia;
	}

	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
	}
}
