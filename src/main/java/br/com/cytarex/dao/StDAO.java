/*
 * Contract for loading the st table as a map keyed by its St code.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.St;

import java.util.HashMap;

public interface StDAO {
	HashMap<String, St> mapeiaComSt() throws DAOException;
}
