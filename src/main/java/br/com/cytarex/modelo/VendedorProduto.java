/*
 * Plain holder for one product linked to a representative, with getters and setters and no other
 * logic.
 */
package br.com.cytarex.modelo;

/**
 * Item que um vendedor de fornecedor atende, pelo código de barras (tabela vendedores_produtos).
 */
public class VendedorProduto {

	private Long idVendedorProduto;
	/**
	 * Same Long type as Vendedor.idVendedor, whose produtos list holds objects of this class.
	 */
	private Long idVendedor;
	/**
	 * The product is identified twice, by the Integer internal code and by the barcode text, and
	 * nothing here keeps the two consistent.
	 */
	private Integer codigoInterno;
	private String codigoBarras;
	private String descricao;

	public VendedorProduto() {

	}

	public Long getIdVendedorProduto() {
		return idVendedorProduto;
	}

	public void setIdVendedorProduto(Long idVendedorProduto) {
		this.idVendedorProduto = idVendedorProduto;
	}

	public Long getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(Long idVendedor) {
		this.idVendedor = idVendedor;
	}

	public Integer getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(Integer codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
