/*
 * Contract for storing and querying Vendedor records: lookup by id, by supplier, by an array of
 * ids or by purchase order, plus add, update and remove, each declaring DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Vendedor;

import java.util.List;

public interface VendedorDAO {
	Vendedor buscaPorId(Long id) throws DAOException;
	Vendedor adiciona(Vendedor vendedor) throws DAOException;
	List<Vendedor> listaPorFornecedor(Integer idFornecedor) throws DAOException;
	void remove(Long id) throws DAOException;
	Vendedor atualiza(Vendedor vendedor) throws DAOException;
	List<Vendedor> listaPorIds(long[] ids) throws DAOException;
	List<Vendedor> listaPorPedidoCompra(Long idPedidoCompra) throws DAOException;
}
