/*
 * Holds one line of a purchase order as a mutable bean: product codes and package, the quantity
 * and cost asked of the supplier, a copy of the product's last receipt, and the quantity the
 * suggestion report proposed. PedidoCompra reads custoPorEmbalagem and qtdDesejada from each line
 * to build its total, so both must be set before that total is requested. Derived values such as
 * totalUnidadesDesejadas and custoPorUnidade are stored, not computed here, and no setter checks
 * or rounds scale. Only ultEntDataEntrada carries a JSON date format.
 */
package br.com.cytarex.modelo;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

/**
 * Item de um pedido de compra (tabela produtos_pedidos_compra): embalagem, quantidades e custos
 * pedidos ao fornecedor. Quantidades com 3 casas e custos com 2, como são gravados.
 */
public class ProdutoPedidoCompra {

	private Long idProdutoPedidoCompra;
	/**
	 * Id of the owning order, stored as set. Nothing ties it to the PedidoCompra list that holds
	 * this line.
	 */
	private Long idPedidoCompra;
	private Integer codigoInterno;
	private String codigoBarra;
	private String descricao;
	private String embalagem;
	/**
	 * The per-package count, the quantity and the unit total are separate fields. With 12 per
	 * package and a quantity of 5, the total of 60 is not filled in by any setter.
	 */
	private BigDecimal qtdPorEmbalagem;
	/**
	 * PedidoCompra multiplies this by custoPorEmbalagem, so 5 at 20.00 adds 100.00 to the order
	 * total. A null here makes that total throw.
	 */
	private BigDecimal qtdDesejada;
	private BigDecimal totalUnidadesDesejadas;
	/**
	 * The order total reads only the per-package cost and never this per-unit cost.
	 */
	private BigDecimal custoPorEmbalagem;
	private BigDecimal custoPorUnidade;
	private Integer nLoja;
	private String observacoes;

	/** Dados da última entrada (compra) do item, copiados quando o pedido nasce da sugestão de compras. */
	private String ultEntEmbalagem;
	/**
	 * The ultEnt fields are a snapshot kept beside the current values, and changing the order
	 * quantity or cost leaves them untouched.
	 */
	private BigDecimal ultEntQtdPorEmbalagem;
	private BigDecimal ultEntQtdDesejada;
	/**
	 * Named in the singular, unlike totalUnidadesDesejadas, so its JSON property and accessors use
	 * this exact spelling.
	 */
	private BigDecimal ultEntTotalUnidadesDesejada;
	private BigDecimal ultEntCustoPorEmbalagem;
	private BigDecimal ultEntCustoPorUnidade;
	private Integer ultEntNNota;
	private Integer ultEntNCompra;
	/**
	 * Within this class, only this date has the day/month/year hour:minute:second pattern in JSON.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime ultEntDataEntrada;

	/** Quantidade que o relatório de sugestão de compras indicou para o item. */
	private BigDecimal relSugSugestaoDeCompra;

	/**
	 * Empty constructor that Jackson uses before filling fields through the setters; every field
	 * starts null.
	 */
	public ProdutoPedidoCompra() {

	}

	public Long getIdProdutoPedidoCompra() {
		return idProdutoPedidoCompra;
	}

	public void setIdProdutoPedidoCompra(Long idProdutoPedidoCompra) {
		this.idProdutoPedidoCompra = idProdutoPedidoCompra;
	}

	public Long getIdPedidoCompra() {
		return idPedidoCompra;
	}

	public void setIdPedidoCompra(Long idPedidoCompra) {
		this.idPedidoCompra = idPedidoCompra;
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

	public BigDecimal getQtdDesejada() {
		return qtdDesejada;
	}

	public void setQtdDesejada(BigDecimal qtdDesejada) {
		this.qtdDesejada = qtdDesejada;
	}

	public BigDecimal getTotalUnidadesDesejadas() {
		return totalUnidadesDesejadas;
	}

	public void setTotalUnidadesDesejadas(BigDecimal totalUnidadesDesejadas) {
		this.totalUnidadesDesejadas = totalUnidadesDesejadas;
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

	public String getUltEntEmbalagem() {
		return ultEntEmbalagem;
	}

	public void setUltEntEmbalagem(String ultEntEmbalagem) {
		this.ultEntEmbalagem = ultEntEmbalagem;
	}

	public BigDecimal getUltEntQtdPorEmbalagem() {
		return ultEntQtdPorEmbalagem;
	}

	public void setUltEntQtdPorEmbalagem(BigDecimal ultEntQtdPorEmbalagem) {
		this.ultEntQtdPorEmbalagem = ultEntQtdPorEmbalagem;
	}

	public BigDecimal getUltEntQtdDesejada() {
		return ultEntQtdDesejada;
	}

	public void setUltEntQtdDesejada(BigDecimal ultEntQtdDesejada) {
		this.ultEntQtdDesejada = ultEntQtdDesejada;
	}

	public BigDecimal getUltEntTotalUnidadesDesejada() {
		return ultEntTotalUnidadesDesejada;
	}

	public void setUltEntTotalUnidadesDesejada(BigDecimal ultEntTotalUnidadesDesejada) {
		this.ultEntTotalUnidadesDesejada = ultEntTotalUnidadesDesejada;
	}

	public BigDecimal getUltEntCustoPorEmbalagem() {
		return ultEntCustoPorEmbalagem;
	}

	public void setUltEntCustoPorEmbalagem(BigDecimal ultEntCustoPorEmbalagem) {
		this.ultEntCustoPorEmbalagem = ultEntCustoPorEmbalagem;
	}

	public BigDecimal getUltEntCustoPorUnidade() {
		return ultEntCustoPorUnidade;
	}

	public void setUltEntCustoPorUnidade(BigDecimal ultEntCustoPorUnidade) {
		this.ultEntCustoPorUnidade = ultEntCustoPorUnidade;
	}

	public Integer getUltEntNNota() {
		return ultEntNNota;
	}

	public void setUltEntNNota(Integer ultEntNNota) {
		this.ultEntNNota = ultEntNNota;
	}

	public Integer getUltEntNCompra() {
		return ultEntNCompra;
	}

	public void setUltEntNCompra(Integer ultEntNCompra) {
		this.ultEntNCompra = ultEntNCompra;
	}

	public LocalDateTime getUltEntDataEntrada() {
		return ultEntDataEntrada;
	}

	public void setUltEntDataEntrada(LocalDateTime ultEntDataEntrada) {
		this.ultEntDataEntrada = ultEntDataEntrada;
	}

	public BigDecimal getRelSugSugestaoDeCompra() {
		return relSugSugestaoDeCompra;
	}

	public void setRelSugSugestaoDeCompra(BigDecimal relSugSugestaoDeCompra) {
		this.relSugSugestaoDeCompra = relSugSugestaoDeCompra;
	}
}
