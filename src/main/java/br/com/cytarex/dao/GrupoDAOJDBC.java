/*
 * Reads the grupo table over a JDBC connection given at construction and turns each row into a
 * Grupo with its code, description and disabled flag. All three queries follow one shape: prepare
 * the statement, walk the ResultSet, wrap any SQLException in a DAOException that carries the
 * stack trace as text, and close the ResultSet and the statement in a finally block. The
 * connection is only stored and never closed here, so the caller owns its lifetime and can reuse
 * it across calls.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Grupo;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class GrupoDAOJDBC implements GrupoDAO{
	
	private Connection conDB;
	
	public GrupoDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public HashMap<Integer, Grupo> mapeiaComCod() throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM grupo;";
			
			stmt = conDB.prepareStatement(sql);
			
			rs = stmt.executeQuery();
			
			HashMap<Integer, Grupo> grupos = new HashMap<Integer, Grupo>();
			
			while (rs.next()) {
				
				Grupo grupo = new Grupo();
				
				grupo.setCodGrupo(rs.getInt("codGrupo"));
				grupo.setDescricao(rs.getString("descricao"));
				// The disabled flag is read from the codDesativado column as a boolean, so a SQL
				// NULL there yields false.
				grupo.setDesativado(rs.getBoolean("codDesativado"));
				
				// A HashMap holds one Grupo per key, so if two rows share a codGrupo the later row
				// replaces the earlier one.
				grupos.put(grupo.getCodGrupo() ,grupo);
				
			}
			
			return grupos;
			
		} catch (SQLException sqlException) {
			
			sqlException.printStackTrace();
			// Converts the checked SQLException into the DAO's own exception type and passes the
			// full stack trace along as a string.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null); 
			
		} finally {
			
			// Each close has its own try, so a failure closing the ResultSet does not skip closing
			// the statement; any exception here, including one from a variable still null because
			// preparation failed, is only printed to stderr and never replaces the method's result
			// or its DAOException.
			try {
				
				rs.close();
				
			}catch(Exception ex) {
				
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
				
			}
			
			try {
				
				stmt.close();
				
			}catch(Exception ex) {
				
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
				
			}
			
		}

	}

	@Override
	public Grupo buscaPorCod(Integer codGrupo) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM grupo WHERE codGrupo = ?;";
			
			stmt = conDB.prepareStatement(sql);
			// Unboxes codGrupo, so a null argument throws NullPointerException, which is not an
			// SQLException and so propagates without being wrapped.
			stmt.setInt(1, codGrupo);
			
			rs = stmt.executeQuery();
			
			Grupo grupo = null;
			
			// With no matching row, grupo stays null, and that null is what callers get for an
			// unknown code; if several rows matched, each would overwrite grupo and the last one
			// would be returned.
			while (rs.next()) {
				
				grupo = new Grupo();
				
				grupo.setCodGrupo(rs.getInt("codGrupo"));
				grupo.setDescricao(rs.getString("descricao"));
				grupo.setDesativado(rs.getBoolean("codDesativado"));
				
			}
			
			return grupo;
			
		} catch (SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null); 
			
		} finally {
			
			try {
				
				rs.close();
				
			}catch(Exception ex) {
				
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
				
			}
			
			try {
				
				stmt.close();
				
			}catch(Exception ex) {
				
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
				
			}
			
		}
		
	}

	@Override
	public ArrayList<Grupo> lista() throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String sql = "SELECT * FROM grupo;";
			
			stmt = conDB.prepareStatement(sql);
			
			rs = stmt.executeQuery();
			
			ArrayList<Grupo> grupos = new ArrayList<Grupo>();
			
			while (rs.next()) {
				
				Grupo grupo = new Grupo();
				
				grupo.setCodGrupo(rs.getInt("codGrupo"));
				grupo.setDescricao(rs.getString("descricao"));
				grupo.setDesativado(rs.getBoolean("codDesativado"));
				
				grupos.add(grupo);
				
			}
			
			return grupos;
			
		} catch (SQLException sqlException) {
			
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null); 
			
		} finally {
			
			try {
				
				rs.close();
				
			}catch(Exception ex) {
				
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
				
			}
			
			try {
				
				stmt.close();
				
			}catch(Exception ex) {
				
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
				
			}
			
		}

	}

	
}
