/*
 * Bean for a purchase-order bonus: the ids plus a product list. The total is not stored but
 * derived from that list on every call. Jackson's READ_ONLY access writes the total when
 * serialising and ignores it when reading JSON.
 */
package br.com.cytarex.modelo;

import br.com.cytarex.utils.GeneralUtils;

import java.math.BigDecimal;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Bonificação de um pedido de compra (tabela bonificacoes_pedidos_compra): os itens que o fornecedor
 * manda sem cobrar.
 */
public class BonificacaoPedidoCompra {

	private Long idBonificacaoPedidoCompra;
	private Long idPedidoCompra;
	private List<ProdutoBonificacaoPedidoCompra> produtos;

	public BonificacaoPedidoCompra() {

	}

	/**
	 * Leaves idBonificacaoPedidoCompra and produtos null.
	 */
	public BonificacaoPedidoCompra(Long idPedidoCompra) {
		this.idPedidoCompra = idPedidoCompra;
	}

	public BonificacaoPedidoCompra(Long idBonificacaoPedidoCompra, Long idPedidoCompra) {
		this.idBonificacaoPedidoCompra = idBonificacaoPedidoCompra;
		this.idPedidoCompra = idPedidoCompra;
	}

	/**
	 * Soma dos itens, cada um custo por embalagem vezes a quantidade, arredondado a 2 casas.
	 */
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	public BigDecimal getTotalDaBonificacao() {
		// Each product's cost per package times its quantity is rounded before it is added. For
		// example, 1.25 × 3 = 3.75 and 4.10 × 2 = 8.20 give 11.95. A null list gives zero.
		BigDecimal total = BigDecimal.ZERO;
		if (produtos != null) {
			for (ProdutoBonificacaoPedidoCompra produto : produtos) {
				// Each product needs a non-null cost and quantity, because multiply is called on
				// them directly.
				total = total.add(GeneralUtils.getWithScale(produto.getCustoPorEmbalagem().multiply(produto.getQtd()), 2));
			}
		}
		return total;
	}

	public Long getIdBonificacaoPedidoCompra() {
		return idBonificacaoPedidoCompra;
	}

	public void setIdBonificacaoPedidoCompra(Long idBonificacaoPedidoCompra) {
		this.idBonificacaoPedidoCompra = idBonificacaoPedidoCompra;
	}

	public Long getIdPedidoCompra() {
		return idPedidoCompra;
	}

	public void setIdPedidoCompra(Long idPedidoCompra) {
		this.idPedidoCompra = idPedidoCompra;
	}

	public List<ProdutoBonificacaoPedidoCompra> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<ProdutoBonificacaoPedidoCompra> produtos) {
		this.produtos = produtos;
	}
}
