/*
 * Reads subgroup records from the gruposub table over a caller-supplied JDBC connection,
 * implementing GrupoSubDAO. Each method prepares its SQL, runs it and builds one GrupoSub per row
 * from CodSubGrupo, CodGrupo, descricao and codDesativado. It wraps any SQLException in a
 * DAOException that holds the stack trace as text. The finally block closes the ResultSet and
 * statement while leaving the connection open for the caller.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.GrupoSub;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class GrupoSubDAOJDBC implements GrupoSubDAO {
	/**
	 * Every query shares this connection and none closes it; closing it is up to whoever created
	 * this DAO.
	 */
	private Connection conDB;

	public GrupoSubDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Returns the subgroups whose codGrupo matches, or an empty list when none do. A null codGrupo
	 * throws on unboxing in setInt before the query runs.
	 */
	@Override
	public ArrayList<GrupoSub> listaPorGrupo(Integer codGrupo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM gruposub WHERE codGrupo = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupo);

			rs = stmt.executeQuery();

			ArrayList<GrupoSub> subGrupos = new ArrayList<>();

			while (rs.next()) {
				GrupoSub grupoSub = new GrupoSub();

				grupoSub.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoSub.setCodGrupo(rs.getInt("CodGrupo"));
				grupoSub.setDescricao(rs.getString("descricao"));
				// JDBC getBoolean maps a non-zero value to true and SQL NULL to false, so an unset
				// codDesativado reads as active.
				grupoSub.setDesativado(rs.getBoolean("codDesativado"));

				subGrupos.add(grupoSub);
			}

			return subGrupos;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// When prepareStatement or executeQuery throws, rs is still null. The
			// NullPointerException from close() is caught and only logged, so the caller still
			// sees the original DAOException.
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
	 * Keys every subgroup by CodSubGrupo. A repeated code keeps the last row read, and an empty
	 * table gives an empty map.
	 */
	@Override
	public HashMap<Integer, GrupoSub> mapeiaComCod() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM gruposub;";

			stmt = conDB.prepareStatement(sql);

			rs = stmt.executeQuery();

			HashMap<Integer, GrupoSub> subGrupos = new HashMap<>();

			while (rs.next()) {
				GrupoSub grupoSub = new GrupoSub();

				grupoSub.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoSub.setCodGrupo(rs.getInt("CodGrupo"));
				grupoSub.setDescricao(rs.getString("descricao"));
				grupoSub.setDesativado(rs.getBoolean("codDesativado"));

				subGrupos.put(grupoSub.getCodSubGrupo(), grupoSub);
			}

			return subGrupos;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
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
	 * Loops over every matching row, so if codSubGrupo is repeated the last row read is returned.
	 * With no match the result stays null. A null argument fails on unboxing in setInt.
	 */
	@Override
	public GrupoSub buscaPorCod(Integer codGrupoSub) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM gruposub WHERE codSubGrupo = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codGrupoSub);

			rs = stmt.executeQuery();

			GrupoSub grupoSub = null;

			// Each pass builds a fresh object and overwrites grupoSub, which is why only the final
			// row survives.
			while (rs.next()) {
				grupoSub = new GrupoSub();

				grupoSub.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoSub.setCodGrupo(rs.getInt("CodGrupo"));
				grupoSub.setDescricao(rs.getString("descricao"));
				grupoSub.setDesativado(rs.getBoolean("codDesativado"));
			}

			return grupoSub;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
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
	 * Returns every subgroup in result-set order, or an empty list for an empty table.
	 */
	@Override
	public ArrayList<GrupoSub> lista() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM gruposub;";

			stmt = conDB.prepareStatement(sql);

			rs = stmt.executeQuery();

			ArrayList<GrupoSub> subGrupos = new ArrayList<>();

			while (rs.next()) {
				GrupoSub grupoSub = new GrupoSub();

				grupoSub.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoSub.setCodGrupo(rs.getInt("CodGrupo"));
				grupoSub.setDescricao(rs.getString("descricao"));
				grupoSub.setDesativado(rs.getBoolean("codDesativado"));

				subGrupos.add(grupoSub);
			}

			return subGrupos;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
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
