/*
 * Reads and writes rows of the pesquisa table through one JDBC connection given at construction,
 * turning each row into a Pesquisa object. Every query method follows the same path: it prepares a
 * statement on that connection, binds parameters, runs it, and maps each row through
 * criaPesquisaComResultSet. The results are collected into a list, a map keyed by id, or a single
 * object. SQL errors are rethrown as DAOException, and each method closes its own ResultSet and
 * statement in a finally block while leaving the connection open. No state besides the connection
 * is kept between calls, so the methods can be called in any order.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PesquisaDAOJDBC implements PesquisaDAO{
	/**
	 * The only state of the object, shared by all methods. Each method prepares and closes its own
	 * statements on it, but none closes the connection, so opening, committing and closing it stay
	 * with whoever passed it in.
	 */
	private Connection conDB;

	public PesquisaDAOJDBC(Connection conDB) {
		super();
		this.conDB = conDB;
	} 
	
	/**
	 * Maps the row the ResultSet currently points at, so the caller must have called next() and
	 * got true first. Every column read here must be in the query, which is why each SELECT uses
	 * *. An SQL NULL becomes 0 in an int column and null in a date column, following ResultSet
	 * getInt and getDate.
	 */
	private Pesquisa criaPesquisaComResultSet(ResultSet rs) throws SQLException {
		Pesquisa pesquisa = new Pesquisa();
		pesquisa.setIdPesquisa(rs.getInt("id_pesquisa"));
		pesquisa.setIdEmpresa(rs.getInt("id_empresa"));
		pesquisa.setnLoja(rs.getInt("n_loja"));
		pesquisa.setNome(rs.getString("pesquisa_nome"));
		pesquisa.setDataInicio(rs.getDate("data_inicio"));
		pesquisa.setDataFim(rs.getDate("data_fim"));
		
		return pesquisa;
	}

	/**
	 * Lists one empresa's pesquisas whose data_inicio falls in the range. BETWEEN includes both
	 * ends, so with bounds 1 March and 31 March a survey starting on 31 March is returned. When
	 * dataInicial is after dataFinal, the result is an empty list rather than an error.
	 */
	@Override
	public ArrayList<Pesquisa> listaPorEmpresaComDataInicioEntre(Integer idEmpresa, Date dataInicial, Date dataFinal) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE id_empresa = ? AND data_inicio BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			// idEmpresa is unboxed here, so it must not be null.
			stmt.setInt(1, idEmpresa);
			// setDate accepts only java.sql.Date, so the java.util.Date is rewrapped with the same
			// millisecond value. A null date fails in getTime with a NullPointerException, which
			// is not an SQLException and so skips the catch, though the finally block still runs.
			stmt.setDate(2, new java.sql.Date(dataInicial.getTime()));
			stmt.setDate(3, new java.sql.Date(dataFinal.getTime()));
			rs = stmt.executeQuery();
			ArrayList<Pesquisa> pesquisas = new ArrayList<>();
			while(rs.next()) {
				pesquisas.add(criaPesquisaComResultSet(rs));
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			// Only SQLException is converted, with its stack trace kept as text, so callers handle
			// just DAOException.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			// Each close has its own try, so a failure closing the ResultSet still lets the
			// statement close. If an earlier step failed before rs or stmt was assigned, the call
			// on null throws and only the message is printed. The ResultSet is closed before the
			// statement that produced it.
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}


	}

	/**
	 * Same as the data_inicio version but filters on data_fim, again inclusive at both ends.
	 */
	@Override
	public ArrayList<Pesquisa> listaPorEmpresaComDataFimEntre(Integer idEmpresa, Date dataInicial, Date dataFinal) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE id_empresa = ? AND data_fim BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idEmpresa);
			stmt.setDate(2, new java.sql.Date(dataInicial.getTime()));
			stmt.setDate(3, new java.sql.Date(dataFinal.getTime()));
			rs = stmt.executeQuery();
			ArrayList<Pesquisa> pesquisas = new ArrayList<>();
			while(rs.next()) {
				pesquisas.add(criaPesquisaComResultSet(rs));
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}

	}
	
	
	/**
	 * Keeps only pesquisas whose data_fim is still ahead of the database's now(), so the database
	 * clock decides, not the JVM's. The strict < drops one ending at exactly this instant, and
	 * results are keyed by id_pesquisa.
	 */
	@Override
	public HashMap<Integer, Pesquisa> mapeiaComIdAsDisponiveis() throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE now() < data_fim;";
			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();
			HashMap<Integer, Pesquisa> pesquisas = new HashMap<>();
			while(rs.next()) {
				Pesquisa pesquisa = criaPesquisaComResultSet(rs);
				// If two rows had the same id, put would keep the later one.
				pesquisas.put(pesquisa.getIdPesquisa(), pesquisa);
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}


	}

	/**
	 * Returns null, not an exception, when no row has this id; if more than one row matched, only
	 * the first row read is used.
	 */
	@Override
	public Pesquisa buscaPorId(Integer idPesquisa) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE id_pesquisa = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idPesquisa);
			rs = stmt.executeQuery();
			Pesquisa pesquisa = null;
			if(rs.next()) {
				pesquisa = criaPesquisaComResultSet(rs);
			}
			return pesquisa;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}


	}

	/**
	 * Writes the five fields of the Pesquisa but not its id, which the database generates. The
	 * object passed in is left unchanged, and the new id comes back as the return value.
	 */
	@Override
	public Integer insere(Pesquisa pesquisa) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "INSERT INTO pesquisa (id_empresa, n_loja, pesquisa_nome, data_inicio, data_fim) VALUES (?, ?, ?, ?, ?);";
			// RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the new row's key.
			stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			stmt.setInt(1, pesquisa.getIdEmpresa());
			stmt.setInt(2, pesquisa.getnLoja());
			stmt.setString(3, pesquisa.getNome());
			// Both dates must be set on the Pesquisa, since getTime on null throws before the
			// statement runs.
			stmt.setDate(4, new java.sql.Date(pesquisa.getDataInicio().getTime()));
			stmt.setDate(5, new java.sql.Date(pesquisa.getDataFim().getTime()));
			stmt.execute();
			rs = stmt.getGeneratedKeys();
			// Stays null if the driver reports no generated key; otherwise column 1 of the key row
			// is taken as the id.
			Integer generatedKey = null;
			if(rs.next()) {
				generatedKey = rs.getInt(1);
			}
			return generatedKey;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}


	}

	/**
	 * Substring search on pesquisa_nome, limited to one empresa.
	 */
	@Override
	public ArrayList<Pesquisa> listaPorEmpresaENomeLike(Integer idEmpresa, String nomePesquisa) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE id_empresa = ? AND pesquisa_nome like ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idEmpresa);
			// Wraps the text in % on both sides for a contains match, so "Natal" becomes "%Natal%"
			// and matches "Pesquisa Natal". A % or _ inside nomePesquisa is not escaped and acts
			// as a LIKE wildcard, and case sensitivity follows the database's LIKE.
			stmt.setString(2, "%" + nomePesquisa +"%");
			rs = stmt.executeQuery();
			ArrayList<Pesquisa> pesquisas = new ArrayList<>();
			while(rs.next()) {
				pesquisas.add(criaPesquisaComResultSet(rs));
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}


	}

	/**
	 * Returns every pesquisa of one empresa in whatever order the database gives, since there is
	 * no ORDER BY.
	 */
	@Override
	public ArrayList<Pesquisa> listaPorEmpresa(Integer idEmpresa) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE id_empresa = ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, idEmpresa);
			rs = stmt.executeQuery();
			ArrayList<Pesquisa> pesquisas = new ArrayList<>();
			while(rs.next()) {
				pesquisas.add(criaPesquisaComResultSet(rs));
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}

	}

	/**
	 * Reads the whole table into memory, with no filter, order or limit.
	 */
	@Override
	public ArrayList<Pesquisa> lista() throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa;";
			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();
			ArrayList<Pesquisa> pesquisas = new ArrayList<>();
			while(rs.next()) {
				pesquisas.add(criaPesquisaComResultSet(rs));
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}


	}

	/**
	 * Same rows as lista, but keyed by id_pesquisa for lookups.
	 */
	@Override
	public HashMap<Integer, Pesquisa> mapeiaComId() throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa;";
			stmt = conDB.prepareStatement(sql);
			rs = stmt.executeQuery();
			HashMap<Integer, Pesquisa> pesquisas = new HashMap<>();
			while(rs.next()) {
				Pesquisa pesquisa = criaPesquisaComResultSet(rs);
				pesquisas.put(pesquisa.getIdPesquisa(), pesquisa);
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}

	}

	/**
	 * Like listaPorEmpresaComDataInicioEntre, but across all empresas.
	 */
	@Override
	public ArrayList<Pesquisa> listaComDataInicioEntre(Date dataInicial, Date dataFinal) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE data_inicio BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setDate(1, new java.sql.Date(dataInicial.getTime()));
			stmt.setDate(2, new java.sql.Date(dataFinal.getTime()));
			rs = stmt.executeQuery();
			ArrayList<Pesquisa> pesquisas = new ArrayList<>();
			while(rs.next()) {
				pesquisas.add(criaPesquisaComResultSet(rs));
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}

	}

	/**
	 * Like listaPorEmpresaComDataFimEntre, but across all empresas, with both bounds included.
	 */
	@Override
	public ArrayList<Pesquisa> listaComDataFimEntre(Date dataInicial, Date dataFinal) throws DAOException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sql = "SELECT * FROM pesquisa WHERE data_fim BETWEEN ? AND ?;";
			stmt = conDB.prepareStatement(sql);
			stmt.setDate(1, new java.sql.Date(dataInicial.getTime()));
			stmt.setDate(2, new java.sql.Date(dataFinal.getTime()));
			rs = stmt.executeQuery();
			ArrayList<Pesquisa> pesquisas = new ArrayList<>();
			while(rs.next()) {
				pesquisas.add(criaPesquisaComResultSet(rs));
			}
			return pesquisas;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		}finally {
			try{rs.close();}catch(Exception exception){System.out.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch(Exception exception){System.out.println("Erro no fechamento do PreparedStatement em "+this.getClass());}
		}

	}
}
