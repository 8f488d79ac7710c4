/*
 * Holds one bonus item of a purchase order as a plain mutable bean: product codes, description,
 * package, quantities, store, notes and costs. It computes nothing, and totalUnidades and
 * custoPorUnidade are stored exactly as set. Every number is a BigDecimal or Integer object that
 * starts null.
 */
package br.com.cytarex.modelo;

import java.math.BigDecimal;

/**
 * Item recebido em bonificação num pedido de compra (tabela produtos_bonificacoes_pedidos_compra).
 */
public class ProdutoBonificacaoPedidoCompra {

	private Long idProdutoBonificacaoPedidoCompra;
	/**
	 * Links the item to its parent record by this id; the class has no idPedidoCompra field.
	 */
	private Long idBonificacaoPedidoCompra;
	private Integer codigoInterno;
	private String codigoBarra;
	private String descricao;
	private String embalagem;
	private BigDecimal qtdPorEmbalagem;
	private BigDecimal qtd;
	/**
	 * Stored as set. Nothing here recomputes it when qtd or qtdPorEmbalagem changes, so a caller
	 * that changes either must also decide on this value.
	 */
	private BigDecimal totalUnidades;
	private Integer nLoja;
	private String observacoes;
	/**
	 * The package cost and unit cost are independent fields, and setting one leaves the other
	 * unchanged.
	 */
	private BigDecimal custoPorEmbalagem;
	private BigDecimal custoPorUnidade;

	/**
	 * Leaves every field null, and no other constructor fills it in.
	 */
	public ProdutoBonificacaoPedidoCompra() {

	}

	public Long getIdProdutoBonificacaoPedidoCompra() {
		return idProdutoBonificacaoPedidoCompra;
	}

	public void setIdProdutoBonificacaoPedidoCompra(Long idProdutoBonificacaoPedidoCompra) {
		this.idProdutoBonificacaoPedidoCompra = idProdutoBonificacaoPedidoCompra;
	}

	public Long getIdBonificacaoPedidoCompra() {
		return idBonificacaoPedidoCompra;
	}

	public void setIdBonificacaoPedidoCompra(Long idBonificacaoPedidoCompra) {
		this.idBonificacaoPedidoCompra = idBonificacaoPedidoCompra;
	}

	public Integer getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(Integer codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEmbalagem() {
		return embalagem;
	}

	public void setEmbalagem(String embalagem) {
		this.embalagem = embalagem;
	}

	public BigDecimal getQtdPorEmbalagem() {
		return qtdPorEmbalagem;
	}

	public void setQtdPorEmbalagem(BigDecimal qtdPorEmbalagem) {
		this.qtdPorEmbalagem = qtdPorEmbalagem;
	}

	public BigDecimal getQtd() {
		return qtd;
	}

	public void setQtd(BigDecimal qtd) {
		this.qtd = qtd;
	}

	public BigDecimal getTotalUnidades() {
		return totalUnidades;
	}

	public void setTotalUnidades(BigDecimal totalUnidades) {
		this.totalUnidades = totalUnidades;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public BigDecimal getCustoPorEmbalagem() {
		return custoPorEmbalagem;
	}

	public void setCustoPorEmbalagem(BigDecimal custoPorEmbalagem) {
		this.custoPorEmbalagem = custoPorEmbalagem;
	}

	public BigDecimal getCustoPorUnidade() {
		return custoPorUnidade;
	}

	public void setCustoPorUnidade(BigDecimal custoPorUnidade) {
		this.custoPorUnidade = custoPorUnidade;
	}
}
