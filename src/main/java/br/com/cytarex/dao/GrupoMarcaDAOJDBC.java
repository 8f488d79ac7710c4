/*
 * Loads brand-group records from the grupomarca table through a JDBC connection supplied by the
 * caller. It offers them as a code-keyed map, a single lookup, a full list or a list filtered by
 * subgroup. Every method follows the same path: prepare the SQL, execute it, copy CodMarca,
 * CodSubGrupo, Descricao and CodDesativado into a new GrupoMarca per row, and return the result.
 * An SQLException is rethrown as a DAOException carrying the stack trace as text. The finally
 * block closes the ResultSet and statement but leaves the connection open.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.GrupoMarca;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class GrupoMarcaDAOJDBC implements GrupoMarcaDAO {
	/**
	 * All four queries share this connection and none of them closes it, so whoever builds the DAO
	 * owns its lifecycle and must keep it open while the DAO is used.
	 */
	private Connection conDB;

	public GrupoMarcaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Reads the whole table into a map keyed by CodMarca. If two rows share a code, put lets the
	 * later row replace the earlier one. An empty table yields an empty map, not null.
	 */
	@Override
	public HashMap<Integer, GrupoMarca> mapeiaComCod() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM grupomarca;";

			stmt = conDB.prepareStatement(sql);

			rs = stmt.executeQuery();

			HashMap<Integer, GrupoMarca> marcas = new HashMap<>();

			while (rs.next()) {
				GrupoMarca grupoMarca = new GrupoMarca();

				grupoMarca.setCodMarca(rs.getInt("CodMarca"));
				grupoMarca.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoMarca.setDescricao(rs.getString("Descricao"));
				// JDBC getBoolean reads a non-zero number as true and SQL NULL as false, so a
				// missing CodDesativado value counts as active.
				grupoMarca.setDesativado(rs.getBoolean("CodDesativado"));

				marcas.put(grupoMarca.getCodMarca(), grupoMarca);
			}

			return marcas;
		} catch (SQLException sqlException) {
			// Only SQLException is translated here, and the message is fixed, so the diagnostic
			// detail lives in the stack-trace string.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// If prepareStatement or executeQuery threw, rs is still null and close() raises a
			// NullPointerException. This catch-all only logs that to stderr, so the exception
			// already in flight is the one the caller receives.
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
	 * Returns the row whose codmarca equals the argument, or null when none matches. Because of
	 * the if, only the first row is read when several match. A null codMarca fails on unboxing in
	 * setInt before any query runs.
	 */
	@Override
	public GrupoMarca buscaPorCod(Integer codMarca) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM grupomarca WHERE codmarca = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codMarca);

			rs = stmt.executeQuery();

			GrupoMarca marca = null;
			if (rs.next()) {
				GrupoMarca grupoMarca = new GrupoMarca();

				grupoMarca.setCodMarca(rs.getInt("CodMarca"));
				grupoMarca.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoMarca.setDescricao(rs.getString("Descricao"));
				grupoMarca.setDesativado(rs.getBoolean("CodDesativado"));

				marca = grupoMarca;
			}

			return marca;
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
	 * Runs the same query as mapeiaComCod but keeps every row in result-set order. Rows with a
	 * repeated CodMarca all stay in the list.
	 */
	@Override
	public ArrayList<GrupoMarca> lista() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM grupomarca;";

			stmt = conDB.prepareStatement(sql);

			rs = stmt.executeQuery();

			ArrayList<GrupoMarca> marcas = new ArrayList<>();

			while (rs.next()) {
				GrupoMarca grupoMarca = new GrupoMarca();

				grupoMarca.setCodMarca(rs.getInt("CodMarca"));
				grupoMarca.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoMarca.setDescricao(rs.getString("Descricao"));
				grupoMarca.setDesativado(rs.getBoolean("CodDesativado"));

				marcas.add(grupoMarca);
			}

			return marcas;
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
	 * Filters on codSubGrupo. A subgroup with no brand groups gives an empty list.
	 */
	@Override
	public ArrayList<GrupoMarca> listaPorSubGrupo(Integer codSubGrupo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM grupomarca WHERE codSubGrupo = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codSubGrupo);

			rs = stmt.executeQuery();

			ArrayList<GrupoMarca> marcas = new ArrayList<>();

			while (rs.next()) {
				GrupoMarca grupoMarca = new GrupoMarca();

				grupoMarca.setCodMarca(rs.getInt("CodMarca"));
				grupoMarca.setCodSubGrupo(rs.getInt("CodSubGrupo"));
				grupoMarca.setDescricao(rs.getString("Descricao"));
				grupoMarca.setDesativado(rs.getBoolean("CodDesativado"));

				marcas.add(grupoMarca);
			}

			return marcas;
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
