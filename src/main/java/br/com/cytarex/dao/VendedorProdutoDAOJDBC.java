/*
 * Reads and writes rows of the vendedores_produtos table over one JDBC Connection given by the
 * caller, and maps each row to a VendedorProduto through criaVendedorProduto. Every public method
 * prepares a parameterized statement, prints it to standard output, runs it, and closes its
 * ResultSet and PreparedStatement in a finally block; the Connection itself is never closed here.
 * Any SQLException is printed and rethrown as a DAOException with a generic message,
 * TIPO_LOG.ERRO, the stack trace as text and a null LOG. adiciona relies on buscaPorId to return
 * the row it stored.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.VendedorProduto;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class VendedorProdutoDAOJDBC implements VendedorProdutoDAO {

	/**
	 * Shared by every call on this instance; the caller owns it and decides when it is closed.
	 */
	private Connection conDB;
	/**
	 * The table name is concatenated into each SQL string; only the ? placeholders are bound as
	 * parameters.
	 */
	public static final String TABELA_VENDEDOR_PRODUTO = "vendedores_produtos";

	public VendedorProdutoDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public VendedorProduto adiciona(VendedorProduto vendedorProduto) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "INSERT INTO " + TABELA_VENDEDOR_PRODUTO
					+ " (id_vendedor, codigo_interno, codigo_barras, descricao) "
					+ "VALUES (?, ?, ?, ?);";

			// RETURN_GENERATED_KEYS makes the driver expose the key the database assigned to the
			// new row, which is read back below.
			stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			stmt.setLong(1, vendedorProduto.getIdVendedor());
			stmt.setLong(2, vendedorProduto.getCodigoInterno());
			stmt.setString(3, vendedorProduto.getCodigoBarras());
			stmt.setString(4, vendedorProduto.getDescricao());

			System.out.println(stmt.toString());
			stmt.execute();
			rs = stmt.getGeneratedKeys();
			// The inserted row is re-read by its generated key, so the returned object carries
			// id_vendedor_produto and every column as stored. If no key comes back, the method
			// falls through to return null.
			if (rs.next()) {
				return buscaPorId(rs.getLong(1));
			}

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// Catching Exception rather than only SQLException also absorbs the
			// NullPointerException raised when rs or stmt is still null because an earlier step
			// failed. A DAOException thrown in the try is therefore not replaced by one from
			// cleanup.
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + ResultSet.class.getSimpleName() + " em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + PreparedStatement.class.getSimpleName() + " em " + this.getClass());
			}
		}
		return null;
	}

	@Override
	public void remove(Long idVendedorProduto) throws DAOException {
		PreparedStatement stmt = null;
		try {
			String sql = "DELETE FROM " + TABELA_VENDEDOR_PRODUTO + " WHERE id_vendedor_produto = ?;";
			
			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, idVendedorProduto);
			
			System.out.println(stmt.toString());
			// A DELETE that matches no row raises no error, so removing an unknown id is silent.
			stmt.execute();
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + PreparedStatement.class.getSimpleName() + " em " + this.getClass());
			}
		}
	}

	@Override
	public List<VendedorProduto> listaPorVendedor(Long idVendedor) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM " + TABELA_VENDEDOR_PRODUTO + " WHERE id_vendedor = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, idVendedor);
			
			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			// Empty, never null, when no row matches idVendedor.
			List<VendedorProduto> list = new ArrayList<>();
			while (rs.next()) {
				list.add(criaVendedorProduto(rs));
			}
			return list;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + ResultSet.class.getSimpleName() + " em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + PreparedStatement.class.getSimpleName() + " em " + this.getClass());
			}
		}
	}

	@Override
	public VendedorProduto buscaPorVendedorECodigoBarras(Long idVendedor, String codigoBarras) throws DAOException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM " + TABELA_VENDEDOR_PRODUTO + " WHERE id_vendedor = ? AND codigo_barras = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, idVendedor);
			stmt.setString(2, codigoBarras);

			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			// Only the first matching row is mapped. Further rows with the same id_vendedor and
			// codigo_barras are ignored, and no match yields null.
			if (rs.next()) {
				return criaVendedorProduto(rs);
			}

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + ResultSet.class.getSimpleName() + " em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + PreparedStatement.class.getSimpleName() + " em " + this.getClass());
			}
		}
		return null;
	}

	@Override
	public VendedorProduto buscaPorId(Long idVendedorProduto) throws DAOException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM " + TABELA_VENDEDOR_PRODUTO + " WHERE id_vendedor_produto = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, idVendedorProduto);

			System.out.println(stmt.toString());
			rs = stmt.executeQuery();
			// Yields null when no row has this id.
			if (rs.next()) {
				return criaVendedorProduto(rs);
			}

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + ResultSet.class.getSimpleName() + " em " + this.getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do " + PreparedStatement.class.getSimpleName() + " em " + this.getClass());
			}
		}
		return null;
	}

	/**
	 * Maps the row the cursor is on and does not advance rs, so the caller must first have called
	 * rs.next() and got true.
	 */
	private VendedorProduto criaVendedorProduto(ResultSet rs) throws SQLException {
		VendedorProduto v = new VendedorProduto();
		v.setCodigoBarras(rs.getString("codigo_barras"));
		v.setCodigoInterno(rs.getInt("codigo_interno"));
		v.setDescricao(rs.getString("descricao"));
		v.setIdVendedor(rs.getLong("id_vendedor"));
		v.setIdVendedorProduto(rs.getLong("id_vendedor_produto"));
		return v;
	}
}
