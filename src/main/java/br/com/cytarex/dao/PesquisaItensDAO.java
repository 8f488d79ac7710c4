/*
 * Declares the operations for PesquisaItens records: inserting one with an Integer result, listing
 * by pesquisa id, listing distinct barcode strings, and building maps keyed by sku or by id.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PesquisaItens;

import java.util.ArrayList;
import java.util.HashMap;

public interface PesquisaItensDAO {
	
	Integer insere(PesquisaItens pesquisaItens) throws DAOException;
	
	ArrayList<PesquisaItens> listaPorPesquisa(Integer idPesquisa) throws DAOException;

	ArrayList<String> listaCodigosBarrasDistintosPorPesquisa(Integer idPesquisa) throws DAOException;

	HashMap<String, PesquisaItens> mapeiaPorPesquisaComSku(Integer idPesquisa) throws DAOException;

	HashMap<Integer, PesquisaItens> mapeiaPorPesquisaComId(Integer idPesquisa) throws DAOException;
}
