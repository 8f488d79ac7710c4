/*
 * Implements SefContribuinteDAO with plain JDBC queries on the sefcontribuinte table, using a
 * connection the caller creates and keeps ownership of. Every method fills only cnpj_mf, nLoja and
 * fantasia, except listaNLojasDistintos, which returns bare numbers. Each method opens its own
 * statement and result set and closes both in finally. Every SQLException is printed and then
 * rethrown as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SefContribuinteDAOJDBC implements SefContribuinteDAO {

	/**
	 * Set once in the constructor and shared by every query. It is never closed here.
	 */
	private Connection conDB;

	public SefContribuinteDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Rows come back ordered by nLoja.
	 */
	@Override
	public List<SefContribuinte> listaLojas() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT cnpj_mf, nLoja, fantasia FROM sefcontribuinte order by nLoja;";

			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();
			List<SefContribuinte> lojas = new ArrayList<>();

			while (rs.next()) {
				SefContribuinte sef = new SefContribuinte();
				sef.setCnpjMf(rs.getString("cnpj_mf"));
				sef.setnLoja(rs.getInt("nLoja"));
				sef.setFantasia(rs.getString("fantasia"));
				lojas.add(sef);
			}
			return lojas;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// A null rs or stmt, left by a failed prepare or execute, makes close throw. The
			// exception is caught and only logged, so the second close still runs.
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}

	}

	/**
	 * The map is keyed by nLoja. If two rows share a number, the later row replaces the earlier
	 * one. HashMap keeps no row order.
	 */
	@Override
	public Map<Integer, SefContribuinte> mapeiaLojas() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT cnpj_mf, nLoja, fantasia FROM sefcontribuinte;";

			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();
			Map<Integer, SefContribuinte> lojas = new HashMap<>();

			while (rs.next()) {
				SefContribuinte sef = new SefContribuinte();
				sef.setCnpjMf(rs.getString("cnpj_mf"));
				sef.setnLoja(rs.getInt("nLoja"));
				sef.setFantasia(rs.getString("fantasia"));
				lojas.put(sef.getnLoja(), sef);
			}
			return lojas;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * The numbers are joined by GeneralUtils.separaPorVirgulas and written straight into the IN
	 * list rather than bound as parameters. For example, {1, 3} yields "WHERE nLoja in (1,3);" if
	 * the helper joins with bare commas. The query has no ORDER BY, so rows come back in whatever
	 * order the database returns.
	 */
	@Override
	public List<SefContribuinte> listaComNLojaEntre(int[] nLojas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = new StringBuilder("SELECT cnpj_mf, nLoja, fantasia FROM sefcontribuinte WHERE nLoja in (")
					.append(GeneralUtils.separaPorVirgulas(nLojas)).append(");").toString();
			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();

			List<SefContribuinte> list = new ArrayList<>();
			while (rs.next()) {
				SefContribuinte loja = new SefContribuinte();

				loja.setCnpjMf(rs.getString("cnpj_mf"));
				loja.setnLoja(rs.getInt("nLoja"));
				loja.setFantasia(rs.getString("fantasia"));
				list.add(loja);
			}
			return list;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * Only the first matching row is read. Returns null when no row has that nLoja.
	 */
	@Override
	public SefContribuinte buscaPorNLoja(int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT cnpj_mf, nLoja, fantasia FROM sefcontribuinte WHERE nLoja = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			rs = stmt.executeQuery();

			SefContribuinte sef = null;
			if (rs.next()) {
				sef = new SefContribuinte();
				sef.setCnpjMf(rs.getString("cnpj_mf"));
				sef.setnLoja(rs.getInt("nLoja"));
				sef.setFantasia(rs.getString("fantasia"));
			}
			return sef;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * DISTINCT removes repeated numbers. With no ORDER BY, the list follows the database's row
	 * order.
	 */
	@Override
	public List<Integer> listaNLojasDistintos() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT DISTINCT(nLoja) as nLoja FROM sefcontribuinte;";
			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();

			List<Integer> nLojas = new ArrayList<>();
			while (rs.next()) {
				nLojas.add(rs.getInt("nLoja"));
			}
			return nLojas;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

}
