/*
 * Declares how bonus records for purchase orders are added and found, either by their own Long id
 * or by the id of their purchase order.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;

public interface BonificacaoPedidoCompraDAO {
    BonificacaoPedidoCompra adiciona(BonificacaoPedidoCompra bonificacao) throws DAOException;
    BonificacaoPedidoCompra buscaPorId(Long id) throws DAOException;
    BonificacaoPedidoCompra buscaPorPedidoCompra(Long pedidoCompraId) throws DAOException;
}
