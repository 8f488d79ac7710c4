/*
 * Declares one read that returns price families as a FamiliaPreco list.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.FamiliaPreco;

import java.util.List;

public interface FamiliaPrecoDAO {

    List<FamiliaPreco> lista() throws DAOException;
}
