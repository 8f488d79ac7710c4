/*
 * Declares the persistence operations for purchase-order product rows: add, update, update of
 * order data, remove, lookup by id, and listing by one or several order ids, each reporting
 * failure as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ProdutoPedidoCompra;

import java.util.List;

public interface ProdutoPedidoCompraDAO {
	/**
	 * Interface fields are implicitly public static final, so every implementer shares this table
	 * name as a constant.
	 */
	final String tabelaProdutosPedidosCompra = "produtos_pedidos_compra";

	void remove(long idProdutoPedidoCompra) throws DAOException;

	List<ProdutoPedidoCompra> listaPorIdPedidoCompra(long idPedidoCompra) throws DAOException;

	List<ProdutoPedidoCompra> listaPorIdsPedidosCompra(long[] idsPedidosCompra) throws DAOException;

	ProdutoPedidoCompra buscaPorId(long idProdutoPedidoCompra) throws DAOException;

	ProdutoPedidoCompra atualiza(ProdutoPedidoCompra produtoPedidoCompra) throws DAOException;

	ProdutoPedidoCompra atualizaDadosDePedido(ProdutoPedidoCompra produtoPedidoCompra) throws DAOException;

	ProdutoPedidoCompra adiciona(ProdutoPedidoCompra produtoPedidoCompra) throws DAOException;
}
