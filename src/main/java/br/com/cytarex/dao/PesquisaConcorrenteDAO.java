/*
 * Contract for reading and inserting the concorrentes linked to a pesquisa: its rows as a list,
 * the distinct concorrente ids as a set, the concorrentes in a map keyed by Integer, and an insert
 * that returns an Integer.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.PesquisaConcorrente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public interface PesquisaConcorrenteDAO {

	ArrayList<PesquisaConcorrente> listaPorPesquisa(Integer idPesquisa) throws DAOException;

	HashSet<Integer> listaIdsConcorrentesDistintosPorPesquisa(Integer idPesquisa) throws DAOException;

	Integer insere(PesquisaConcorrente pesquisaConcorrente) throws DAOException;

	HashMap<Integer, Concorrente> mapeiaConcorrentesDaPesquisa(Integer idPesquisa) throws DAOException;
}
