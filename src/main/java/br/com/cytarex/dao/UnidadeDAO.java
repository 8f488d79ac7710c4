/*
 * Declares one read of every unit record, failing with DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Unidade;

import java.util.List;

public interface UnidadeDAO {

  public List<Unidade> listaUnidades() throws DAOException;
}
