/*
 * Reads and writes rows of the pesquisa_itens table for one id_pesquisa over a JDBC Connection
 * supplied at construction. Each reading method runs a parameterized SELECT and builds one
 * PesquisaItens per row from its columns. It returns them as a list, or as a map keyed by sku or
 * by id_pesquisa_itens. insere adds one row and returns its generated key. Every method opens and
 * closes its own PreparedStatement and ResultSet, and turns SQLException or date ParseException
 * into DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PesquisaItens;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PesquisaItensDAOJDBC implements PesquisaItensDAO {
	
	/**
	 * Shared by every call. No method here closes, commits or rolls back this connection, so its
	 * lifetime and transaction mode stay with whoever passed it in.
	 */
	private Connection conDB;
	
	public PesquisaItensDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Returns each distinct sku once, in whatever order the database yields, since the query has
	 * no ORDER BY. The parentheses around sku do not scope DISTINCT to one column; it works here
	 * only because sku is the sole column selected. No match gives an empty list, and a NULL sku
	 * appears as a single null entry.
	 */
	@Override
	public ArrayList<String> listaCodigosBarrasDistintosPorPesquisa(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT DISTINCT(sku) as sku FROM pesquisa_itens WHERE id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			// idPesquisa is unboxed here, so a null argument fails with NullPointerException
			// before any query runs, and that exception is not wrapped in DAOException.
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			ArrayList<String> cods = new ArrayList<String>();
			
			while (rs.next()) {
				cods.add(rs.getString("sku"));
			}
			
			return cods;
			
		} catch (SQLException sqlException) {
			// Every SQL failure leaves as a DAOException at level ERRO carrying the full stack
			// trace text. The finally block below runs before it propagates.
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			// Each close has its own try, so a failure closing the ResultSet does not skip closing
			// the statement. If an earlier step threw before rs or stmt was assigned, close on the
			// null reference throws as well. The broad catch absorbs that, prints a line to
			// standard error and leaves the exception already leaving the method unchanged.
			try {
				rs.close();
			} catch (Exception erroFechamentoRS) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
			}
			
			try {
				stmt.close();
			} catch (Exception erroFechamentoStmt) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}

	/**
	 * Keyed by sku, so when two rows of the pesquisa share a sku only one survives: HashMap.put
	 * replaces the earlier value. With no ORDER BY, which row wins is up to the database.
	 * listaPorPesquisa keeps every row.
	 */
	@Override
	public HashMap<String, PesquisaItens> mapeiaPorPesquisaComSku(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM pesquisa_itens WHERE id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			// A fresh formatter per call keeps concurrent calls from sharing SimpleDateFormat
			// state. parse needs only the start of the text to match this layout, so a trailing
			// fraction after the seconds is ignored. Text that does not begin with this layout
			// throws ParseException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			HashMap<String, PesquisaItens> itens = new HashMap<String, PesquisaItens>();

			while(rs.next()) {
				PesquisaItens item = new PesquisaItens();
				item.setIdPesquisaItem(rs.getInt("id_pesquisa_itens"));
				item.setIdPesquisa(rs.getInt("id_pesquisa"));
				item.setSetor(rs.getString("setor"));
				item.setSku(rs.getString("sku"));
				item.setDescItem(rs.getString("desc_item"));
				item.setDataCriacao(sdf.parse(rs.getString("data_criacao")));
				
				itens.put(item.getSku(), item);
			}
			
			return itens;
			
		} catch (ParseException parseException) {
			// One unparsable data_criacao aborts the whole call; rows already read are dropped,
			// not returned partially.
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);

		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception erroFechamentoRS) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
			}
			
			try {
				stmt.close();
			} catch (Exception erroFechamentoStmt) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}
	
	/**
	 * Same row mapping as mapeiaPorPesquisaComSku but keyed by id_pesquisa_itens, so items sharing
	 * a sku all stay as long as their ids differ.
	 */
	@Override
	public HashMap<Integer, PesquisaItens> mapeiaPorPesquisaComId(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM pesquisa_itens WHERE id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			HashMap<Integer, PesquisaItens> itens = new HashMap<Integer, PesquisaItens>();

			while(rs.next()) {
				PesquisaItens item = new PesquisaItens();
				item.setIdPesquisaItem(rs.getInt("id_pesquisa_itens"));
				item.setIdPesquisa(rs.getInt("id_pesquisa"));
				item.setSetor(rs.getString("setor"));
				item.setSku(rs.getString("sku"));
				item.setDescItem(rs.getString("desc_item"));
				item.setDataCriacao(sdf.parse(rs.getString("data_criacao")));
				
				itens.put(item.getIdPesquisaItem(), item);
			}
			
			return itens;
			
		} catch (ParseException parseException) {
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);

		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception erroFechamentoRS) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
			}
			
			try {
				stmt.close();
			} catch (Exception erroFechamentoStmt) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}

	/**
	 * Keeps every matching row, repeated skus included, in ResultSet order; returns an empty list
	 * when none match.
	 */
	@Override
	public ArrayList<PesquisaItens> listaPorPesquisa(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM pesquisa_itens WHERE id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ArrayList<PesquisaItens> itens = new ArrayList<PesquisaItens>();

			while(rs.next()) {
				PesquisaItens item = new PesquisaItens();
				item.setIdPesquisaItem(rs.getInt("id_pesquisa_itens"));
				item.setIdPesquisa(rs.getInt("id_pesquisa"));
				item.setSetor(rs.getString("setor"));
				item.setSku(rs.getString("sku"));
				item.setDescItem(rs.getString("desc_item"));
				item.setDataCriacao(sdf.parse(rs.getString("data_criacao")));
				
				itens.add(item);
			}
			
			return itens;
			
		} catch (ParseException parseException) {
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);

		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception erroFechamentoRS) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
			}
			
			try {
				stmt.close();
			} catch (Exception erroFechamentoStmt) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}

	/**
	 * Inserts one item and returns the key the database generated, or null if the driver returns
	 * no generated-key row. data_criacao comes from the database's now(), so any date on the
	 * argument is not written, and id_pesquisa_itens is left to the database.
	 */
	@Override
	public Integer insere(PesquisaItens pesquisaItens) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "INSERT INTO pesquisa_itens (id_pesquisa, data_criacao, setor, sku, desc_item) VALUES (?, now(), ?, ?, ?);";
			
			// RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the new row's key.
			stmt = this.conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			stmt.setInt(1, pesquisaItens.getIdPesquisa());
			stmt.setString(2, pesquisaItens.getSetor());
			stmt.setString(3, pesquisaItens.getSku());
			stmt.setString(4, pesquisaItens.getDescItem());
			
			stmt.execute();
			
			rs = stmt.getGeneratedKeys();
			
			Integer generatedKey = null;
			
			if (rs.next()) {
				// Reads only the first generated column.
				generatedKey = rs.getInt(1);
			}
			
			return generatedKey;
			
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			try {
				rs.close();
			} catch (Exception erroFechamentoRS) {
				System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
			}
			
			try {
				stmt.close();
			} catch (Exception erroFechamentoStmt) {
				System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
			}
		}
	}

}
