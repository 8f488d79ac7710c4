/*
 * Declares queries for one supplier's items, returned as a list or as a map, with failures
 * surfaced as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.FornecedorItem;

import java.util.List;
import java.util.Map;

public interface FornecedorItensDAO {
	
	public Map<String, FornecedorItem> mapeiaPorFornecedor(int codFornecedor) throws DAOException;

	public List<FornecedorItem> listaPorFornecedor(int codFornecedor) throws DAOException;

}
