/*
 * Declares persistence operations for Funcionalidade records: adding one, fetching one by its
 * DESCRICAO_FUNCIONALIDADE constant, and reading them all as a list or as maps keyed by
 * description or by integer id, with failures reported as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Funcionalidade;
import br.com.cytarex.modelo.Funcionalidade.DESCRICAO_FUNCIONALIDADE;

import java.util.List;
import java.util.Map;

public interface FuncionalidadeDAO {
	
	Integer adiciona(Funcionalidade funcionalidade) throws DAOException;
	Map<DESCRICAO_FUNCIONALIDADE, Funcionalidade> mapeiaComDescricao() throws DAOException;
	Funcionalidade busca(DESCRICAO_FUNCIONALIDADE descricaoFuncionalidade) throws DAOException;
	List<Funcionalidade> lista() throws DAOException;
	Map<Integer, Funcionalidade> mapeiaComId() throws DAOException;
}
