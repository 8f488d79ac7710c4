/*
 * Reads and writes rows of the cartoes_lojas table as CartaoLoja objects over one JDBC Connection
 * supplied by the caller. Every query is parameterized and every read row goes through
 * criaCartaoLoja. Timestamps are stored and read as text in the pattern yyyy-MM-dd HH:mm:ss. The
 * class never commits or closes the Connection. Each SQLException is printed to stderr and
 * rethrown as a DAOException carrying the stack trace as text.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class CartaoLojaDAOJDBC implements CartaoLojaDAO {
	
	/**
	 * The caller owns this connection, and every method here uses it. Its commit and close state
	 * stay as the caller set them.
	 */
	private Connection conDB;
	
	public CartaoLojaDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Returns the row linking card codCartao to store nLoja, or null when none matches. If several
	 * rows match, only the first one returned by the database is mapped.
	 */
	@Override
	public CartaoLoja buscaPorCodCartaoELoja(int codCartao, int nLoja) throws DAOException {
		final String sql = "SELECT * FROM cartoes_lojas WHERE cod_cartao = ? AND n_loja = ?;";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CartaoLoja cartaoLoja = null;
		
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codCartao);
			stmt.setInt(2, nLoja);
			rs = stmt.executeQuery();
			
			// This formatter is built again on each call and passed to criaCartaoLoja, which uses
			// it to parse both date columns.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			
			if (rs.next()) {
				cartaoLoja = criaCartaoLoja(rs, formatter);
			}
		} catch (SQLException sqlException) {
			// The trace goes to stderr here, and also travels inside the DAOException as a string.
			// The message is generic, so callers must read the detail to learn the cause.
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// Close failures are only logged. This way they never replace the returned value or a
			// DAOException that is already in flight.
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		return cartaoLoja;
	}

	/**
	 * Looks up by the cod_cartao_loja key and returns null when no row has that code.
	 */
	@Override
	public CartaoLoja buscaPorCod(int codCartaoLoja) throws DAOException {
		final String sql = "SELECT * FROM cartoes_lojas WHERE cod_cartao_loja = ?;";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CartaoLoja cartaoLoja = null;
		
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codCartaoLoja);
			rs = stmt.executeQuery();
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			
			if (rs.next()) {
				cartaoLoja = criaCartaoLoja(rs, formatter);
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		return cartaoLoja;
	}

	/**
	 * Returns every row for store nLoja, in database order, and an empty list when there are none.
	 */
	@Override
	public List<CartaoLoja> listaPorLoja(int nLoja) throws DAOException {
		final String sql = "SELECT * FROM cartoes_lojas WHERE n_loja = ?;";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CartaoLoja> list;
		
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			rs = stmt.executeQuery();
			list = new ArrayList<>();
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");;
			
			while (rs.next()) {
				list.add(criaCartaoLoja(rs, formatter));
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		return list;
	}

	/**
	 * Returns every store row for card codCartao, and an empty list when there are none.
	 */
	@Override
	public List<CartaoLoja> listaPorCartao(int codCartao) throws DAOException {
		final String sql = "SELECT * FROM cartoes_lojas WHERE cod_cartao = ?;";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CartaoLoja> list;
		
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setInt(1, codCartao);
			rs = stmt.executeQuery();
			list = new ArrayList<>();
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			
			while (rs.next()) {
				list.add(criaCartaoLoja(rs, formatter));
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
		return list;
	}

	/**
	 * Only percentual_taxa, prazo_em_dias, ativo and data_ultima_alteracao are written;
	 * cod_cartao, n_loja and data_cadastro keep their stored values. The row is chosen by
	 * getCodCartaoLoja. A null getDataUltimaAlteracao throws NullPointerException before any SQL
	 * runs, and that exception is not wrapped.
	 */
	@Override
	public boolean edita(CartaoLoja cartaoLoja) throws DAOException {
		final String sql = "UPDATE cartoes_lojas SET percentual_taxa = ?, prazo_em_dias = ?, ativo = ?, "
				+ "data_ultima_alteracao = ? WHERE cod_cartao_loja = ?;";
		PreparedStatement stmt = null;
		
		try {
			stmt = conDB.prepareStatement(sql);
			stmt.setDouble(1, cartaoLoja.getPercentualTaxa());
			stmt.setInt(2, cartaoLoja.getPrazoEmDias());
			stmt.setBoolean(3, cartaoLoja.isAtivo());
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			stmt.setString(4, cartaoLoja.getDataUltimaAlteracao().format(formatter));
			stmt.setInt(5, cartaoLoja.getCodCartaoLoja());
			
			int rows = stmt.executeUpdate();
			
			// Zero affected rows means no record has that cod_cartao_loja. The method reports this
			// as false and throws nothing.
			if (rows <= 0) {
				return false;
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
		return true;
	}

	/**
	 * Inserts a new row and lets the database assign cod_cartao_loja. It returns the generated
	 * key, or 0 when the driver returns no key row. Both getDataCadastro and
	 * getDataUltimaAlteracao must be non-null. The finally block still runs after either return.
	 */
	@Override
	public int adiciona(CartaoLoja cartaoLoja) throws DAOException {
		final String sql = "INSERT INTO cartoes_lojas (cod_cartao, percentual_taxa, prazo_em_dias, n_loja, "
				+ "data_cadastro, data_ultima_alteracao, ativo) VALUES (?, ?, ?, ?, ?, ?, ?);";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			stmt.setInt(1, cartaoLoja.getCodCartao());
			stmt.setDouble(2, cartaoLoja.getPercentualTaxa());
			stmt.setInt(3, cartaoLoja.getPrazoEmDias());
			stmt.setInt(4, cartaoLoja.getnLoja());
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			stmt.setString(5, cartaoLoja.getDataCadastro().format(formatter));
			stmt.setString(6, cartaoLoja.getDataUltimaAlteracao().format(formatter));
			stmt.setBoolean(7, cartaoLoja.isAtivo());
			
			stmt.execute();
			rs = stmt.getGeneratedKeys();
			
			if (rs.next()) {
				// The first column of the generated-keys result is taken as the new
				// cod_cartao_loja.
				return rs.getInt(1);
			} else {
				return 0;
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
		}
	}
	
	/**
	 * Expects rs to be positioned on a row and reads the columns by name. It throws SQLException
	 * for the caller's catch block to wrap.
	 */
	private CartaoLoja criaCartaoLoja(ResultSet rs, DateTimeFormatter formatter) throws SQLException {
		CartaoLoja cartaoLoja = new CartaoLoja();
		
		cartaoLoja.setAtivo(rs.getBoolean("ativo"));
		cartaoLoja.setCodCartao(rs.getInt("cod_cartao"));
		cartaoLoja.setCodCartaoLoja(rs.getInt("cod_cartao_loja"));
		
		// Only the first 19 characters are parsed, the length of yyyy-MM-dd HH:mm:ss. A stored
		// value with a fractional part, such as one ending in ".0", is cut back to whole seconds.
		// A null column or text shorter than 19 characters throws an unchecked exception, which
		// the callers do not wrap.
		LocalDateTime data = LocalDateTime.parse(rs.getString("data_cadastro").substring(0, 19), formatter);
		cartaoLoja.setDataCadastro(data);
		
		data = LocalDateTime.parse(rs.getString("data_ultima_alteracao").substring(0, 19), formatter);
		cartaoLoja.setDataUltimaAlteracao(data);
		
		cartaoLoja.setnLoja(rs.getInt("n_loja"));
		cartaoLoja.setPercentualTaxa(rs.getDouble("percentual_taxa"));
		cartaoLoja.setPrazoEmDias(rs.getInt("prazo_em_dias"));
		
		return cartaoLoja;
	}
}
