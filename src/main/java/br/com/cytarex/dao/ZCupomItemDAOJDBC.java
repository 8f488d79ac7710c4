/*
 * Runs reporting queries over the zcupomitens table, which exists once per schema, by merging
 * every schema's rows with UNION ALL into a derived table named cupom and then counting, listing,
 * paging or summing over it. Each public method formats the two dates as year-month-day text,
 * builds one parenthesized subquery per schema name, prepares the SQL on the shared connection,
 * binds the barcode placeholders (once per schema) and any paging values, and reads the result.
 * Shared helpers supply the placeholder list, the repeated binding and the mapping of a row to a
 * ZCupomItem. SQL failures become DAOException; the statement and result set are closed in finally
 * blocks.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each method throws DAOException only for SQLException. Any other runtime exception, such as a
 * NullPointerException from a null schemas array, leaves the method unwrapped. Each call opens and
 * closes its own statement and result set, so no query state is carried between calls.
 */
public class ZCupomItemDAOJDBC implements ZCupomItemDAO {
	/**
	 * Supplied by the caller and never closed here. Every method prepares statements on it, so the
	 * connection must remain open for the life of this object.
	 */
	private Connection conDB;
	
	public ZCupomItemDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Counts item rows whose codigo is any of the given barcodes and whose data falls in the
	 * inclusive date range, summed over all schemas. Each schema's count(*) becomes one row of
	 * cupom, and the outer sum adds them into a single value.
	 */
	@Override
	public int conta(String[] codigosBarras, Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int conta = 0;
	
		try {
			// The pattern keeps only the calendar day, so any time of day in the Date arguments is
			// dropped. BETWEEN compares against these day strings, and both ends are included. A
			// new formatter is made on each call, so no formatter state is shared between calls.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			// tamanho sets how many subqueries are built. It also sets how many times the barcode
			// list is bound later, because each subquery holds its own copy of the placeholders.
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				// Only the last schema's subquery omits the trailing UNION ALL. For schemas {a, b}
				// the text becomes FROM ((… a.zcupomitens …) UNION ALL(… b.zcupomitens …)) AS
				// cupom. With an empty schemas array the parentheses are empty, so at least one
				// schema is needed.
				if(i == tamanho -1) {
					sql += "(SELECT count(*) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo in (" + marcadores(codigosBarras) + "))" ;
				}else {
					sql += "(SELECT count(*) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo in (" + marcadores(codigosBarras)  + ")) UNION ALL";

				}
			}

			// The derived table must carry an alias (cupom) for the outer SELECT to read from it.
			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
			
			// A null or empty barcode list returns 0 without running the query. Because this check
			// comes after the statement is prepared, the finally block still closes stmt. rs is
			// still null here, and the exception from its close is caught and only printed.
			if(codigosBarras == null || codigosBarras.length <= 0) return 0;
			
			// The dates were written into the SQL text as literals, so parameter numbering starts
			// at 1 and counts only the barcode placeholders. For 2 schemas and 3 codes, indices 1
			// to 6 are filled in schema order.
			vinculaCodigos(stmt, codigosBarras, tamanho, 1);
			
			// Prints the statement's toString to standard output on every call, before the query
			// runs.
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			// The outer aggregate yields one row. When no rows match in any schema, the sum is SQL
			// NULL, and getInt returns 0 for it.
			while (rs.next()) {
				conta += rs.getInt("soma");
			}

		} catch (SQLException sqlException) {
			// Prints the stack trace, then wraps it as text in a DAOException with a fixed message
			// at TIPO_LOG.ERRO level. Callers see only DAOException, not SQLException.
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// Closes the result set before the statement. Each close has its own try, so a failure
			// on the first still lets the second run. Failures are only reported on standard
			// error.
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
	
		return conta;
	}

