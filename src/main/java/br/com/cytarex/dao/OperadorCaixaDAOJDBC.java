/*
 * Lists the distinct operator names found in a store's closing-report table between two dates,
 * using a caller-supplied JDBC connection. The query returns only the name column, so each
 * OperadorCaixa is tagged with the requested store number. SQL failures become DAOException, and
 * both JDBC objects are closed in finally.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.OperadorCaixa;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperadorCaixaDAOJDBC implements OperadorCaixaDAO {

	private Connection conDB;

	public OperadorCaixaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public List<OperadorCaixa> listaPorPeriodoELoja(Date dataInicial, Date dataFinal, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// o número da loja compõe o nome da tabela (relatoriofecl + nLoja)
			String sql = "SELECT DISTINCT(operador) from relatoriofecl? WHERE data between ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Dates are bound as yyyy-MM-dd text, so any time part of the Date objects is dropped
			// and both end days are included.
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			List<OperadorCaixa> operadores = new ArrayList<>();
			while (rs.next()) {
				OperadorCaixa operador = new OperadorCaixa();
				operador.setnLoja(nLoja);
				operador.setNome(rs.getString("operador"));
				operadores.add(operador);
			}
			return operadores;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				// rs is still null here when the prepare or the query failed; the exception that
				// close then throws is caught and only printed.
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

}
