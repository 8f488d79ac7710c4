/*
 * Contract for operator persistence: listing all operators or those of one company, mapping them
 * by id, lookup by id, by login, or by login and password, plus insert, edit and delete, where
 * insere returns an Integer.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Operador;

import java.util.ArrayList;
import java.util.HashMap;

public interface OperadorDAO {

	ArrayList<Operador> lista() throws DAOException;
	ArrayList<Operador> listaPorEmpresa(Integer idEmpresa) throws DAOException;
	HashMap<Integer, Operador> mapeiaComId() throws DAOException;
	HashMap<Integer, Operador> mapeiaPorEmpresaComId(Integer idEmpresa) throws DAOException;
	Integer insere(Operador operador) throws DAOException;
	Operador buscaPorId(Integer id) throws DAOException;
	Operador buscaPorLoginESenha(String login, String senha) throws DAOException;
	Operador buscaPorLogin(String login) throws DAOException;
	void edita(Operador operador) throws DAOException;
	void exclui(Integer idOperador) throws DAOException;
	
}
