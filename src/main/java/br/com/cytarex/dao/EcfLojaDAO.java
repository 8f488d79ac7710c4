package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.EcfLoja;

import java.util.List;

/**
 * Define as operações que vamos permitir na entidade EcfLoja
 */
public interface EcfLojaDAO {

	/**
	 * Lists the ECF records of one store; a null nLoja fails when unboxed for setInt.
	 */
	List<EcfLoja> listaPorLoja(Integer nLoja) throws DAOException;

	/**
	 * Lists the ECF records of every store.
	 */
	List<EcfLoja> lista() throws DAOException;
}
