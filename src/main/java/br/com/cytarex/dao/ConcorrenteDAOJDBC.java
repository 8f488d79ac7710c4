/*
 * Reads and writes rows of the concorrente table through one JDBC Connection given at
 * construction, turning each row into a Concorrente by copying the same five columns. Queries
 * return the matching rows either as a list in result order or as a HashMap keyed by
 * id_concorrente, with or without an id_empresa filter. Writes insert a row, update a row, or mark
 * a row inactive. Every method wraps SQLException in DAOException and closes its own statement in
 * a finally block.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class ConcorrenteDAOJDBC implements ConcorrenteDAO {
	
	/**
	 * Shared by all methods and never closed by this class. Only the statements and result sets
	 * opened here are closed, so whoever passed the connection in owns its lifecycle.
	 */
	private Connection conDB;

	public ConcorrenteDAOJDBC (final Connection conDB){
		this.conDB = conDB;
	}

	/**
	 * Builds a map of one company's Concorrente rows keyed by id_concorrente, including inactive
	 * ones, since the query does not filter on concorrente_ativo. An empty result gives an empty
	 * map, not null. If two rows shared an id, the later one would replace the earlier. A null
	 * idEmpresa fails unboxing in setInt with a NullPointerException, which is not turned into a
	 * DAOException.
	 */
	@Override
	public HashMap<Integer, Concorrente> mapeiaPorEmpresaComId(Integer idEmpresa) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HashMap<Integer, Concorrente> concorrentes;
		Concorrente concorrente;

		try {
			final String sql = "SELECT * FROM concorrente WHERE id_empresa = ?;";
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idEmpresa);
			rs = stmt.executeQuery();
			
			concorrentes = new HashMap<Integer, Concorrente>();
			
			while(rs.next()) {
				concorrente = new Concorrente();
				
				concorrente.setIdConcorrente(rs.getInt("id_concorrente"));
				concorrente.setIdEmpresa(rs.getInt("id_empresa"));
				concorrente.setNome(rs.getString("concorrente_nome"));
				concorrente.setEndereco(rs.getString("concorrente_endereco"));
				concorrente.setAtivo(rs.getBoolean("concorrente_ativo"));
				
				concorrentes.put(concorrente.getIdConcorrente(), concorrente);
			}
			
			return concorrentes;		
		} catch (SQLException sqlException) {
			// The SQLException is passed on only as stack-trace text inside the DAOException,
			// tagged TIPO_LOG.ERRO, under a generic message.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
			// Each close has its own try, so a failure on the ResultSet does not skip closing the
			// PreparedStatement. That includes the NullPointerException raised when the query
			// never ran and rs is still null. Such failures are only printed to stderr.
			try{
				rs.close();
			} catch(Exception e) {
			    System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}

	/**
	 * Inserts only id_empresa, name and address, so concorrente_ativo is not set by this
	 * statement. Returns the first column of the first generated-keys row, or null when the driver
	 * returns no key row. The id is not written back into the Concorrente passed in.
	 */
	@Override
	public Integer adiciona(Concorrente concorrente) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {// RETURN_GENERATED_KEYS aqui é para ele pegar o ID também, e não só inserir!
			final String sql = "INSERT INTO concorrente (id_empresa, concorrente_nome, concorrente_endereco) VALUES (?, ?, ?);";
			stmt = this.conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			
			stmt.setInt(1, concorrente.getIdEmpresa());
			stmt.setString(2, concorrente.getNome());
			stmt.setString(3, concorrente.getEndereco());

			stmt.execute();
			
			Integer idGerado = null;
			rs = stmt.getGeneratedKeys();
			
			// Reading one key row is enough because the statement inserts exactly one row.
			if(rs.next())
				idGerado = rs.getInt(1);
					
			return idGerado;
		} catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
			try{
				rs.close();
			} catch(Exception e) {
			    System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}

	/**
	 * Overwrites the name, address and active flag of the row whose id_concorrente matches.
	 * id_empresa cannot be changed through this method. When no row has that id, the update
	 * touches nothing and no error is raised, since the result of execute is ignored.
	 */
	@Override
	public void edita(Concorrente concorrente) throws DAOException {
		PreparedStatement stmt = null;
		
		try {
			final String sql = "UPDATE concorrente SET concorrente_nome = ?, concorrente_endereco = ?, concorrente_ativo = ? WHERE id_concorrente = ?;";
			stmt = this.conDB.prepareStatement(sql);
			
			stmt.setString(1, concorrente.getNome());
			stmt.setString(2, concorrente.getEndereco());
			stmt.setBoolean(3, concorrente.isAtivo());
			stmt.setInt(4, concorrente.getIdConcorrente());
				
			stmt.execute();
		} catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}

	/**
	 * After this call the row is still returned by buscaPorId, lista and the map methods, now with
	 * ativo false. Calling it on an id that is already inactive or absent changes nothing and
	 * raises no error.
	 */
	@Override
	public void exclui(Integer idConcorrente) throws DAOException {
		PreparedStatement stmt= null;
		
		try {/* Como não queremos realmente deleta-lo do banco, ou pelo menos não dessa forma, apenas "desativamos"
			     o registro;*/
			final String sql = "UPDATE concorrente SET concorrente_ativo = ? WHERE id_concorrente = ?;";
			stmt = this.conDB.prepareStatement(sql);
		
			stmt.setBoolean(1, false);
			stmt.setInt(2, idConcorrente);
				
			stmt.execute();
		} catch(SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}

	/**
	 * Returns null when no row has the id. If several rows matched, only the first one in the
	 * result would be mapped.
	 */
	@Override
	public Concorrente buscaPorId(Integer idConcorrente) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Concorrente concorrente;
		
		try {
			final String sql = "SELECT * FROM concorrente WHERE id_concorrente = ?;";
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idConcorrente);
			rs = stmt.executeQuery();
			
			concorrente = null;
			
			if(rs.next()) {
				concorrente = new Concorrente();
				
				concorrente.setIdConcorrente(rs.getInt("id_concorrente"));
				concorrente.setIdEmpresa(rs.getInt("id_empresa"));
				concorrente.setNome(rs.getString("concorrente_nome"));
				concorrente.setEndereco(rs.getString("concorrente_endereco"));
				concorrente.setAtivo(rs.getBoolean("concorrente_ativo"));
			}
			
			return concorrente;		
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
			try{
				rs.close();
			} catch(Exception e) {
			    System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}

	/**
	 * Runs the same query as mapeiaPorEmpresaComId but keeps rows in the order the database
	 * returns them. A company with no rows gives an empty list, not null.
	 */
	@Override
	public ArrayList<Concorrente> listaPorEmpresa(Integer idEmpresa)throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<Concorrente> concorrentes;
		Concorrente concorrente;
		
		try {
			final String sql = "SELECT * FROM concorrente WHERE id_empresa = ?;";
			stmt = this.conDB.prepareStatement(sql);
			stmt.setInt(1, idEmpresa);
			rs = stmt.executeQuery();
			
			concorrentes = new ArrayList<Concorrente>();
			
			while(rs.next()) {
				concorrente = new Concorrente();
				
				concorrente.setIdConcorrente(rs.getInt("id_concorrente"));
				concorrente.setIdEmpresa(rs.getInt("id_empresa"));
				concorrente.setNome(rs.getString("concorrente_nome"));
				concorrente.setEndereco(rs.getString("concorrente_endereco"));
				concorrente.setAtivo(rs.getBoolean("concorrente_ativo"));
				
				concorrentes.add(concorrente);
			}
			
			return concorrentes;		
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
			try{
				rs.close();
			} catch(Exception e) {
			    System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}

	/**
	 * Reads every row of every company, active or not, into one list. The whole table is loaded at
	 * once, so its size bounds memory use.
	 */
	@Override
	public ArrayList<Concorrente> lista() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<Concorrente> concorrentes;
		Concorrente concorrente;
		
		try {
			final String sql = "SELECT * FROM concorrente;";
			stmt = this.conDB.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			concorrentes = new ArrayList<Concorrente>();
			
			while(rs.next()) {
				concorrente = new Concorrente();
				
				concorrente.setIdConcorrente(rs.getInt("id_concorrente"));
				concorrente.setIdEmpresa(rs.getInt("id_empresa"));
				concorrente.setNome(rs.getString("concorrente_nome"));
				concorrente.setEndereco(rs.getString("concorrente_endereco"));
				concorrente.setAtivo(rs.getBoolean("concorrente_ativo"));
				
				concorrentes.add(concorrente);
			}
			
			return concorrentes;		
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
			try{
				rs.close();
			} catch(Exception e) {
			    System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}

	/**
	 * Whole-table form of mapeiaPorEmpresaComId: every row is keyed by id_concorrente, so one
	 * query gives direct lookup by id.
	 */
	@Override
	public HashMap<Integer, Concorrente> mapeiaComId() throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HashMap<Integer, Concorrente> concorrentes;
		Concorrente concorrente;

		try {
			final String sql = "SELECT * FROM concorrente;";
			stmt = this.conDB.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			concorrentes = new HashMap<Integer, Concorrente>();
			
			while(rs.next()) {
				concorrente = new Concorrente();
				
				concorrente.setIdConcorrente(rs.getInt("id_concorrente"));
				concorrente.setIdEmpresa(rs.getInt("id_empresa"));
				concorrente.setNome(rs.getString("concorrente_nome"));
				concorrente.setEndereco(rs.getString("concorrente_endereco"));
				concorrente.setAtivo(rs.getBoolean("concorrente_ativo"));
				
				concorrentes.put(concorrente.getIdConcorrente(), concorrente);
			}
			
			return concorrentes;		
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}
		finally {
			try{
				rs.close();
			} catch(Exception e) {
			    System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
			
		    try{
		    	stmt.close(); 
		    } catch(Exception e) {
		    	System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
		    }
		}
	}
}
