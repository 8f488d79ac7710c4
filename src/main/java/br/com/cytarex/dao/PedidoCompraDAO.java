package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PedidoCompra;

public interface PedidoCompraDAO {

	/**
	 * Table name shared by implementations of this interface.
	 */
	public final static String tabelaPedidos = "pedidos_compra";

	public void cancela(long codPedido) throws DAOException;

	public PedidoCompra adiciona(PedidoCompra pedido) throws DAOException;

	public PedidoCompra buscaPorId(long codPedido) throws DAOException;

	public PedidoCompra atualiza(PedidoCompra pedido) throws DAOException;

	/**
	 * Lista os pedidos não cancelados de forma paginada.
	 *
	 * @param page
	 *            - página atual
	 * @param size
	 *            - tamanho da página
	 * @param asc
	 *            - ordem crescente ou decrescente
	 * @return - lista dos pedidos paginada.
	 */
	public DataBasePage<PedidoCompra> listaPedidosNaoCanceladosPaginadoDescLazy(int page, int size, boolean asc)
			throws DAOException;

	/**
	 * Counts the same set that the paginated listing pages over, so callers can work out the page
	 * count.
	 */
	public int countNaoCancelados() throws DAOException;

}
