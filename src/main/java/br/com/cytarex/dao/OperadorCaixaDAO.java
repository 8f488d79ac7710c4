/*
 * Contract for listing the cash-register operators found in one store's records within a date
 * range.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.OperadorCaixa;

import java.util.Date;
import java.util.List;

public interface OperadorCaixaDAO {

	List<OperadorCaixa> listaPorPeriodoELoja(Date dataInicial, Date dataFinal, int nLoja) throws DAOException;

}
