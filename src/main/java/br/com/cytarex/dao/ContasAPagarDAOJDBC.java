/*
 * Reads accounts-payable rows from the contasapagar table over the JDBC connection given at
 * construction and turns each row into a ContasAPagar. Every public listing follows the same
 * steps: build a per-call date format, prepare a fixed SQL string, bind the filial and period
 * values, collect rows through criaContaAPagar, and close the result set and statement in finally.
 * Three listings join planodecontas to keep a single TIPO_PLANO_DE_CONTAS kind, while the rest
 * read the table alone. SQL and date-parsing failures leave as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ContasAPagar;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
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

public class ContasAPagarDAOJDBC implements ContasAPagarDAO {

	/**
	 * Shared by every listing and never closed in this class, so it must stay open for as long as
	 * this DAO is in use.
	 */
	private Connection conDB;
	
	public ContasAPagarDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}
	
	@Override
	public List<ContasAPagar> listaNaoContabilizadosPorFilialMesEAnoVencimento(Integer nLoja, Integer mes, Integer ano) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// A new SimpleDateFormat is made on each call because that class is not thread-safe;
			// it parses the row dates in criaContaAPagar and, in the range queries, formats the
			// bounds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Because p.tipo is tested in WHERE, an account with no planodecontas row for its
			// planogrupo and planosub gets a NULL tipo and is dropped, so only matched accounts
			// return; if several plan rows match the same pair, the account comes back once per
			// matching row.
			String sql = "SELECT c.* FROM contasapagar c "
					+ "LEFT JOIN planodecontas p ON c.planogrupo = p.planogrupo AND c.planosub = p.planosub "
					+ "WHERE YEAR(datavencto) = ? AND MONTH(datavencto) = ? AND Filial = ? AND p.tipo = ?;";
			stmt = conDB.prepareStatement(sql);
			// Binding follows the placeholder order, year first and then month, not the method's
			// parameter order; a call with mes 7 puts 7 at index 2.
			stmt.setInt(1, ano);
			stmt.setInt(2, mes);
			stmt.setInt(3, nLoja);
			// Index 4 takes the numeric code of NAO_CONTABILIZADOS, which is compared with
			// planodecontas.tipo.
			stmt.setInt(4, TIPO_PLANO_DE_CONTAS.NAO_CONTABILIZADOS.getValue());
			System.out.println(stmt.toString());
			
			rs = stmt.executeQuery();
			// A query that matches nothing yields an empty list, not null.
			List<ContasAPagar> contas = new ArrayList<>();
			while(rs.next()) {
				contas.add(criaContaAPagar(rs, sdf));
			}
			return contas;
		} catch(SQLException | ParseException exception) {
			// Both failure kinds become a DAOException that carries the full stack trace as text;
			// one row that fails to parse aborts the whole listing, so no partial list is
			// returned.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			// If prepareStatement or executeQuery threw, rs (and possibly stmt) is still null;
			// close then throws, the catch prints a line, and the exception already leaving the
			// method is not replaced.
			try { rs.close(); } catch(Exception e) { System.err.println("Erro no fechamento do ResultSet em " + getClass()); };
			try { stmt.close(); } catch(Exception e) { System.err.println("Erro no fechamento do PreparedStatement em " + getClass()); };
		}
	}
	
	@Override
	public List<ContasAPagar> listaContabilizadosPorFilialMesEAnoVencimento(Integer nLoja, Integer mes, Integer ano) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String sql = "SELECT c.* FROM contasapagar c "
					+ "LEFT JOIN planodecontas p ON c.planogrupo = p.planogrupo AND c.planosub = p.planosub "
					+ "WHERE YEAR(datavencto) = ? AND MONTH(datavencto) = ? AND Filial = ? AND p.tipo = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, ano);
			stmt.setInt(2, mes);
			stmt.setInt(3, nLoja);
			// Same query as the non-accounted listing; only the tipo code at index 4 differs, here
			// CONTABILIZADOS.
			stmt.setInt(4, TIPO_PLANO_DE_CONTAS.CONTABILIZADOS.getValue());
			
			rs = stmt.executeQuery();
			List<ContasAPagar> contas = new ArrayList<>();
			while(rs.next()) {
				contas.add(criaContaAPagar(rs, sdf));
			}
			return contas;
		} catch(SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try { rs.close(); } catch(Exception e) { System.err.println("Erro no fechamento do ResultSet em " + getClass()); };
			try { stmt.close(); } catch(Exception e) { System.err.println("Erro no fechamento do PreparedStatement em " + getClass()); };
		}
	}
	
	@Override
	public List<ContasAPagar> listaPorFilialMesEAnoVencimento(Integer nLoja, Integer mes, Integer ano) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// With no join, rows come back whatever their plan type, including accounts that have
			// no plan entry at all.
			String sql = "SELECT *  FROM contasapagar WHERE YEAR(datavencto) = ? AND MONTH(datavencto) = ? AND Filial = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, ano);
			stmt.setInt(2, mes);
			stmt.setInt(3, nLoja);
			
			rs = stmt.executeQuery();
			List<ContasAPagar> contas = new ArrayList<>();
			while(rs.next()) {
				contas.add(criaContaAPagar(rs, sdf));
			}
			return contas;
		} catch(SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try { rs.close(); } catch(Exception e) { System.err.println("Erro no fechamento do ResultSet em " + getClass()); };
			try { stmt.close(); } catch(Exception e) { System.err.println("Erro no fechamento do PreparedStatement em " + getClass()); };
		}
	}

	@Override
	public List<ContasAPagar> listaContabilizadosPorFilialCompMesECompAno(Integer nLoja, Integer competenciaMes, Integer competenciaAno) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Filters on the stored CompetenciaAno and CompetenciaMes columns instead of the due
			// date; the c. prefixes keep the column names unambiguous now that planodecontas is
			// joined in.
			String sql = "SELECT c.* FROM contasapagar c "
					+ "LEFT JOIN planodecontas p ON c.planogrupo = p.planogrupo AND c.planosub = p.planosub "
					+ "WHERE c.CompetenciaAno = ? AND c.CompetenciaMes = ? AND c.Filial = ? AND p.tipo = ?;";
			stmt = conDB.prepareStatement(sql);
			// Year binds first here too, matching the placeholder order rather than the parameter
			// order.
			stmt.setInt(1, competenciaAno);
			stmt.setInt(2, competenciaMes);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, TIPO_PLANO_DE_CONTAS.CONTABILIZADOS.getValue());
			
			rs = stmt.executeQuery();
			List<ContasAPagar> contas = new ArrayList<>();
			while(rs.next()) {
				contas.add(criaContaAPagar(rs, sdf));
			}
			return contas;
		} catch(SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try { rs.close(); } catch(Exception e) { System.err.println("Erro no fechamento do ResultSet em " + getClass()); };
			try { stmt.close(); } catch(Exception e) { System.err.println("Erro no fechamento do PreparedStatement em " + getClass()); };
		}
	
	}
	
	@Override
	public List<ContasAPagar> listaPorFilialCompMesECompAno(Integer nLoja, Integer competenciaMes, Integer competenciaAno) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String sql = "SELECT *  FROM contasapagar WHERE CompetenciaAno = ? AND CompetenciaMes = ? AND Filial = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, competenciaAno);
			stmt.setInt(2, competenciaMes);
			stmt.setInt(3, nLoja);
			
			rs = stmt.executeQuery();
			List<ContasAPagar> contas = new ArrayList<>();
			while(rs.next()) {
				contas.add(criaContaAPagar(rs, sdf));
			}
			return contas;
		} catch(SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try { rs.close(); } catch(Exception e) { System.err.println("Erro no fechamento do ResultSet em " + getClass()); };
			try { stmt.close(); } catch(Exception e) { System.err.println("Erro no fechamento do PreparedStatement em " + getClass()); };
		}
	}

	@Override
	public List<ContasAPagar> listaPorFilialComDataLanctoEntre(Integer nLoja, Date dataInicial, Date dataFinal) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// BETWEEN includes both ends, and the bounds pass through sdf, so any time of day in
			// dataInicial or dataFinal is dropped and only the calendar day counts.
			String sql = "SELECT * FROM contasapagar WHERE filial = ? AND datalancamento BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			
			rs = stmt.executeQuery();
			List<ContasAPagar> contas = new ArrayList<>();
			while(rs.next()) {
				contas.add(criaContaAPagar(rs, sdf));
			}
			return contas;
		} catch(SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try { rs.close(); } catch(Exception e) { System.err.println("Erro no fechamento do ResultSet em " + getClass()); };
			try { stmt.close(); } catch(Exception e) { System.err.println("Erro no fechamento do PreparedStatement em " + getClass()); };
		}
	}

	@Override
	public List<ContasAPagar> listaPorFilialComDataVenctEntre(Integer nLoja, Date dataInicial, Date dataFinal) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Same range logic as the launch-date listing, applied to datavencto.
			String sql = "SELECT * FROM contasapagar WHERE filial = ? AND datavencto BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			
			rs = stmt.executeQuery();
			List<ContasAPagar> contas = new ArrayList<>();
			while(rs.next()) {
				contas.add(criaContaAPagar(rs, sdf));
			}
			return contas;
		} catch(SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try { rs.close(); } catch(Exception e) { System.err.println("Erro no fechamento do ResultSet em " + getClass()); };
			try { stmt.close(); } catch(Exception e) { System.err.println("Erro no fechamento do PreparedStatement em " + getClass()); };
		}
	}
	
	/**
	 * Maps the current row without moving the cursor. Numeric columns that are SQL NULL read as 0
	 * or 0.0 under JDBC, so a missing valor looks like zero. Both dates are read as text and
	 * parsed with sdf; DateFormat.parse reads only the leading yyyy-MM-dd part, so a trailing time
	 * portion is ignored, while text that does not start with that pattern throws ParseException.
	 */
	private ContasAPagar criaContaAPagar(ResultSet rs, SimpleDateFormat sdf) throws SQLException , ParseException {
		ContasAPagar conta = new ContasAPagar();
		conta.setnReg(rs.getInt("nReg"));
		conta.setCodFornec(rs.getInt("codFornec"));
		conta.setCompetenciaAno(rs.getInt("competenciaAno"));
		conta.setCompetenciaMes(rs.getInt("competenciaMes"));
		conta.setDataLancamento(sdf.parse(rs.getString("dataLancamento")));
		conta.setDataVencimento(sdf.parse(rs.getString("dataVencto")));
		conta.setnDoc(rs.getString("nDoc"));
		conta.setMarca(rs.getInt("marca"));
		conta.setPlanoGrupo(rs.getInt("planoGrupo"));
		conta.setPlanoSub(rs.getInt("planoSub"));
		conta.setFilial(rs.getInt("filial"));
		conta.setValor(rs.getDouble("valor"));
		conta.setHistorico(rs.getString("historico"));
		conta.setAcrescimo(rs.getDouble("acrescimo"));
		conta.setDesconto(rs.getDouble("desconto"));
		
		return conta;
	}
}
