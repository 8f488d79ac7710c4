/*
 * Declares the query for one store's sales per payment form in a given month and year.
 */
package br.com.cytarex.relatorios.vendas.formasdepagamento;

import br.com.cytarex.exceptions.DAOException;

import java.util.List;

public interface TotalFormaPagamentoDAO
{
	List<TotalFormaPagamento> listaVendasPorMesAno(int mes, int ano, int nLoja) throws DAOException;
}
