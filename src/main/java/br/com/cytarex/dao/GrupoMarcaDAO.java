/*
 * Read-only contract for GrupoMarca records: fetch one by code, list all or only those of one
 * subgroup, or map all by code, with failures reported as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.GrupoMarca;

import java.util.ArrayList;
import java.util.HashMap;

public interface GrupoMarcaDAO {

	GrupoMarca buscaPorCod(Integer id) throws DAOException;
	ArrayList<GrupoMarca> listaPorSubGrupo(Integer idSubGrupo) throws DAOException;
	HashMap<Integer, GrupoMarca> mapeiaComCod() throws DAOException;
	ArrayList<GrupoMarca> lista() throws DAOException;
	
}
