/*
 * Reads and inserts rows of permissao_funcionalidade_usuario_loja through a caller-supplied JDBC
 * Connection. Each row becomes a PermissaoFuncionalidadeUsuarioLoja holding the funcionalidade id,
 * user id, loja number and the leitura, alteracao and exclusao flags. Every query method binds
 * values by placeholder position, reads the same six columns, and in finally closes the ResultSet
 * and then the PreparedStatement in separate try blocks. SQLExceptions are wrapped in DAOException
 * with the stack trace as text, without printing them first. The connection is never closed here.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PermissaoFuncionalidadeUsuarioLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissaoFuncionalidadeUsuarioLojaDAOJDBC implements PermissaoFuncionalidadeUsuarioLojaDAO {

	private Connection conDB;

	public PermissaoFuncionalidadeUsuarioLojaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Inserts one row. It returns false only if the driver reports no affected row, and any SQL
	 * error surfaces as DAOException.
	 */
	@Override
	public boolean adiciona(PermissaoFuncionalidadeUsuarioLoja permissao) throws DAOException {
		PreparedStatement stmt = null;
		try {
			// Placeholder order is funcionalidade, usuario, loja, then the three flags, matching
			// setter indices 1 to 6.
			String sql = "INSERT INTO permissao_funcionalidade_usuario_loja (id_funcionalidade, id_usuario, n_loja, leitura, alteracao, exclusao) VALUES (?, ?, ?, ?, ?, ?);";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, permissao.getIdFuncionalidade());
			stmt.setInt(2, permissao.getIdUsuario());
			stmt.setInt(3, permissao.getnLoja());
			stmt.setBoolean(4, permissao.isLeitura());
			stmt.setBoolean(5, permissao.isAlteracao());
			stmt.setBoolean(6, permissao.isExclusao());
			int rowsAfecteds = stmt.executeUpdate();
			if (rowsAfecteds <= 0) {
				return false;
			}
		} catch (SQLException sqlException) {
			// The wrapped exception is the only signal of failure in this class; nothing is
			// printed before it is thrown.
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
	 * Loads every permission of one user across all lojas, keyed by a SimpleEntry of (n_loja,
	 * id_funcionalidade). SimpleEntry compares by both key and value, so new
	 * AbstractMap.SimpleEntry<>(3, 7) finds loja 3, funcionalidade 7, while (7, 3) finds nothing
	 * or a different row. A later row with the same pair replaces the earlier one, and a user with
	 * no rows gets an empty map.
	 */
	@Override
	public Map<Map.Entry<Integer, Integer>, PermissaoFuncionalidadeUsuarioLoja> mapeiaPorUsuarioComLojaEFuncionalidade(int idUsuario) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM permissao_funcionalidade_usuario_loja WHERE id_usuario = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idUsuario);
			rs = stmt.executeQuery();
			Map<Map.Entry<Integer, Integer>, PermissaoFuncionalidadeUsuarioLoja> list = new HashMap<>();
			while (rs.next()) {
				PermissaoFuncionalidadeUsuarioLoja permissao = new PermissaoFuncionalidadeUsuarioLoja();
				permissao.setIdFuncionalidade(rs.getInt("id_funcionalidade"));
				permissao.setIdUsuario(rs.getInt("id_usuario"));
				permissao.setnLoja(rs.getInt("n_loja"));
				permissao.setLeitura(rs.getBoolean("leitura"));
				permissao.setAlteracao(rs.getBoolean("alteracao"));
				permissao.setExclusao(rs.getBoolean("exclusao"));
				list.put(new AbstractMap.SimpleEntry<>(permissao.getnLoja(), permissao.getIdFuncionalidade()), permissao);
			}
			return list;
		} catch (SQLException sqlException) {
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
	 * Parameters arrive as user, funcionalidade, loja and are bound in that same order. The loop
	 * keeps only the last row read, so with several matches the last one wins, and with none the
	 * method returns null.
	 */
	@Override
	public PermissaoFuncionalidadeUsuarioLoja buscaPorUsuarioEFuncionalidade(int idUsuario, int idFuncionalidade, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM permissao_funcionalidade_usuario_loja WHERE id_usuario = ? AND id_funcionalidade = ? AND n_loja = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idUsuario);
			stmt.setInt(2, idFuncionalidade);
			stmt.setInt(3, nLoja);
			rs = stmt.executeQuery();
			PermissaoFuncionalidadeUsuarioLoja loja = null;
			while (rs.next()) {
				loja = new PermissaoFuncionalidadeUsuarioLoja();
				loja.setIdFuncionalidade(rs.getInt("id_funcionalidade"));
				loja.setIdUsuario(rs.getInt("id_usuario"));
				loja.setnLoja(rs.getInt("n_loja"));
				loja.setLeitura(rs.getBoolean("leitura"));
				loja.setAlteracao(rs.getBoolean("alteracao"));
				loja.setExclusao(rs.getBoolean("exclusao"));
			}
			return loja;
		} catch (SQLException sqlException) {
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
	 * Returns every row for the user within one empresa, across all lojas, as a list in database
	 * order; the list is empty when nothing matches.
	 */
	@Override
	public List<PermissaoFuncionalidadeUsuarioLoja> listaPorEmpresaEUsuario(int idEmpresa, int idUsuario) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// id_usuario is bound first and id_empresa second, the reverse of the parameter order,
			// because binding follows the placeholder order in the SQL.
			String sql = "SELECT * FROM permissao_funcionalidade_usuario_loja WHERE id_usuario = ? AND id_empresa = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idUsuario);
			stmt.setInt(2, idEmpresa);
			rs = stmt.executeQuery();
			List<PermissaoFuncionalidadeUsuarioLoja> list = new ArrayList<>();
			while (rs.next()) {
				PermissaoFuncionalidadeUsuarioLoja permissao = new PermissaoFuncionalidadeUsuarioLoja();
				permissao.setIdFuncionalidade(rs.getInt("id_funcionalidade"));
				permissao.setIdUsuario(rs.getInt("id_usuario"));
				permissao.setnLoja(rs.getInt("n_loja"));
				permissao.setLeitura(rs.getBoolean("leitura"));
				permissao.setAlteracao(rs.getBoolean("alteracao"));
				permissao.setExclusao(rs.getBoolean("exclusao"));
				list.add(permissao);
			}
			return list;
		} catch (SQLException sqlException) {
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
	 * Narrows listaPorEmpresaEUsuario to a single loja. The result is still a list, since more
	 * than one funcionalidade can match.
	 */
	@Override
	public List<PermissaoFuncionalidadeUsuarioLoja> listaPorEmpresaLojaEUsuario(int idEmpresa, int nLoja, int idUsuario) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Binding follows the SQL placeholders (usuario, loja, empresa), not the method's
			// parameter order (empresa, loja, usuario). For example, idEmpresa 2, nLoja 5,
			// idUsuario 11 binds 11, 5, 2.
			String sql = "SELECT * FROM permissao_funcionalidade_usuario_loja WHERE id_usuario = ? AND n_loja = ? AND id_empresa = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idUsuario);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, idEmpresa);
			rs = stmt.executeQuery();
			List<PermissaoFuncionalidadeUsuarioLoja> list = new ArrayList<>();
			while (rs.next()) {
				PermissaoFuncionalidadeUsuarioLoja permissao = new PermissaoFuncionalidadeUsuarioLoja();
				permissao.setIdFuncionalidade(rs.getInt("id_funcionalidade"));
				permissao.setIdUsuario(rs.getInt("id_usuario"));
				permissao.setnLoja(rs.getInt("n_loja"));
				permissao.setLeitura(rs.getBoolean("leitura"));
				permissao.setAlteracao(rs.getBoolean("alteracao"));
				permissao.setExclusao(rs.getBoolean("exclusao"));
				list.add(permissao);
			}
			return list;
		} catch (SQLException sqlException) {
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
