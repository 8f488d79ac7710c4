/*
 * Declares add, edit, delete and lookup operations for Concorrente records, listed whole or per
 * company id and also returned as HashMaps keyed by Integer id; adiciona returns an Integer.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Concorrente;

import java.util.ArrayList;
import java.util.HashMap;

public interface ConcorrenteDAO {
	public Integer adiciona(Concorrente concorrente) throws DAOException;
	public void edita (Concorrente concorrente) throws DAOException;
    public void exclui(Integer id) throws DAOException;
    public Concorrente buscaPorId(Integer id) throws DAOException;
    public ArrayList<Concorrente> lista() throws DAOException;
    public ArrayList<Concorrente> listaPorEmpresa(Integer idEmpresa) throws DAOException;
    public HashMap<Integer, Concorrente> mapeiaComId() throws DAOException;
    public HashMap<Integer, Concorrente> mapeiaPorEmpresaComId(Integer idEmpresa) throws DAOException;
}
