/*
 * Declares supplier queries that return one supplier, a list or a map keyed by supplier code, with
 * any failure surfaced as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Fornecedor;

import java.util.List;
import java.util.Map;

public interface FornecedorDAO {

    public Fornecedor buscaPorCodFornecedor(Integer codFornecedor) throws DAOException;

    public Map<Integer, Fornecedor> mapeiaComCodFornecedor() throws DAOException;

    public Fornecedor buscaPorNome(String nome) throws DAOException;

    public List<Fornecedor> lista() throws DAOException;

    public List<Fornecedor> listaPorCod(int[] codsFornecedores) throws DAOException;
}
