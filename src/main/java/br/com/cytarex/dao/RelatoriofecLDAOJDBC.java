/*
 * Reads closing-report rows from per-store tables, over a JDBC connection supplied by the caller,
 * and turns them into RelatoriofecL objects, a set of card values or a list of days. In each
 * public query, the store number is bound to the placeholder at the end of the table name, the
 * filter values are bound after it, and each row is handed to preencheRelatorioFec, which copies
 * the columns and rebuilds the timestamp. Date filters are sent as day-only text, while row dates
 * are read back by joining the data and hora columns. Failures are printed and rethrown as
 * DAOException, and each call closes its own result set and statement in a finally block.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.RelatoriofecL;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no state besides the connection, so nothing carries over from one query call to the next.
 */
public class RelatoriofecLDAOJDBC implements RelatoriofecLDAO {
	
	/**
	 * The connection is only borrowed: methods open and close statements on it but never close,
	 * commit or roll it back, so its lifetime belongs to whoever built this object.
	 */
	private Connection conDB;
	
	public RelatoriofecLDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}
	
	/**
	 * Runs one query per store in nLojas and merges the distinct cartao values into one HashSet,
	 * so a value used in several stores appears once. An empty array returns an empty set without
	 * touching the database, and a failure on any store aborts the whole call, dropping the values
	 * already gathered.
	 */
	@Override
	public Set<String> listaFormasDistintas(int[] nLojas) throws DAOException{
		Set<String> formas = new HashSet<String>();
		for(int nLoja: nLojas){
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try{
				// The store number fills the placeholder that ends the table name, so each pass of
				// the loop reads a different store's table.
				String sql = "SELECT DISTINCT(cartao) AS cartao FROM relatoriofecl?;";
				stmt = conDB.prepareStatement(sql);
				stmt.setInt(1, nLoja);
				rs = stmt.executeQuery();
				while(rs.next()){
					formas.add(rs.getString("cartao"));
				}
			}catch(SQLException exception){
				exception.printStackTrace();
				throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
			}finally {
				// Each close has its own try so that a failing close cannot skip the other.
				// Because Exception is caught, the case where rs or stmt is still null after a
				// failed prepare or execute also ends here, with only the printed message.
				try{
					rs.close();
				} catch(Exception exception) {
					System.err.println("Erro no fechamento do ResultSet em "+getClass());
				}
				try{
					stmt.close();
				} catch(Exception exception) {
					System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
				}
			}
		}
		return formas;
	}
	
	/**
	 * Returns the matching row from the given store's table, or null when no row has that nReg. If
	 * several rows match, only the first one the driver returns is used.
	 */
	@Override
	public RelatoriofecL buscaPorNReg(int nReg, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE nReg = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nReg);
			// This formatter gets the combined date-time pattern at once because no date parameter
			// is bound here. It is only used to parse data plus hora in preencheRelatorioFec.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			rs = stmt.executeQuery();
			RelatoriofecL venda = null;
			if(rs.next()) {
				venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
			}
			return venda;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}

	/**
	 * Lists every row of one ECF on one day in the given store, or an empty list when there are
	 * none.
	 */
	@Override
	public List<RelatoriofecL> listaPorDataEcfELoja(Date data, int ecf, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE data = ? AND necf = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			// The Date argument is formatted as day-only text to be compared with the data column,
			// so any time of day it carries is dropped before the query runs.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(data));
			stmt.setInt(3, ecf);
			rs = stmt.executeQuery();
			// The pattern is switched only after every parameter is bound, because
			// preencheRelatorioFec needs the date-time form to parse data and hora, while the
			// bound text had to be day-only.
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}

	/**
	 * Same as listaPorDataEcfELoja without the ECF filter: all rows of the store on one day. No
	 * match gives an empty list, never null.
	 */
	@Override
	public List<RelatoriofecL> listaPorDataELoja(Date data, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE data = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(data));
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}	

	/**
	 * BETWEEN includes both ends, and since both bounds are sent as days, the time parts of
	 * dataInicial and dataFinal play no role. If dataInicial falls after dataFinal, BETWEEN
	 * matches nothing and the list comes back empty.
	 */
	@Override
	public List<RelatoriofecL> listaPorPeriodoEcfELoja(Date dataInicial, Date dataFinal, int ecf, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE data BETWEEN ? AND ? AND nEcf = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setInt(4, ecf);
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}

	/**
	 * Same period filter as listaPorPeriodoELoja, but it keeps only rows whose indCancel equals 0.
	 * Rows with any other value in that column are left out.
	 */
	@Override
	public List<RelatoriofecL> listaNaoCandeladosPorPeriodoELoja(Date dataInicial, Date dataFinal, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE data BETWEEN ? AND ? AND indCancel = 0;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	/**
	 * Returns every row of the store between the two days, both included, with no further filter.
	 * The order of the list is the order in which the database returns the rows, since no ORDER BY
	 * is given.
	 */
	@Override
	public List<RelatoriofecL> listaPorPeriodoELoja(Date dataInicial, Date dataFinal, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE data BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}	

	/**
	 * Placeholders are bound in SQL order (table, coo, necf, ccf), not in the order of the
	 * method's arguments, so the WHERE clause and these setInt calls must be changed together.
	 * Example: nEcf 2, ccf 10, coo 55 binds 55 to position 2, 2 to position 3 and 10 to position
	 * 4.
	 */
	@Override
	public List<RelatoriofecL> listaPorLojaNecfCcfECoo(int nLoja, int nEcf, int ccf, int coo) throws DAOException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE coo = ? AND necf = ? and ccf = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, coo);
			stmt.setInt(3, nEcf);
			stmt.setInt(4, ccf);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	/**
	 * Same lookup as listaPorLojaNecfCcfECoo without ccf, so it returns every row of that ECF
	 * carrying the given coo. Binding again follows the SQL placeholder order, coo before necf.
	 */
	@Override
	public List<RelatoriofecL> listaPorLojaNecfECoo(int nLoja, int nEcf, int coo) throws DAOException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE coo = ? AND necf = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, coo);
			stmt.setInt(3, nEcf);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	/**
	 * Here coo and ECF are bound before the two period bounds, matching their order in the WHERE
	 * clause. Changing the SQL means renumbering these calls.
	 */
	@Override
	public List<RelatoriofecL> listaPorPeriodoLojaNecfECoo(Date dataInicial, Date dataFinal, int nLoja, int nEcf, int coo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE coo = ? AND necf = ? AND data BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, coo);
			stmt.setInt(3, nEcf);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(4, sdf.format(dataInicial));
			stmt.setString(5, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	/**
	 * Same as listaPorPeriodoLojaNecfECoo without the ECF filter, so rows with that coo from every
	 * ECF in the period are returned. coo is position 2 and the period bounds take positions 3 and
	 * 4.
	 */
	@Override
	public List<RelatoriofecL> listaPorPeriodoLojaECoo(Date dataInicial, Date dataFinal, int nLoja, int coo) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE coo = ? AND data BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, coo);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(3, sdf.format(dataInicial));
			stmt.setString(4, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}	

	/**
	 * Returns each distinct data value in the period once, in whatever order the database yields,
	 * since no ORDER BY is given.
	 */
	@Override
	public List<Date> listaDatasComRegistrosEntre(Date dataInicial,Date dataFinal, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT DISTINCT data as data FROM relatoriofecl? WHERE data BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			rs = stmt.executeQuery();
			List<Date> datas = new ArrayList<Date>();
			while(rs.next()){
				// The formatter keeps its day-only pattern in this method, so parse reads the
				// leading yyyy-MM-dd of each value and returns that day at midnight in the JVM's
				// default time zone. Any text after the date is ignored.
				datas.add(sdf.parse(rs.getString("data")));
			}
			return datas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	/**
	 * Filters by period, ECF and operator. The operator name is compared with plain equality, so
	 * it has to match the stored text as the database's collation compares it.
	 */
	@Override
	public List<RelatoriofecL> listaPorPeriodoEcfOperadorELoja(Date dataInicial, Date dataFinal, int ecf, String nomeOperadorCaixa, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE data BETWEEN ? AND ? AND nEcf = ? AND operador = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setInt(4, ecf);
			stmt.setString(5, nomeOperadorCaixa);
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	/**
	 * Same as listaPorPeriodoEcfOperadorELoja without the ECF filter, so one operator's rows from
	 * every ECF of the store in the period are returned.
	 */
	@Override
	public List<RelatoriofecL> listaPorPeriodoOperadorELoja(Date dataInicial, Date dataFinal, String nomeOperadorCaixa, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sql = "SELECT * FROM relatoriofecl? WHERE data BETWEEN ? AND ? AND operador = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));
			stmt.setString(4, nomeOperadorCaixa);
			rs = stmt.executeQuery();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			List<RelatoriofecL> vendas = new ArrayList<RelatoriofecL>();
			while(rs.next()) {
				RelatoriofecL venda = new RelatoriofecL();
				preencheRelatorioFec(venda, rs, sdf, nLoja);
				vendas.add(venda);
			}
			return vendas;
		} catch(SQLException | ParseException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		 finally {
			try{
				rs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em "+getClass());
			}
			try{
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em "+getClass());
			}
		}
	}
	
	/**
	 * Copies one row into venda, reading every column by its label, so a column missing from the
	 * table raises SQLException. Integer columns holding SQL NULL come back as 0 through getInt,
	 * and nLoja is set from the argument rather than from any column.
	 */
	private void preencheRelatorioFec(RelatoriofecL venda, ResultSet rs, SimpleDateFormat sdf, int nLoja) throws SQLException, ParseException {
		venda.setnReg(rs.getInt("nReg"));
		// The data and hora texts are joined with a space and parsed with sdf, which every caller
		// has already set to yyyy-MM-dd HH:mm:ss. A null in either column puts the text "null"
		// into the joined string, so parsing fails with ParseException, which the caller wraps in
		// DAOException.
		venda.setData(sdf.parse(rs.getString("data")+" "+rs.getString("hora")));
		venda.setCartao(rs.getString("cartao"));
		venda.setCcf(rs.getInt("ccf"));
		venda.setCoo(rs.getInt("coo"));
		venda.setIndCancel(rs.getInt("indCancel"));
		venda.setnEcf(rs.getInt("nEcf"));
		venda.setnLoja(nLoja);
		venda.setnMov(rs.getInt("nMov"));
		venda.setnRegPdv(rs.getInt("nRegPdv"));
		venda.setSeqSangria(rs.getInt("seqSangria"));
		venda.setStatusEnviado(rs.getInt("statusEnviado"));
		venda.setNsu(rs.getString("nsu"));
		venda.setOperador(rs.getString("operador"));
		venda.setRecarga(rs.getInt("recarga"));
		venda.setStatusSangria(rs.getInt("statusSangria"));
		venda.setTipo1(rs.getString("tipo1"));
		venda.setTipo2(rs.getString("tipo2"));
		// valor and troco are read as strings and converted by GeneralUtils.badStringToDouble
		// instead of being read with getDouble.
		venda.setValor(GeneralUtils.badStringToDouble(rs.getString("valor")));
		venda.setTroco(GeneralUtils.badStringToDouble(rs.getString("troco")));
	}
}
