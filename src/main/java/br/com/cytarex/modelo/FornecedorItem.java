/*
 * Plain bean mapping an item's barcode to the code, description and pack quantity that one
 * supplier uses for it.
 */
package br.com.cytarex.modelo;

/**
 * Código e embalagem com que um fornecedor vende um item (tabela fornecedoritens).
 */
public class FornecedorItem {

	private Integer nReg;
	private Integer codFornecedor;
	private String codigoBarra;
	/**
	 * The supplier's own code for the item, separate from the store barcode in codigoBarra.
	 */
	private String codigoFornec;
	private String descricao;
	/**
	 * Units per supplier package, nullable when unknown. For example, a qtdEmb of 12 means one
	 * package holds twelve units.
	 */
	private Double qtdEmb;

	public FornecedorItem() {

	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(Integer codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getCodigoFornec() {
		return codigoFornec;
	}

	public void setCodigoFornec(String codigoFornec) {
		this.codigoFornec = codigoFornec;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Double getQtdEmb() {
		return qtdEmb;
	}

	public void setQtdEmb(Double qtdEmb) {
		this.qtdEmb = qtdEmb;
	}
}
