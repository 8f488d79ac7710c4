/*
 * Contract for reading the payments of one store over a date range, with one method per source:
 * treasury, bank movement, third-party cheques, current account, cash write-offs and cleared
 * cheques. Each returns Pagamento rows or throws DAOException.
 */
package br.com.cytarex.relatorios.demonstrativodepagamentos;

import br.com.cytarex.exceptions.DAOException;

import java.util.Date;
import java.util.List;

public interface DemonstrativoDePagamentosDAO {

	public List<Pagamento> listaPagamentosTesousaria(Date dataInicio, Date dataFim, int codLoja) throws DAOException;
	public List<Pagamento> listaPagamentosMovimentoBanco(Date dataInicio, Date dataFim, int codLoja) throws DAOException;
	public List<Pagamento> listaPagamentosChequesTerceiros(Date dataInicio, Date dataFim, int codLoja) throws DAOException;
	public List<Pagamento> listaPagamentosContaCorrente(Date dataInicio, Date dataFim, int codLoja)	throws DAOException;
	public List<Pagamento> listaBaixasDinheiro(Date dataInicio, Date dataFim, int codLoja) throws DAOException;
	public List<Pagamento> listaPagamentosChequesCompensados(Date dataInicio, Date dataFim, int codLoja)	throws DAOException;
}