	/**
	 * Single-barcode form of the count. Each schema's subquery compares codigo with one
	 * placeholder instead of an IN list.
	 */
	@Override
	public int conta(String codigoBarras, Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int conta = 0;
	
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho - 1) {
					// Each subquery holds exactly one ?, so the statement has tamanho parameters
					// in total.
					sql += "(SELECT count(*) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString      
						+ "' AND codigo = ?)";
				}else {
					sql += "(SELECT count(*) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo = ?) UNION ALL";
				}
			}
			sql += ") AS cupom;";	
		
			stmt = this.conDB.prepareStatement(sql);
			
			// Binds the same barcode at every position 1..tamanho. With 3 schemas, positions 1, 2
			// and 3 all receive codigoBarras.
			for(int i = 0; i < tamanho; i++) {
				stmt.setString(i +1, codigoBarras);
			}			
			
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getInt("soma");
			}

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Counts every item row in the date range across all schemas, with no barcode filter. The SQL
	 * has no placeholders at all.
	 */
	@Override
	public int conta(Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int conta = 0;
	
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT count(*) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT count(*) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom;";		
			// Nothing is bound, because the only variable parts (schema names and dates) are
			// already in the SQL text.
			stmt = this.conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getInt("soma");
			}

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Returns every column of every item row whose codigo is in the given list and whose date is
	 * in range, taken from all schemas in union order. UNION ALL keeps duplicates. It also needs
	 * each schema's zcupomitens to have the same number of columns for SELECT * to combine.
	 */
	@Override
	public List<ZCupomItem> lista(String[] codigosBarras, Date dataInicial, Date dataFinal, String[] schemas)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ZCupomItem> itens = null;
	
		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			// cupom.* passes through the full column set that preencheZCupomItem reads by name.
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo in (" + marcadores(codigosBarras) + "))" ;
				}else {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo in (" + marcadores(codigosBarras)  + ")) UNION ALL";

				}
			}

			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
			// Unlike the array form of conta, there is no early return for a null or empty list.
			// With a null list vinculaCodigos binds nothing, and marcadores produced an empty IN
			// list.
			vinculaCodigos(stmt, codigosBarras, tamanho, 1);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			// The list is created only after the query has run. Any path that reaches the return
			// has passed this line, so the result is never null, and it is empty when no rows
			// match.
			itens = new ArrayList<ZCupomItem>();
			while (rs.next()) {
				// Each row is mapped by column label, so the mapping depends on the zcupomitens
				// column names, not their positions.
				ZCupomItem z = preencheZCupomItem(rs);
						
				itens.add(z);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return itens;
	}

	/**
	 * Same listing as the array version, but filtered on a single barcode with one placeholder per
	 * schema subquery.
	 */
	@Override
	public List<ZCupomItem> lista(String codigoBarra, Date dataInicial, Date dataFinal, String[] schemas)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ZCupomItem> itens = null;
	
		try {			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho - 1) {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString      
						+ "' AND codigo = ?)";
				}else {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo = ?) UNION ALL";
				}
			}
			sql += ") AS cupom;";	
		
			stmt = this.conDB.prepareStatement(sql);
			
			for(int i = 0; i < tamanho; i++) {
				// Position i+1 corresponds to the subquery for schemas[i], and each one receives
				// the same barcode.
				stmt.setString(i +1, codigoBarra);
			}	
			
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			itens = new ArrayList<ZCupomItem>();
			while (rs.next()) {
				ZCupomItem z = preencheZCupomItem(rs);
						
				itens.add(z);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return itens;
	}

	/**
	 * Lists all item rows in the date range from every schema, with no barcode filter and no
	 * parameters.
	 */
	@Override
	public List<ZCupomItem> lista(Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ZCupomItem> itens = null;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			itens = new ArrayList<ZCupomItem>();
			while (rs.next()) {
				ZCupomItem z = preencheZCupomItem(rs);
						
				itens.add(z);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return itens;	}

	/**
	 * Paged listing by barcode list. MySQL-style LIMIT offset, count is applied to the merged
	 * union, so skip counts rows across all schemas together, not per schema.
	 */
	@Override
	public List<ZCupomItem> listaComPaginacao(String[] codigosBarras, Date dataInicial, Date dataFinal, int skip,
			int limit, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ZCupomItem> itens = null;
	
		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo in (" + marcadores(codigosBarras) + "))" ;
				}else {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo in (" + marcadores(codigosBarras)  + ")) UNION ALL";

				}
			}

			// No ORDER BY is added, so which rows land on a given page follows the order in which
			// the database returns the union.
			sql += ") AS cupom limit ?, ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			// vinculaCodigos returns the next free index, and skip and limit go right after the
			// codes. For 2 schemas and 3 codes, codes fill 1 to 6, skip is 7 and limit is 8.
			int indice = vinculaCodigos(stmt, codigosBarras, tamanho, 1);
			stmt.setInt(indice, skip);
			stmt.setInt(indice + 1, limit);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			itens = new ArrayList<ZCupomItem>();
			while (rs.next()) {
				ZCupomItem z = preencheZCupomItem(rs);
						
				itens.add(z);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return itens;
	}

	/**
	 * Paged listing for one barcode. The offset and row count apply to the merged rows of every
	 * schema.
	 */
	@Override
	public List<ZCupomItem> listaComPaginacao(String codigoBarras, Date dataInicial, Date dataFinal, int skip, int limit,
			String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ZCupomItem> itens = null;
	
		try {		
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho - 1) {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString      
						+ "' AND codigo = ?)";
				}else {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo = ?) UNION ALL";
				}
			}
			sql += ") AS cupom limit ?, ?;";
		
			stmt = this.conDB.prepareStatement(sql);
			
			for(int i = 0; i < tamanho; i++) {
				stmt.setString(i +1, codigoBarras);
			}
			
			// There is one barcode placeholder per schema, so the paging values follow at
			// tamanho+1 and tamanho+2. With 3 schemas, skip is 4 and limit is 5.
			stmt.setInt(tamanho + 1, skip);
			stmt.setInt(tamanho + 2, limit);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			itens = new ArrayList<ZCupomItem>();
			while (rs.next()) {
				ZCupomItem z = preencheZCupomItem(rs);
						
				itens.add(z);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return itens;
	}

	/**
	 * Paged listing of every item in the date range across all schemas.
	 */
	@Override
	public List<ZCupomItem> listaComPaginacao(Date dataInicial, Date dataFinal, int skip, int limit, String[] schemas)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ZCupomItem> itens = null;
	
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT * FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom limit ?, ?;";		
			stmt = this.conDB.prepareStatement(sql);
			
			// The dates are literals, so the LIMIT pair holds the only two placeholders, at
			// positions 1 and 2.
			stmt.setInt(1, skip);
			stmt.setInt(2, limit);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			itens = new ArrayList<ZCupomItem>();
			while (rs.next()) {
				ZCupomItem z = preencheZCupomItem(rs);
						
				itens.add(z);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return itens;
	}
	
	/**
	 * Sums valortotal of cancelled rows (indCancel = 'S') for one barcode in the date range across
	 * all schemas. The result is a double.
	 */
	@Override
	public double somaTotalCancelamentos(String codigoBarra, Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho - 1) {
					// valortotal is stored as text in a comma-decimal layout. The inner replace
					// removes the dot group separators and the outer one turns the comma into a
					// decimal point. For example, 1.234,56 becomes 1234,56, then 1234.56, then the
					// decimal(12,2) value 1234.56.
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'S' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString      
						+ "' AND codigo = ?)";
				}else {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'S' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo = ?) UNION ALL";
				}
			}
			sql += ") AS cupom;";	
		
			stmt = this.conDB.prepareStatement(sql);
			
			// Every schema subquery repeats codigo = ?, so every position from 1 to tamanho gets
			// the same barcode.
			for(int i = 0; i < tamanho; i++) {
				stmt.setString(i +1, codigoBarra);
			}	
			
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				// A schema with no cancelled rows contributes NULL, which SUM ignores. When every
				// schema is empty the total is NULL, and getDouble returns 0.
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Sums the converted valortotal of cancelled rows whose codigo is in the list. The barcode
	 * placeholders are repeated once per schema and bound by vinculaCodigos.
	 */
	@Override
	public double somaTotalCancelamentos(String[] codigosBarras, Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0.0;
	
		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'S' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo in (" + marcadores(codigosBarras) + "))" ;
				}else {
					// The IN list is produced separately for each subquery. Its placeholder count
					// always equals the list length, so the binding loop can walk the codes once
					// per schema.
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i]  + ".zcupomitens" 
						+ " WHERE indCancel = 'S' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo in (" + marcadores(codigosBarras)  + ")) UNION ALL";

				}
			}

			sql += ") AS cupom;";
			
			stmt = this.conDB.prepareStatement(sql);
			vinculaCodigos(stmt, codigosBarras, tamanho, 1);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Sums the converted valortotal of every cancelled row in the date range across all schemas,
	 * with no barcode filter.
	 */
	@Override
	public double somaTotalCancelamentos(Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'S' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'S' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");
			}

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Computes a tax total per row in Java instead of in SQL. For each non-cancelled row of the
	 * barcode, the trimmed alq code and mapSt go to GeneralUtils.getPorcentagemAliquota, and its
	 * result is applied to that row's value.
	 */
	@Override
	public double somaTotalIcmsLiquido(String codigoBarra, Date dataInicial, Date dataFinal, String[] schemas, Map<String, St> mapSt) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double totalIcms = 0;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					// Only alq and the converted valorTotal are selected. Rows are read one at a
					// time because the percentage depends on each row's alq code.
					sql += "(SELECT alq, cast(replace(replace(valorTotal , '.', ''), ',', '.') as decimal(12, 2)) as valorTotal FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo = ?)" ;
				}else {
					sql += "(SELECT alq, cast(replace(replace(valorTotal , '.', ''), ',', '.') as decimal(12, 2)) as valorTotal FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo = ?) UNION ALL";
				}
			}
			sql += ") AS cupom;";
			
			stmt = this.conDB.prepareStatement(sql);
		
			for(int i = 0; i < tamanho; i++) {
				// Binds the single barcode once per schema subquery, at positions 1 through
				// tamanho.
				stmt.setString(i +1, codigoBarra);
			}	

			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				// alq is trimmed before the lookup, so padded codes in the table still match the
				// map keys that getPorcentagemAliquota uses.
				double porcAlq = GeneralUtils.getPorcentagemAliquota(rs.getString("alq").trim(), mapSt);		
				double valorTotal = rs.getDouble("valorTotal");
				// The total is the sum of GeneralUtils.calculaValorDaPorcentagem over every
				// returned row. A range with no rows yields 0.
				totalIcms += GeneralUtils.calculaValorDaPorcentagem(valorTotal, porcAlq);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return totalIcms;
	}

	/**
	 * Same per-row tax total as the single-barcode form, over non-cancelled rows whose codigo is
	 * in the list.
	 */
	@Override
	public double somaTotalIcmsLiquido(String[] codigosBarras, Date dataInicial, Date dataFinal, String[] schemas, Map<String, St> mapSt) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double totalIcms = 0;
	
		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT alq, cast(replace(replace(valorTotal , '.', ''), ',', '.') as decimal(12, 2)) as valorTotal FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo in (" + marcadores(codigosBarras) + "))" ;
				}else {
					sql += "(SELECT alq, cast(replace(replace(valorTotal , '.', ''), ',', '.') as decimal(12, 2)) as valorTotal FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo in (" + marcadores(codigosBarras)  + ")) UNION ALL";

				}
			}

			sql += ") AS cupom;";
			
			stmt = this.conDB.prepareStatement(sql);
			vinculaCodigos(stmt, codigosBarras, tamanho, 1);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				// Each union row carries its own alq, so rows from different schemas and barcodes
				// can use different percentages from mapSt.
				double porcAlq = GeneralUtils.getPorcentagemAliquota(rs.getString("alq").trim(), mapSt);		
				double valorTotal = rs.getDouble("valorTotal");
				totalIcms += GeneralUtils.calculaValorDaPorcentagem(valorTotal, porcAlq);
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return totalIcms;
	}

	/**
	 * Per-row tax total over every non-cancelled row in the date range across all schemas, with no
	 * barcode filter and no parameters.
	 */
	@Override
	public double somaTotalIcmsLiquido(Date dataInicial, Date dataFinal, String[] schemas, Map<String, St> mapSt) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double totalIcms = 0;
	
		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT cupom.* FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT alq, cast(replace(replace(valorTotal , '.', ''), ',', '.') as decimal(12, 2)) as valorTotal FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT alq, cast(replace(replace(valorTotal , '.', ''), ',', '.') as decimal(12, 2)) as valorTotal FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				// Rows are read in whatever order the union returns them. Addition order does not
				// change which rows are included in the total.
				double porcAlq = GeneralUtils.getPorcentagemAliquota(rs.getString("alq").trim(), mapSt);		
				double valorTotal = rs.getDouble("valorTotal");
				totalIcms += GeneralUtils.calculaValorDaPorcentagem(valorTotal, porcAlq);
			}
			
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return totalIcms;
	}

	/**
	 * Sums quantity over non-cancelled rows (indCancel = 'N') whose codigo is in the list, across
	 * all schemas.
	 */
	@Override
	public double somaQtdTotalVendidoLiquido(String[] codigosBarras, Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					// qtd goes through the same comma-to-dot conversion as the money columns.
					// Because of the cast to decimal(12,2), the sum works with two decimal places.
					// For example, 2,5 becomes 2.5 and 1.000 becomes 1000.
					sql += "(SELECT sum(cast(replace(replace(qtd , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i]  + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo in (" + marcadores(codigosBarras) + "))" ;
				}else {
					sql += "(SELECT sum(cast(replace(replace(qtd , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo in (" + marcadores(codigosBarras) + ")) UNION ALL";
				}
			}
			sql += ") AS cupom;";
			
			stmt = this.conDB.prepareStatement(sql);
			// Binds the code list tamanho times in schema order, matching the order in which the
			// IN lists appear in the text.
			vinculaCodigos(stmt, codigosBarras, tamanho, 1);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Single-barcode form of the quantity sum over non-cancelled rows.
	 */
	@Override
	public double somaQtdTotalVendidoLiquido(String codigoBarra, Date dataInicial, Date dataFinal, String[] schemas)	throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT sum(cast(replace(replace(qtd , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "' AND codigo = ?)" ;
				}else {
					sql += "(SELECT sum(cast(replace(replace(qtd , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo = ?) UNION ALL";
				}
			}
			sql += ") AS cupom;";	
		
			stmt = this.conDB.prepareStatement(sql);
			
			// Positions 1..tamanho all receive codigoBarra, one per schema subquery.
			for(int i = 0; i < tamanho; i++) {
				stmt.setString(i +1, codigoBarra);
			}
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Gross sales value for a barcode list. It sums the converted valortotal of matching rows
	 * whatever their indCancel value, so cancelled items are included.
	 */
	@Override
	public double somaTotalVendidoBruto(String[] codigosBarras, Date dataInicial, Date dataFinal,  String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0.0;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					// Unlike the cancellation and net sums, the WHERE clause has no indCancel
					// condition.
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString
						+ "' AND codigo in (" + marcadores(codigosBarras) + "))" ;
				}else {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString  + "' AND '" + dataFinalString
						+ "' AND codigo in (" + marcadores(codigosBarras) + ")) UNION ALL";
					
				}
			}
			sql += ") AS cupom;";	
		
			stmt = this.conDB.prepareStatement(sql);
			vinculaCodigos(stmt, codigosBarras, tamanho, 1);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Sums custo of non-cancelled rows in the date range across all schemas.
	 */
	@Override
	public double somaCustoTotal(Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					// custo is summed directly, without the replace/cast conversion used for
					// valortotal and qtd, so the column is read as it is stored.
					sql += "(SELECT sum(custo) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT sum(custo) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
		     System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Net sales value over all barcodes: the converted valortotal of non-cancelled rows in the
	 * date range, summed across schemas.
	 */
	@Override
	public double somaTotalVendidoLiquido(Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					// Subtracting the cancellation total (indCancel 'S') from the gross total (no
					// filter) gives this same figure, as long as indCancel holds only 'S' or 'N'.
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i]  + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE indCancel = 'N' AND data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Gross sales value for one barcode, including cancelled rows, summed across all schemas.
	 */
	@Override
	public double somaTotalVendidoBruto(String codigoBarra, Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";
				
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho - 1) {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] +  ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString      
						+ "' AND codigo = ?)";
				}else {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i] + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString 
						+ "' AND codigo = ?) UNION ALL";
				}
			}
			sql += ") AS cupom;";	
		
			stmt = this.conDB.prepareStatement(sql);
			
			// The barcode is bound once per schema, at the same positions where the codigo = ?
			// placeholders appear in the SQL text.
			for(int i = 0; i < tamanho; i++) {
				stmt.setString(i +1, codigoBarra);
			}
			
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");			
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}
	
	/**
	 * Gross sales value of every row in the date range across all schemas, including cancelled
	 * rows, with no parameters.
	 */
	@Override
	public double somaTotalVendidoBruto(Date dataInicial, Date dataFinal, String[] schemas) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double conta = 0;
	
		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dataInicialString = sdf.format(dataInicial);
			String dataFinalString = sdf.format(dataFinal);
			
			String sql = "SELECT sum(cupom.soma) AS soma FROM (";	
			int tamanho = schemas.length;
				
			for(int i = 0; i < tamanho; i++) {
				if(i == tamanho -1) {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i]  + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString     
						+ "')" ;
				}else {
					sql += "(SELECT sum(cast(replace(replace(valortotal , '.', ''), ',', '.') as decimal(12, 2))) AS soma FROM " + schemas[i]  + ".zcupomitens" 
						+ " WHERE data BETWEEN '" + dataInicialString + "' AND '" + dataFinalString
						+ "') UNION ALL";
				}
			}
			sql += ") AS cupom;";		
			stmt = this.conDB.prepareStatement(sql);
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				conta += rs.getDouble("soma");		
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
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
	
		return conta;
	}

	/**
	 * Builds one ZCupomItem from the current row of a cupom.* result. It expects every zcupomitens
	 * column read here to be present; JDBC matches the labels without regard to case.
	 */
	private ZCupomItem preencheZCupomItem(ResultSet rs) throws SQLException {		
		ZCupomItem z = new ZCupomItem();
		
		z.setnReg(rs.getInt("nReg"));
		z.setNecf(rs.getInt("nECF"));
		z.setCcf(rs.getInt("CCF"));
		z.setCoo(rs.getInt("COO"));
		z.setNitem(rs.getInt("nItem"));
		z.setCodigoBarra(rs.getString("Codigo"));
		z.setDescricao(rs.getString("Descricao"));
		// Qtd, valorUnitario and ValorTotal are read as text and converted by
		// GeneralUtils.badStringToDouble. The SQL-side replace/cast conversion is not applied on
		// this path.
		z.setQtd(GeneralUtils.badStringToDouble(rs.getString("Qtd")));
		z.setUnidade(rs.getString("Unidade"));
		z.setValorUnitario(GeneralUtils.badStringToDouble(rs.getString("valorUnitario")));
		z.setValorTotal(GeneralUtils.badStringToDouble(rs.getString("ValorTotal")));
		// Alq is trimmed, matching the trimming used before the tax-percentage lookup.
		z.setAlq(rs.getString("Alq").trim());
		z.setIndCancel(rs.getString("IndCancel"));
		// getDate keeps only the date part. The time of day comes from the separate hora text
		// column.
		z.setData(rs.getDate("data"));
		z.setHora(rs.getString("hora"));
		z.setCodSetor(rs.getInt("CodSetor"));
		z.setCodSubSetor(rs.getInt("CodSubSetor"));
		z.setCusto(rs.getDouble("custo"));
		z.setTotalDesconto(rs.getDouble("totalDesconto"));
		// The descontoDentro column feeds the setDescontoCentral property.
		z.setDescontoCentral(rs.getBoolean("descontoDentro")); 
		
		return z;
	}

	/**
	 * Builds the comma-separated placeholder list for an IN clause, one ? per code. For 3 codes
	 * the result is ?, ?, ? and for a null or empty array it is an empty string.
	 */
	private static String marcadores(String[] codigos) {
		int quantidade = codigos == null ? 0 : codigos.length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < quantidade; i++) {
			if (i > 0) sb.append(", ");
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Binds the code list repeticoes times, starting at indice, with codes in array order inside
	 * each repetition. This matches one IN list per schema subquery. It returns the next unused
	 * index: 2 repetitions of 3 codes from index 1 fill 1 to 6 and return 7. A null list binds
	 * nothing and returns indice unchanged.
	 */
	private static int vinculaCodigos(PreparedStatement stmt, String[] codigos, int repeticoes, int indice) throws SQLException {
		if (codigos == null) return indice;
		for (int r = 0; r < repeticoes; r++) {
			for (String codigo : codigos) {
				stmt.setString(indice++, codigo);
			}
		}
		return indice;
	}

}
