/*
 * Reads ECF rows from the ecfloja table over a connection supplied at construction, either all
 * rows or those for one store. Both methods map each row's columns into an EcfLoja in result
 * order. Any SQLException is wrapped in a DAOException without being printed.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.EcfLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Métodos da interface {@link EcfLojaDAO} implementados para o modelo
 * relacional de banco de dados utilizando JDBC
 */
public class EcfLojaDAOJDBC implements EcfLojaDAO {

	private Connection conDB;

	public EcfLojaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * setInt unboxes nLoja, so a null argument throws NullPointerException before the query runs,
	 * and that exception is not wrapped in DAOException.
	 */
	@Override
	public List<EcfLoja> listaPorLoja(Integer nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM ecfloja WHERE nLoja = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);

			rs = stmt.executeQuery();

			List<EcfLoja> lista = new ArrayList<>();
			// Integer columns read with getInt become 0 when NULL, while string columns stay null.
			while (rs.next()) {
				EcfLoja ecfLoja = new EcfLoja();

				ecfLoja.setnReg(rs.getInt("nReg"));
				ecfLoja.setnLoja(rs.getInt("nLoja"));
				ecfLoja.setEcf(rs.getString("ecf"));
				ecfLoja.setSerie(rs.getString("serie"));
				ecfLoja.setArred(rs.getInt("arred"));
				ecfLoja.setnPdv(rs.getInt("npdv"));
				ecfLoja.setModelo(rs.getString("modelo"));

				lista.add(ecfLoja);
			}

			return lista;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// Close failures are only written to stderr, so they never replace the returned list
			// or the DAOException being thrown.
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}

	/**
	 * Same mapping as listaPorLoja but with no filter; an empty table yields an empty list.
	 */
	@Override
	public List<EcfLoja> lista() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM ecfloja;";
			stmt = conDB.prepareStatement(sql);

			rs = stmt.executeQuery();

			List<EcfLoja> lista = new ArrayList<>();
			while (rs.next()) {
				EcfLoja ecfLoja = new EcfLoja();

				ecfLoja.setnReg(rs.getInt("nReg"));
				ecfLoja.setnLoja(rs.getInt("nLoja"));
				ecfLoja.setEcf(rs.getString("ecf"));
				ecfLoja.setSerie(rs.getString("serie"));
				ecfLoja.setArred(rs.getInt("arred"));
				ecfLoja.setnPdv(rs.getInt("npdv"));
				ecfLoja.setModelo(rs.getString("modelo"));

				lista.add(ecfLoja);
			}

			return lista;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}

}
