/*
 * Pairs a representative id with a purchase order id. The row's own id is kept separate from the
 * two keys it links.
 */
package br.com.cytarex.modelo;

/**
 * Ligação entre um vendedor e um pedido de compra (tabela vendedores_pedidos_compra).
 */
public class VendedorPedidoCompra {

	/**
	 * Long wrapper that stays null when the two-argument constructor is used.
	 */
	private Long idVendedorPedidoCompra;
	private Long idVendedor;
	private Long idPedidoCompra;

	public VendedorPedidoCompra() {

	}

	/**
	 * Sets only the two linked ids; idVendedorPedidoCompra stays null until
	 * setIdVendedorPedidoCompra is called.
	 */
	public VendedorPedidoCompra(Long idVendedor, Long idPedidoCompra) {
		this.idVendedor = idVendedor;
		this.idPedidoCompra = idPedidoCompra;
	}

	public Long getIdVendedorPedidoCompra() {
		return idVendedorPedidoCompra;
	}

	public void setIdVendedorPedidoCompra(Long idVendedorPedidoCompra) {
		this.idVendedorPedidoCompra = idVendedorPedidoCompra;
	}

	public Long getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(Long idVendedor) {
		this.idVendedor = idVendedor;
	}

	public Long getIdPedidoCompra() {
		return idPedidoCompra;
	}

	public void setIdPedidoCompra(Long idPedidoCompra) {
		this.idPedidoCompra = idPedidoCompra;
	}
}
