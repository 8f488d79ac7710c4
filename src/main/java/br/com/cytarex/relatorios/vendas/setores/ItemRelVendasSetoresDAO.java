/*
 * Contract for loading the report's sold line items dated between two days from the data base
 * named by base.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.exceptions.DAOException;

import java.util.ArrayList;
import java.util.Date;

public interface ItemRelVendasSetoresDAO {

	public ArrayList<ItemRelVendasSetores> listaPorPeriodo(final Date dataInicial, final Date dataFinal, final String base)
			throws DAOException;
}
