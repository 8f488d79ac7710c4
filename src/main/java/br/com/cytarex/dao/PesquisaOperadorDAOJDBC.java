/*
 * Reads and writes the pesquisa_operador link table for one id_pesquisa through a JDBC Connection
 * supplied at construction. It also joins that table with operador to load full operator records.
 * Reading methods run a parameterized SELECT and return a list, a set of ids or a map keyed by
 * id_operador. insere adds one link and returns its generated key. Each method owns its
 * PreparedStatement and ResultSet, closes them in finally, and rethrows SQLException as
 * DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.PesquisaOperador;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PesquisaOperadorDAOJDBC implements PesquisaOperadorDAO {

	/**
	 * Shared by every call. None of these methods closes, commits or rolls back it, so its
	 * lifetime and transaction mode stay with the caller.
	 */
	private Connection conDB;
	
	public PesquisaOperadorDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * The inner join keeps only links whose id_operador exists in operador, and each link yields
	 * one row. An operator linked twice is read twice, but the map keyed by id_operador holds one
	 * entry for it. The aliases fix the column labels read below.
	 */
	@Override
	public HashMap<Integer, Operador> mapeiaOperadoresDaPesquisa(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "select o.id_operador as id_operador, o.id_empresa as id_empresa, "
					+ "o.operador_nome as operador_nome, o.operador_login as operador_login, "
					+ "o.operador_senha as operador_senha, o.operador_ativo as operador_ativo "
					+ "from operador o "
					+ "inner join pesquisa_operador po on o.id_operador = po.id_operador "
					+ "where po.id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			HashMap<Integer, Operador> operadores = new HashMap<Integer, Operador>();
			
			while (rs.next()) {
				Operador operador = new Operador();
				operador.setIdOperador(rs.getInt("id_operador"));
				operador.setIdEmpresa(rs.getInt("id_empresa"));
				operador.setNome(rs.getString("operador_nome"));
				operador.setLogin(rs.getString("operador_login"));
				operador.setSenha(rs.getString("operador_senha"));
				// getBoolean yields false when the column is SQL NULL.
				operador.setAtivo(rs.getBoolean("operador_ativo"));
				
				operadores.put(operador.getIdOperador(), operador);
			}
			
			return operadores;
			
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
	 * Both the SQL DISTINCT and the HashSet collapse repeats, so each operator id appears once,
	 * and the set has no defined iteration order. getInt would read a NULL id_operador as 0.
	 */
	@Override
	public HashSet<Integer> listaIdsOperadoresDistintosPorPesquisa(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT DISTINCT(id_operador) AS id_operador FROM pesquisa_operador WHERE id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			HashSet<Integer> idsOperadores = new HashSet<Integer>();
			
			while (rs.next()) {
				idsOperadores.add(rs.getInt("id_operador"));
			}
			
			return idsOperadores;
			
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
	 * Keyed by id_operador rather than id_pesquisa_operador. If one operator is linked more than
	 * once, the row read later replaces the earlier one, so only one link id per operator is kept.
	 */
	@Override
	public HashMap<Integer, PesquisaOperador> mapeiaPorPesquisa(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM pesquisa_operador WHERE id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			HashMap<Integer, PesquisaOperador> operadores = new HashMap<Integer, PesquisaOperador>();
			
			while(rs.next()) {
				
				PesquisaOperador pesquisaOperador = new PesquisaOperador();
				pesquisaOperador.setIdPesquisaOperador(rs.getInt("id_pesquisa_operador"));
				pesquisaOperador.setIdPesquisa(rs.getInt("id_pesquisa"));
				pesquisaOperador.setIdOperador(rs.getInt("id_operador"));
				
				operadores.put(pesquisaOperador.getIdOperador(), pesquisaOperador);
			}
			
			return operadores;
			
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
	 * Unlike the map and set variants, this keeps every link row, repeated operators included, in
	 * ResultSet order.
	 */
	@Override
	public ArrayList<PesquisaOperador> listaPorPesquisa(Integer idPesquisa) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM pesquisa_operador WHERE id_pesquisa = ?;";
			
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			
			rs = stmt.executeQuery();
			
			ArrayList<PesquisaOperador> operadores = new ArrayList<PesquisaOperador>();
			
			while(rs.next()) {
				
				PesquisaOperador pesquisaOperador = new PesquisaOperador();
				pesquisaOperador.setIdPesquisaOperador(rs.getInt("id_pesquisa_operador"));
				pesquisaOperador.setIdPesquisa(rs.getInt("id_pesquisa"));
				pesquisaOperador.setIdOperador(rs.getInt("id_operador"));
				
				operadores.add(pesquisaOperador);
			}
			
			return operadores;
			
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
	 * Makes no duplicate check, so an existing pair gets another link unless the database rejects
	 * it, which surfaces as DAOException. Returns the generated key, or null when the driver
	 * returns none.
	 */
	@Override
	public Integer insere(PesquisaOperador pesquisaOperador) throws DAOException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "INSERT INTO pesquisa_operador (id_pesquisa, id_operador) VALUES (? , ?)";
			
			// RETURN_GENERATED_KEYS is required for getGeneratedKeys below to return the new key.
			stmt = this.conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			stmt.setInt(1, pesquisaOperador.getIdPesquisa());
			stmt.setInt(2, pesquisaOperador.getIdOperador());
			
			stmt.execute();
			
			rs = stmt.getGeneratedKeys();
			
			Integer generatedKey = null;
			
			if (rs.next()) {
				generatedKey = rs.getInt(1);
			}
			
			return generatedKey;
			
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", br.com.cytarex.modelo.TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
			
		} finally {
			// Each close is guarded on its own, so a null rs, left unassigned when the insert
			// threw, only prints a line and still lets stmt be closed.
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
