/*
 * Contract for reading store taxpayer records (SefContribuinte) by store number, nLoja, as a map,
 * a list, distinct numbers, one store or a chosen set.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.SefContribuinte;

import java.util.List;
import java.util.Map;

public interface SefContribuinteDAO {

	Map<Integer, SefContribuinte> mapeiaLojas() throws DAOException;

	List<Integer> listaNLojasDistintos() throws DAOException;

	SefContribuinte buscaPorNLoja(int nLoja) throws DAOException;

	List<SefContribuinte> listaComNLojaEntre(int[] nLojas) throws DAOException;

	List<SefContribuinte> listaLojas() throws DAOException;

}
