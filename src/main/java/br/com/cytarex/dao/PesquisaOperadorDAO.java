/*
 * Declares the pesquisa_operador data operations, all but insere filtered by one id_pesquisa and
 * all reporting failures as DAOException. PesquisaOperadorDAOJDBC implements each of them over
 * JDBC.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.PesquisaOperador;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public interface PesquisaOperadorDAO {

	ArrayList<PesquisaOperador> listaPorPesquisa(Integer idPesquisa) throws DAOException;
	HashMap<Integer, PesquisaOperador> mapeiaPorPesquisa(Integer idPesquisa) throws DAOException;
	HashSet<Integer> listaIdsOperadoresDistintosPorPesquisa(Integer idPesquisa) throws DAOException;
	Integer insere(PesquisaOperador pesquisaOperador) throws DAOException;
	HashMap<Integer, Operador> mapeiaOperadoresDaPesquisa(Integer idPesquisa) throws DAOException;
	
}
