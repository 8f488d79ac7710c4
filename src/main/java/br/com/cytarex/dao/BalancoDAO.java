/*
 * Declares the single lookup of a store's latest balance.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Balanco;

public interface BalancoDAO {
  Balanco buscaUltimoBalanco(int nLoja) throws DAOException;
}
