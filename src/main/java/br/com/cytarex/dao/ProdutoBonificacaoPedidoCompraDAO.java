/*
 * Declares the persistence operations for ProdutoBonificacaoPedidoCompra records: lookup and
 * removal by Long id, listing by idBonificacao, and insert and update calls that each hand back a
 * record. Every failure surfaces as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ProdutoBonificacaoPedidoCompra;

import java.util.List;

public interface ProdutoBonificacaoPedidoCompraDAO {

	ProdutoBonificacaoPedidoCompra buscaPorId(Long id) throws DAOException;

	ProdutoBonificacaoPedidoCompra adiciona(ProdutoBonificacaoPedidoCompra produto) throws DAOException;

	List<ProdutoBonificacaoPedidoCompra> listaPorBonificacao(Long idBonificacao) throws DAOException;

	void remove(Long id) throws DAOException;

	ProdutoBonificacaoPedidoCompra atualiza(ProdutoBonificacaoPedidoCompra produto) throws DAOException;

}
