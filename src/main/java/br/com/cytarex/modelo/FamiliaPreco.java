package br.com.cytarex.modelo;

/**
 * Família de preço (tabela familiapreco): grupo de itens vendidos com o mesmo preço.
 */
public class FamiliaPreco {

	/**
	 * FamiliaPrecoProduto.nRegFamiliaPreco points to this nReg to place items in the family.
	 */
	private Integer nReg;
	private String nome;

	public FamiliaPreco() {

	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
