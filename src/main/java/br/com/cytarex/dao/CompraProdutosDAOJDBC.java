/*
 * Reads and updates rows of the compraprodutos table through a JDBC Connection handed in by the
 * caller, which this class uses but never closes. Each public method prepares one statement, binds
 * its parameters, and wraps any SQLException or ParseException in a DAOException. Query methods
 * turn rows into CompraProdutos objects through the shared private mapper preencheCompraProdutos,
 * which reads dates in yyyy-MM-dd form. Every method except buscaCustoUltCompra prints its
 * statement to standard output, and statements and result sets are closed in finally blocks that
 * only print close failures.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CompraProdutos;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompraProdutosDAOJDBC implements CompraProdutosDAO {

	/**
	 * Caller-owned connection shared by every method; its transaction and lifetime are left to the
	 * caller.
	 */
	private Connection conDB;

	/**
	 * Used only by buscaUltimaBonificacao to turn a LocalDate into yyyy-MM-dd text for binding.
	 */
	private DateTimeFormatter formatter;
	/**
	 * Shared instance that only buscaUltimaBonificacao passes to the mapper; the other query
	 * methods build their own local SimpleDateFormat.
	 */
	private SimpleDateFormat sdf;

	
	public CompraProdutosDAOJDBC(Connection conDB) {
		formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		this.conDB = conDB;
	}

	
	/**
	 * Returns one CompraProdutos per item row whose note number is in nNotas and whose store is
	 * nLoja. The rows come in no guaranteed order because the query has no ORDER BY.
	 */
	@Override
	public List<CompraProdutos> listaPorNotasELoja(int[] nNotas, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// An empty array would produce "IN ()", which is not valid SQL, so an empty list is
			// returned without querying.
			if (nNotas.length == 0)
				return new ArrayList<CompraProdutos>();
			
			// The note numbers are written into the SQL text by GeneralUtils.separaPorVirgulas,
			// and only the store number is bound, so the single placeholder is index 1.
			String sql = new StringBuilder("SELECT * FROM compraprodutos cp ")
					.append("WHERE nnota IN (").append(GeneralUtils.separaPorVirgulas(nNotas)).append(") AND cp.nloja = ?;").toString();
			
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    	
	    	System.out.println(stmt.toString());
	    	rs = stmt.executeQuery();
			List<CompraProdutos> produtos = new ArrayList<CompraProdutos>();

	    	// One row whose dataEntrada cannot be parsed aborts the whole call with a DAOException
	    	// rather than skipping that row.
	    	while (rs.next())
	    		produtos.add(preencheCompraProdutos(rs, sdf));   		

	    	return produtos;
		}
		catch(SQLException | ParseException exception) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
		}
		finally {
			// Runs on every exit, including the early return for an empty array; any close error
			// is printed and never rethrown.
			try {
				rs.close();
			}
			catch(Exception exception) { System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			
			try {
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}
	
	
	
	/**
	 * Sets the formacaopreco flag on every row with this note number and barcode, and returns how
	 * many rows changed. The WHERE clause has no store condition, so matching rows of any store
	 * are updated, and the result is 0 when nothing matches.
	 */
	@Override
	public int atualizaFormacaoPreco(boolean formacaoPreco, int nNota, String codigoBarra) throws DAOException {
		String sql = "UPDATE compraprodutos SET formacaopreco = ? WHERE nNota = ? AND codigoBarra = ?;";
		
		 PreparedStatement stmt = null;
			
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setBoolean(1, formacaoPreco);
			stmt.setInt(2, nNota);
			stmt.setString(3, codigoBarra);
			
			System.out.println(stmt.toString());
			return stmt.executeUpdate();
		} catch(SQLException sqlException) { 
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}	
	}
	
	
	
	/**
	 * Marks the row with this nReg as having formacaopreco true and returns the number of rows
	 * changed, which is 0 when no row has that nReg.
	 */
	@Override
	public int setaFormacaoPrecoTrue(int nReg) throws DAOException {
		String sql = "UPDATE compraprodutos SET formacaopreco = true WHERE nReg = ?;";
		
		 PreparedStatement stmt = null;
			
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nReg);
			
			System.out.println(stmt.toString());
			int rowsUpdated = stmt.executeUpdate(); //executeUpdate é para INSERT, UPDATE e DELETE; executeQuery é para buscas

			return rowsUpdated;
		} catch(SQLException sqlException) { 
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}	
	}
	
	
	
	/**
	 * Finds the most recent item row for this barcode whose header in compras is a BONIFICACAO of
	 * store nLoja, dated strictly before dataLimite. It returns null when there is none. The join
	 * matches headers on both nCompra and nNota, and the store and movement filters test the
	 * header, not the item.
	 */
	@Override
	public CompraProdutos buscaUltimaBonificacao(String codigoBarra, LocalDate dataLimite, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sql = "SELECT cp.* FROM compraprodutos cp " +
				"INNER JOIN compras c on (c.nCompra=cp.nCompra and c.nNota = cp.nnota) " +
				"WHERE c.nloja = ? AND c.Movimentacao = 'BONIFICACAO' AND cp.codigobarra = ? AND cp.dataentrada < ? ORDER BY cp.dataentrada DESC limit 1;";
		
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setString(2, codigoBarra);
			// The strict "<" leaves out entries dated on dataLimite itself.
			stmt.setString(3, dataLimite.format(formatter));
			
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			
			// ORDER BY dataentrada DESC with LIMIT 1 leaves at most one row, so a single next()
			// decides between null and the newest entry.
			if(!rs.next())
				return null;

			return preencheCompraProdutos(rs, sdf);						
		} catch(SQLException sqlException) {
			// Only the SQLException path also prints the stack trace before wrapping it.
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} catch(ParseException parseException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
		}
		finally {
			// The statement is closed before the result set here, the reverse of
			// listaPorNotasELoja.
			try {
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			
			try {
				rs.close();
			}
			catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}
	

	
	/**
	 * Returns the cost of the newest COMPRA entry for this barcode in store nLoja dated before
	 * data, or null when there is none. No CompraProdutos is built, so no ParseException can
	 * occur.
	 */
	@Override
	public Double buscaCustoUltCompra(String codigoBarra, Date data, int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sql = "SELECT cp.custo AS custo FROM compraprodutos cp " +
				 "inner join compras c on (c.nCompra=cp.nCompra and c.nNota = cp.nnota) WHERE c.nloja = ? AND c.Movimentacao = 'COMPRA' AND cp.dataentrada < ? AND cp.codigobarra = ? ORDER BY cp.dataentrada DESC limit 1;";
		
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting to yyyy-MM-dd drops the time of day, so any time on a given day gives the
			// same cutoff, and entries on that day are excluded.
			stmt.setString(2, sdf.format(data));
			stmt.setString(3, codigoBarra);
			
			rs = stmt.executeQuery();
			
			Double custo = null;

			// LIMIT 1 makes this loop run at most once, and custo stays null when the query
			// returns no row.
			while (rs.next())
				custo = GeneralUtils.badStringToDouble(rs.getString("custo"));
			
			return custo;
		} catch(SQLException sqlException) { 
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			
			try {
				rs.close();
			}
			catch(Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}
	

	
	/**
	 * Maps the row the cursor is on now without moving it, so callers must call next() first. Each
	 * column read here must be present in the result, and a missing one raises SQLException.
	 */
	private CompraProdutos preencheCompraProdutos(ResultSet rs, SimpleDateFormat sdf) throws SQLException, ParseException {
		CompraProdutos compraProduto = new CompraProdutos();
		
		// getInt gives 0 for SQL NULL, so the integer fields cannot tell null from zero.
		compraProduto.setnReg(rs.getInt("nReg"));
		compraProduto.setnCompra(rs.getInt("nCompra"));
		compraProduto.setnNota(rs.getInt("nNota"));
		compraProduto.setnLoja(rs.getInt("nLoja"));
		compraProduto.setCfop(rs.getString("cfop"));
		compraProduto.setCnpj(rs.getString("cnpj"));
		
		// The three ICMS fields (rate, base and value) turn null or blank text, such as "  ", into
		// 0 before conversion. The other numeric columns go straight to badStringToDouble.
		String alqIcms = rs.getString("alqIcms");
		compraProduto.setAlqIcms((alqIcms != null && !alqIcms.trim().isEmpty()) ? GeneralUtils.badStringToDouble(alqIcms) : 0);
				
		String baseIcms = rs.getString("baseIcms");
		compraProduto.setBaseIcms((baseIcms != null && !baseIcms.trim().isEmpty()) ? GeneralUtils.badStringToDouble(baseIcms) : 0);

		compraProduto.setCst(rs.getString("cst"));
		
		
		compraProduto.setCusto(GeneralUtils.badStringToDouble(rs.getString("custo")));
		
		compraProduto.setnSeqSef(rs.getInt("nSeqSef"));
		// dataEntrada is parsed with the formatter the caller passed in. Text that does not match
		// yyyy-MM-dd throws ParseException, which the public methods wrap in a DAOException.
		compraProduto.setDataEntrada(sdf.parse(rs.getString("dataEntrada")));
		
		compraProduto.setPreco(GeneralUtils.badStringToDouble(rs.getString("preco")));
		compraProduto.setQtd(GeneralUtils.badStringToDouble(rs.getString("qtd")));
		compraProduto.setQtdEmb(GeneralUtils.badStringToDouble(rs.getString("qtdEmb")));
		compraProduto.setQtdEntradaEstoque(GeneralUtils.badStringToDouble(rs.getString("qtdEntradaEstoque")));
		compraProduto.setItem(rs.getInt("item"));
		compraProduto.setTotal(GeneralUtils.badStringToDouble(rs.getString("total")));
		compraProduto.setUnid(rs.getString("unid"));
		
		String valorIcms = rs.getString("valorIcms");
		compraProduto.setValorIcms((valorIcms != null && !valorIcms.trim().isEmpty()) ? GeneralUtils.badStringToDouble(valorIcms) : 0);
		
		compraProduto.setValorDesconto(GeneralUtils.badStringToDouble(rs.getString("valorDesconto")));
		compraProduto.setValorFrete(GeneralUtils.badStringToDouble(rs.getString("valorFrete")));
		compraProduto.setValorIcmsSt(GeneralUtils.badStringToDouble(rs.getString("valorIcmsSt")));
		compraProduto.setValorIpi(GeneralUtils.badStringToDouble(rs.getString("valorIpi")));
		compraProduto.setValorIsento(GeneralUtils.badStringToDouble(rs.getString("valorIsento")));
		compraProduto.setValorOutros(GeneralUtils.badStringToDouble(rs.getString("valorOutros")));
		compraProduto.setValorSeguro(GeneralUtils.badStringToDouble(rs.getString("valorSeguro")));
		compraProduto.setValorDespesa(GeneralUtils.badStringToDouble(rs.getString("valorDespesa")));
		compraProduto.setIe(rs.getString("ie"));
		compraProduto.setModelo(rs.getString("modelo"));
		compraProduto.setMovimentacao(rs.getString("movimentacao"));
		compraProduto.setSerie(rs.getString("serie"));
		compraProduto.setStatus(rs.getString("status"));
		compraProduto.setStatusProtocolo(rs.getInt("statusProtocolo"));
		compraProduto.setTipo(rs.getString("tipo"));
		compraProduto.setUf(rs.getString("uf"));
	    compraProduto.setCodigoBarra(rs.getString("codigoBarra"));
        compraProduto.setDescricao(rs.getString("descricao"));

        return compraProduto;
	}
}
