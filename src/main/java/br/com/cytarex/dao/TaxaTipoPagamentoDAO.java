/*
 * Declares the data operations for payment-type fee records scoped to a company. It covers
 * fetching one record by id or by card, listing or mapping all of a company's records, inserting
 * one and returning its new id, and updating one.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TaxaTipoPagamento;

import java.util.List;
import java.util.Map;

public interface TaxaTipoPagamentoDAO {

	public TaxaTipoPagamento buscaPorIdEEmpresa(Integer idTaxaTipoPagamento, Integer idEmpresa) throws DAOException;
	
	public TaxaTipoPagamento buscaPorCartaoEEmpresa(String cartao, Integer idEmpresa) throws DAOException;
	
	public Map<String, TaxaTipoPagamento> mapeiaPorEmpresa(Integer idEmpresa) throws DAOException;
	
	public List<TaxaTipoPagamento> listaPorEmpresa(Integer idEmpresa) throws DAOException;
	
	public Integer adiciona(TaxaTipoPagamento taxaTipoPagamento) throws DAOException;
	
	public boolean atualiza(TaxaTipoPagamento taxaTipoPagamento) throws DAOException;
}
