/*
 * Contract for reading subgroup records: all of them, those of one group, one by code, or a map
 * keyed by code, with each call able to fail with a DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.GrupoSub;

import java.util.ArrayList;
import java.util.HashMap;

public interface GrupoSubDAO {
	public ArrayList<GrupoSub> lista() throws DAOException;
	public ArrayList<GrupoSub> listaPorGrupo(Integer codGrupo) throws DAOException;
	public HashMap<Integer, GrupoSub> mapeiaComCod() throws DAOException;
	public GrupoSub buscaPorCod(Integer codGrupo) throws DAOException;
}
