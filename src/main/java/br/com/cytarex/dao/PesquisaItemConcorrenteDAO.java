/*
 * Declares the data-access operations for PesquisaItemConcorrente records, each of which can throw
 * DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PesquisaItemConcorrente;

import java.util.ArrayList;
import java.util.HashMap;

public interface PesquisaItemConcorrenteDAO {
	ArrayList<PesquisaItemConcorrente> listaPorPesquisa(Integer pesquisa) throws DAOException;

	ArrayList<PesquisaItemConcorrente> listaPorPesquisaEOperador(Integer pesquisa, Integer operador)
			throws DAOException;

	ArrayList<PesquisaItemConcorrente> listaPorPesquisaEConcorrente(Integer pesquisa, Integer concorrente)
			throws DAOException;

	/**
	 * Returns a count as an Integer rather than the records themselves.
	 */
	Integer contaPorPesquisaEConcorrente(Integer pesquisa, Integer concorrente) throws DAOException;

	/**
	 * Returns a two-level map for one pesquisa id: String keys on the outside, each mapping to
	 * Integer-to-Double entries.
	 */
	HashMap<String, HashMap<Integer, Double>> mapeiaPrecosPorPesquisaComCodBarrasEConcorrente(Integer pesquisa)
			throws DAOException;
	
	Integer insere(PesquisaItemConcorrente pesquisaItemConcorrente) throws DAOException;
}
