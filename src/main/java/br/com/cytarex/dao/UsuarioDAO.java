/*
 * Declares user-record operations: listing all users or one company's, finding one by email or id,
 * and changing a password by id, each failing with DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Usuario;

import java.util.List;

public interface UsuarioDAO {

	public List<Usuario> listaPorEmpresa(int id_empresa) throws DAOException;
	
	public List<Usuario> lista() throws DAOException;
	
	public Usuario buscaPorEmail(String email) throws DAOException;
	
	public Usuario buscaPorId(Integer id) throws DAOException;
	
	public boolean atualizaSenha(Integer id, String password) throws DAOException;
	
}
