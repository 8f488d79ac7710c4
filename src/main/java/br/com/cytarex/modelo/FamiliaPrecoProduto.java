/*
 * Plain bean linking one item, by barcode, to a price family through that family's key number.
 */
package br.com.cytarex.modelo;

/**
 * Item que faz parte de uma família de preço (tabela familiaprecoproduto).
 */
public class FamiliaPrecoProduto {

	private Integer nReg;
	/**
	 * Holds the family key as a number, not as an object, so loading the family itself needs a
	 * separate lookup.
	 */
	private Integer nRegFamiliaPreco;
	private String codigoBarra;

	public FamiliaPrecoProduto() {

	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getnRegFamiliaPreco() {
		return nRegFamiliaPreco;
	}

	public void setnRegFamiliaPreco(Integer nRegFamiliaPreco) {
		this.nRegFamiliaPreco = nRegFamiliaPreco;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}
}
