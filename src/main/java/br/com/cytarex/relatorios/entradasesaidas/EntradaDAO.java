/*
 * Contract for listing a store's entries in a date range, optionally restricted to given barcodes.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import br.com.cytarex.exceptions.DAOException;

import java.util.Date;
import java.util.List;

public interface EntradaDAO {

	public List<Entrada> listaPorLojaEPeriodo(int nLoja, Date dataInicial,
			Date dataFinal, String... codigosBarra) throws DAOException;

}
