/*
 * Contract for storing and reading per-user, per-loja permission records for each funcionalidade,
 * with lookups by user alone, by user plus empresa, and by user plus empresa plus loja.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PermissaoFuncionalidadeUsuarioLoja;

import java.util.List;
import java.util.Map;

public interface PermissaoFuncionalidadeUsuarioLojaDAO {

	boolean adiciona(PermissaoFuncionalidadeUsuarioLoja permissao) throws DAOException;

	/**
	 * Each key is an entry of two integers; the JDBC implementation puts the loja number first and
	 * the funcionalidade id second.
	 */
	Map<Map.Entry<Integer, Integer>, PermissaoFuncionalidadeUsuarioLoja> mapeiaPorUsuarioComLojaEFuncionalidade(int idUsuario) throws DAOException;

	PermissaoFuncionalidadeUsuarioLoja buscaPorUsuarioEFuncionalidade(int idUsuario, int idFuncionalidade, int nLoja) throws DAOException;

	List<PermissaoFuncionalidadeUsuarioLoja> listaPorEmpresaEUsuario(int idEmpresa, int idUsuario) throws DAOException;

	List<PermissaoFuncionalidadeUsuarioLoja> listaPorEmpresaLojaEUsuario(int idEmpresa, int nLoja, int idUsuario) throws DAOException;
}
