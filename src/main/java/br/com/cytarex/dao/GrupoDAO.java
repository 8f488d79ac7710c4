/*
 * Read-only contract for Grupo records: fetch one by its code, list all, or map all by code, with
 * failures surfacing as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Grupo;

import java.util.ArrayList;
import java.util.HashMap;

public interface GrupoDAO {
	
	public HashMap<Integer, Grupo> mapeiaComCod() throws DAOException;
	public Grupo buscaPorCod(Integer codGrupo) throws DAOException;
	public ArrayList<Grupo> lista() throws DAOException ;
}
