/*
 * Reads bank remittance rows (remessabanco) joined to their chart-of-accounts rows (planodecontas)
 * over a JDBC connection supplied by the caller, and returns them as RemessaBanco objects. Both
 * lista overloads filter by a date range, a branch (filial) and the account's tipo. The longer
 * overload also restricts the rows to a set of (planogrupo, planosub) pairs by appending literal
 * conditions to the SQL. Each row becomes an object through criaRemessaBanco, which attaches a
 * PlanoDeContas only when the join matched. SQL and date-parse failures are rethrown as
 * DAOException, and the statement and result set are closed in finally while the connection stays
 * open.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.modelo.RemessaBanco;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RemessaBancoDAOJDBC implements RemessaBancoDAO {

	private Connection conDB;
	/**
	 * Shared select list for both queries: the remittance columns first, then the account columns.
	 */
	private String colunas = "r.nremessa as nremessa, r.data as data, r.historico as historico, r.competenciames as competenciames, r.competenciaano as competenciaano, r.totaldinheiro as totaldinheiro, r.totalcheque as totalcheque, r.filial as filial, p.planogrupo as planogrupo, p.planosub as planosub, p.descricao as descricao, p.tipo as tipo, p.codativo as codativo, p.resultado as resultado";

	public RemessaBancoDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Each entry's key is compared with p.planogrupo and its value with p.planoSub, and the pairs
	 * are ORed inside one outer parenthesis. For example, (1,2),(3,4) appends "((p.planogrupo = 1
	 * AND p.planoSub = 2) OR (p.planogrupo = 3 AND p.planoSub = 4));". An empty array leaves the
	 * WHERE clause ending in "AND ", so the database rejects it and a DAOException is thrown.
	 */
	@Override
	public List<RemessaBanco> lista(Date dataInicial, Date dataFinal, int nLoja, int contabilizado, Map.Entry<Integer, Integer>[] planosGruposESubs) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = new StringBuilder("SELECT ").append(colunas).append(" FROM remessabanco r")
					.append(" LEFT JOIN planodecontas p")
					.append(" ON r.planogrupo = p.planogrupo AND r.planosub = p.planosub")
					.append(" WHERE r.data BETWEEN ? AND ? AND r.filial = ? AND p.tipo = ? AND ").toString();

			int tamanho = planosGruposESubs.length;

			// A single pair needs no outer parenthesis, so it takes the else branch. Two or more
			// pairs go through the loop.
			if (tamanho != 1) {
				for (int i = 0; i < tamanho; i++) {
					Map.Entry<Integer, Integer> entry = planosGruposESubs[i];
					// Checked before i == 0, so the last pair closes both its own parenthesis and
					// the outer group.
					if (i == (tamanho - 1)) {
						sql += "(p.planogrupo = " + entry.getKey() + " AND p.planoSub = " + entry.getValue() + "));";
					} else if (i == 0) {
						// The first pair opens the outer parenthesis that the last pair closes.
						sql += "((p.planogrupo = " + entry.getKey() + " AND p.planoSub = " + entry.getValue() + ") OR ";
					} else {
						sql += "(p.planogrupo = " + entry.getKey() + " AND p.planoSub = " + entry.getValue() + ") OR ";
					}
				}
			} else {
				Map.Entry<Integer, Integer> entry = planosGruposESubs[0];

				sql += "(p.planogrupo = " + entry.getKey() + " AND p.planoSub = " + entry.getValue() + ");";
			}

			stmt = conDB.prepareStatement(sql);

			// Dates are bound as yyyy-MM-dd strings. The same formatter later parses r.data back
			// into a Date for each row.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);
			// The contabilizado argument is compared with p.tipo.
			stmt.setInt(4, contabilizado);

			rs = stmt.executeQuery();
			List<RemessaBanco> list = new ArrayList<>();
			while (rs.next()) {
				RemessaBanco remessaBanco = criaRemessaBanco(rs, sdf);
				list.add(remessaBanco);
			}
			return list;
		} catch (SQLException | ParseException sqlException) {
			sqlException.printStackTrace();
			// A ParseException from reading a row's date is wrapped the same way as an SQL
			// failure.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// If prepareStatement or executeQuery failed, rs or stmt is still null. The resulting
			// exception is caught and only logged, and the second close still runs.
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
	 * Same query and bindings as the other overload, without the account-pair restriction.
	 */
	@Override
	public List<RemessaBanco> lista(Date dataInicial, Date dataFinal, int nLoja, int contabilizado) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = new StringBuilder("SELECT ").append(colunas).append(" FROM remessabanco r")
					.append(" LEFT JOIN planodecontas p")
					.append(" ON r.planogrupo = p.planogrupo AND r.planosub = p.planosub")
					.append(" WHERE r.data BETWEEN ? AND ? AND filial = ? AND p.tipo = ?;").toString();

			stmt = conDB.prepareStatement(sql);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));
			stmt.setInt(3, nLoja);
			stmt.setInt(4, contabilizado);

			rs = stmt.executeQuery();
			List<RemessaBanco> list = new ArrayList<>();
			while (rs.next()) {
				RemessaBanco remessaBanco = criaRemessaBanco(rs, sdf);
				list.add(remessaBanco);
			}
			return list;
		} catch (SQLException | ParseException sqlException) {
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
	 * Maps the current row to a RemessaBanco, reading columns by their table-prefixed labels.
	 */
	private RemessaBanco criaRemessaBanco(ResultSet rs, SimpleDateFormat sdf) throws SQLException, ParseException {
		RemessaBanco remessaBanco = new RemessaBanco();

		remessaBanco.setCompetenciaAno(rs.getInt("r.competenciaano"));
		remessaBanco.setCompetenciaMes(rs.getInt("r.competenciames"));
		remessaBanco.setData(sdf.parse(rs.getString("r.data")));
		remessaBanco.setHistorico(rs.getString("r.historico"));
		remessaBanco.setnRemessa(rs.getInt("r.nremessa"));
		remessaBanco.setTotalCheque(rs.getDouble("r.totalcheque"));
		remessaBanco.setTotalDinheiro(rs.getDouble("r.totaldinheiro"));

		int planoGrupo = rs.getInt("p.planogrupo");
		// wasNull refers to the getInt just before it, so no other column may be read in between.
		// It is true when the left join found no account, and the remittance then gets a null
		// PlanoDeContas.
		if (!rs.wasNull()) {
			PlanoDeContas planoDeContas = new PlanoDeContas();
			// codativo is read as a boolean flag for the account's active state.
			planoDeContas.setAtivo(rs.getBoolean("p.codativo"));
			planoDeContas.setDescricao(rs.getString("p.descricao"));
			planoDeContas.setPlanoGrupo(planoGrupo);
			planoDeContas.setPlanoSub(rs.getInt("p.planoSub"));
			planoDeContas.setResultado(rs.getInt("p.resultado"));
			planoDeContas.setTipo(rs.getInt("p.tipo"));
			remessaBanco.setPlanoDeContas(planoDeContas);
		} else {
			remessaBanco.setPlanoDeContas(null);
		}

		return remessaBanco;
	}
}
