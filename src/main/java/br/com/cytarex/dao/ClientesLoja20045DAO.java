/*
 * Contract for fetching every ClientesLoja20045 record, reporting failures as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ClientesLoja20045;

import java.util.List;

public interface ClientesLoja20045DAO {
	
	List<ClientesLoja20045> lista() throws DAOException;

}
