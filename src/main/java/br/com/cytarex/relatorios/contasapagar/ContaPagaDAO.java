/*
 * Lists paid-account records for one branch over a date range. By their names, four methods filter
 * on the due date and four on the entry date. Each group has a plain variant, one with a supplier,
 * one with an observation text and one with both. Inclusive bounds and how the text is matched are
 * left to the implementation.
 */
package br.com.cytarex.relatorios.contasapagar;

import br.com.cytarex.exceptions.DAOException;

import java.util.Date;
import java.util.List;

public interface ContaPagaDAO {
	
	public List<ContaPaga> listaPorFilialComDataVenctEntre(Integer filial, Date dataInicial, Date dataFinal) throws DAOException;
	
	/**
	 * fornecedor is a primitive int and cannot be null, so a caller with no supplier filter must
	 * use a variant without this parameter.
	 */
	public List<ContaPaga> listaPorFilialEFornecedorComDataVenctEntre(Integer filial, Date dataInicial, Date dataFinal, int fornecedor) throws DAOException;
	
	public List<ContaPaga> listaPorFilialEObservacaoQueContemComDataVenctEntre(Integer filial, Date dataInicial, Date dataFinal, String observacao) throws DAOException;
	
	public List<ContaPaga> listaPorFilialFornecedorEObservacaoQueContemComDataVenctEntre(Integer filial, Date dataInicial, Date dataFinal, int fornecedor, String observacao) throws DAOException;
	
	public List<ContaPaga> listaPorFilialComDataLanctoEntre(Integer filial, Date dataInicial, Date dataFinal) throws DAOException;
	
	public List<ContaPaga> listaPorFilialEFornecedorComDataLanctoEntre(Integer filial, Date dataInicial, Date dataFinal, int fornecedor) throws DAOException;
	
	public List<ContaPaga> listaPorFilialEObservacaoQueContemComDataLanctoEntre(Integer filial, Date dataInicial, Date dataFinal, String observacao) throws DAOException;
	
	public List<ContaPaga> listaPorFilialFornecedorEObservacaoQueContemComDataLanctoEntre(Integer filial, Date dataInicial, Date dataFinal, int fornecedor, String observacao) throws DAOException;
}
