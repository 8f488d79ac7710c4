/*
 * Holds one purchase order as a mutable bean: its header, status, lifecycle timestamps,
 * cancellation data, the report period it came from, and its lists of items and sellers. Jackson
 * reads and writes it through the getters and setters. The only computed value is
 * getTotalDoPedido, which walks the current item list on every call, so the total is never stored
 * and always follows the items. Nothing here validates fields, and any of them may be null until a
 * caller sets it.
 */
package br.com.cytarex.modelo;

import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LocalDateSerializer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

/**
 * Pedido de compra a um fornecedor (tabela pedidos_compra), com os seus itens e vendedores.
 */
public class PedidoCompra {

	private Long idPedidoCompra;
	private Integer codFornecedor;
	private String nomeFornecedor;
	/**
	 * Nothing in this class links status to the cancelado flag or to the cancellation fields, so
	 * callers keep them consistent.
	 */
	private STATUS_PEDIDO_COMPRA status;
	/**
	 * In JSON these timestamps use day/month/year with 24-hour time and seconds.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime dataEmConstrucao;
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime dataConstruido;
	private String descricao;
	private String observacoes;
	/**
	 * A primitive boolean, so a new order starts as not cancelled while motivoCancelamento and
	 * dataCancelamento start null.
	 */
	private boolean cancelado;
	private String motivoCancelamento;
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	private LocalDateTime dataCancelamento;

	/** Período de giro do relatório de sugestão de compras de que o pedido nasceu. */
	@JsonFormat(pattern = "dd/MM/yyyy")
	@JsonSerialize(using = LocalDateSerializer.class)
	@JsonDeserialize(using = LocalDateDeserializer.class)
	private LocalDate relSugDataInicial;
	/**
	 * Like the start date, this carries no time of day and uses the day/month/year pattern.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy")
	@JsonSerialize(using = LocalDateSerializer.class)
	@JsonDeserialize(using = LocalDateDeserializer.class)
	private LocalDate relSugDataFinal;
	private Integer nLoja;
	/**
	 * May be null; getTotalDoPedido treats a null list as an order with no items.
	 */
	private List<ProdutoPedidoCompra> produtos;
	private List<Vendedor> vendedores;

	/**
	 * Empty constructor lets Jackson create the object and then fill it through the setters.
	 */
	public PedidoCompra() {

	}

	/**
	 * Soma dos itens, cada um custo por embalagem vezes a quantidade pedida, arredondado a 2 casas.
	 */
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	public BigDecimal getTotalDoPedido() {
		// Jackson includes totalDoPedido in output but ignores it on input. Starting at zero makes
		// an empty or null item list total 0.
		BigDecimal total = BigDecimal.ZERO;
		if (produtos != null) {
			for (ProdutoPedidoCompra produto : produtos) {
				// Each line is scaled to 2 places before it is added, so the result is a sum of
				// scaled lines: cost 12.50 times quantity 3.000 gives 37.50000, added as 37.50.
				// Every item needs a non-null cost and quantity, or BigDecimal.multiply throws.
				total = total.add(GeneralUtils.getWithScale(produto.getCustoPorEmbalagem().multiply(produto.getQtdDesejada()), 2));
			}
		}
		return total;
	}

	public Long getIdPedidoCompra() {
		return idPedidoCompra;
	}

	public void setIdPedidoCompra(Long idPedidoCompra) {
		this.idPedidoCompra = idPedidoCompra;
	}

	public Integer getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(Integer codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public String getNomeFornecedor() {
		return nomeFornecedor;
	}

	public void setNomeFornecedor(String nomeFornecedor) {
		this.nomeFornecedor = nomeFornecedor;
	}

	public STATUS_PEDIDO_COMPRA getStatus() {
		return status;
	}

	public void setStatus(STATUS_PEDIDO_COMPRA status) {
		this.status = status;
	}

	public LocalDateTime getDataEmConstrucao() {
		return dataEmConstrucao;
	}

	public void setDataEmConstrucao(LocalDateTime dataEmConstrucao) {
		this.dataEmConstrucao = dataEmConstrucao;
	}

	public LocalDateTime getDataConstruido() {
		return dataConstruido;
	}

	public void setDataConstruido(LocalDateTime dataConstruido) {
		this.dataConstruido = dataConstruido;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}

	public LocalDateTime getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(LocalDateTime dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	public LocalDate getRelSugDataInicial() {
		return relSugDataInicial;
	}

	public void setRelSugDataInicial(LocalDate relSugDataInicial) {
		this.relSugDataInicial = relSugDataInicial;
	}

	public LocalDate getRelSugDataFinal() {
		return relSugDataFinal;
	}

	public void setRelSugDataFinal(LocalDate relSugDataFinal) {
		this.relSugDataFinal = relSugDataFinal;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	/**
	 * Returns the held list itself, so items added or removed through it change the next total.
	 */
	public List<ProdutoPedidoCompra> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<ProdutoPedidoCompra> produtos) {
		this.produtos = produtos;
	}

	public List<Vendedor> getVendedores() {
		return vendedores;
	}

	public void setVendedores(List<Vendedor> vendedores) {
		this.vendedores = vendedores;
	}
}
