/*
 * Reads and inserts rows of the permissao_funcionalidade_empresa table through a JDBC Connection
 * handed in at construction. Each row becomes a PermissaoFuncionalidadeEmpresa holding the
 * funcionalidade id, the empresa id and the three boolean flags leitura, alteracao and exclusao.
 * Every method prepares its own statement and binds parameters by placeholder position. In finally
 * it closes the ResultSet and the PreparedStatement, each in its own try, so a failure closing one
 * still lets the other be closed. Any SQLException is printed and rethrown as a DAOException
 * carrying the stack trace as text; the connection itself is never closed or committed here, so
 * its lifetime and transaction state stay with the caller.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PermissaoFuncionalidadeEmpresa;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissaoFuncionalidadeEmpresaDAOJDBC implements PermissaoFuncionalidadeEmpresaDAO {

	private Connection conDB;

	public PermissaoFuncionalidadeEmpresaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Returns false only when the driver reports zero (or fewer) affected rows; a failing insert
	 * raises DAOException instead, and the statement is closed in finally before either value
	 * reaches the caller.
	 */
	@Override
	public boolean adiciona(PermissaoFuncionalidadeEmpresa permissaoFuncionalidadeEmpresa) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// Placeholder order is funcionalidade, empresa, then the three flags, matching setter
			// indices 1 to 5 below.
			String sql = "INSERT INTO permissao_funcionalidade_empresa (id_funcionalidade, id_empresa, leitura, alteracao, exclusao) VALUES (?, ?, ?, ?, ?);";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, permissaoFuncionalidadeEmpresa.getIdFuncionalidade());
			stmt.setInt(2, permissaoFuncionalidadeEmpresa.getIdEmpresa());
			stmt.setBoolean(3, permissaoFuncionalidadeEmpresa.isLeitura());
			stmt.setBoolean(4, permissaoFuncionalidadeEmpresa.isAlteracao());
			stmt.setBoolean(5, permissaoFuncionalidadeEmpresa.isExclusao());
			int rowsAfecteds = stmt.executeUpdate();
			if (rowsAfecteds <= 0) {
				return false;
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
		return true;
	}

	/**
	 * Keys the empresa's permissions by id_funcionalidade so a caller can look up one
	 * funcionalidade without scanning a list. With rows for funcionalidades 4 and 9 the map holds
	 * keys 4 and 9. If two rows share an id_funcionalidade, the row read later replaces the
	 * earlier one. An empresa with no rows yields an empty map, not null.
	 */
	@Override
	public Map<Integer, PermissaoFuncionalidadeEmpresa> mapeiaPorEmpresaComIdFuncionalidade(int idEmpresa) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM permissao_funcionalidade_empresa WHERE id_empresa = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idEmpresa);
			rs = stmt.executeQuery();
			Map<Integer, PermissaoFuncionalidadeEmpresa> list = new HashMap<>();
			while (rs.next()) {
				PermissaoFuncionalidadeEmpresa permissao = new PermissaoFuncionalidadeEmpresa();
				permissao.setIdFuncionalidade(rs.getInt("id_funcionalidade"));
				permissao.setIdEmpresa(rs.getInt("id_empresa"));
				permissao.setLeitura(rs.getBoolean("leitura"));
				permissao.setAlteracao(rs.getBoolean("alteracao"));
				permissao.setExclusao(rs.getBoolean("exclusao"));
				list.put(permissao.getIdFuncionalidade(), permissao);
			}
			return list;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
	}

	/**
	 * Parameters come as funcionalidade then empresa and are bound in that order. The loop
	 * overwrites empresa on every row, so with several matches the last row wins, and with none
	 * the method returns null; callers must check for null before reading the flags.
	 */
	@Override
	public PermissaoFuncionalidadeEmpresa buscaPorEmpresaEFuncionalidade(int idFuncionalidade, int idEmpresa) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM permissao_funcionalidade_empresa WHERE id_funcionalidade = ? AND id_empresa = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idFuncionalidade);
			stmt.setInt(2, idEmpresa);
			rs = stmt.executeQuery();
			PermissaoFuncionalidadeEmpresa empresa = null;
			while (rs.next()) {
				empresa = new PermissaoFuncionalidadeEmpresa();
				empresa.setIdFuncionalidade(rs.getInt("id_funcionalidade"));
				empresa.setIdEmpresa(rs.getInt("id_empresa"));
				empresa.setLeitura(rs.getBoolean("leitura"));
				empresa.setAlteracao(rs.getBoolean("alteracao"));
				empresa.setExclusao(rs.getBoolean("exclusao"));
			}
			return empresa;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
	}

	/**
	 * Runs the same query as mapeiaPorEmpresaComIdFuncionalidade but keeps every row, repeated
	 * funcionalidades included, in the order the database returns them; the result is an empty
	 * list when nothing matches.
	 */
	@Override
	public List<PermissaoFuncionalidadeEmpresa> listaPorEmpresa(int idEmpresa) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM permissao_funcionalidade_empresa WHERE id_empresa = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idEmpresa);
			rs = stmt.executeQuery();
			List<PermissaoFuncionalidadeEmpresa> list = new ArrayList<>();
			while (rs.next()) {
				PermissaoFuncionalidadeEmpresa permissao = new PermissaoFuncionalidadeEmpresa();
				permissao.setIdFuncionalidade(rs.getInt("id_funcionalidade"));
				permissao.setIdEmpresa(rs.getInt("id_empresa"));
				permissao.setLeitura(rs.getBoolean("leitura"));
				permissao.setAlteracao(rs.getBoolean("alteracao"));
				permissao.setExclusao(rs.getBoolean("exclusao"));
				list.add(permissao);
			}
			return list;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}
		}
	}
}
