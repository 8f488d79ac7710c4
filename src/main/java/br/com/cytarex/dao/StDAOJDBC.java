/*
 * Loads every row of the st table over a caller-supplied connection into a HashMap keyed by the St
 * column, with each St object holding all six columns read. An SQLException is rethrown as
 * DAOException without being printed first. The statement and result set are closed in finally,
 * and the connection is left open.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class StDAOJDBC implements StDAO {

	private Connection conDB;

	public StDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public HashMap<String, St> mapeiaComSt() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// Columns are then read by name, so the table must provide nReg, St, Descricao, Rel,
			// Valor and Seq.
			String sql = "SELECT * FROM st;";

			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();

			HashMap<String, St> mapSts = new HashMap<>();
			while (rs.next()) {
				St st = new St();

				st.setNreg(rs.getInt("nReg"));
				st.setSt(rs.getString("St"));
				st.setDescricao(rs.getString("Descricao"));
				st.setRel(rs.getString("Rel"));
				st.setValor(rs.getDouble("Valor"));
				st.setSeq(rs.getInt("Seq"));

				// If two rows share an St code, the later row overwrites the earlier one in the
				// map.
				mapSts.put(st.getSt(), st);
			}

			return mapSts;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// If the query failed, rs or stmt is null here. The resulting exception is caught and
			// logged, and the statement close is still attempted.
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
