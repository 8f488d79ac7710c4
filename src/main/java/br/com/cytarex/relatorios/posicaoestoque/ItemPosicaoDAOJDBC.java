/*
 * Reads a store's stock-position report rows from the database and maps each one to an
 * ItemPosicao. Every query method builds the same SELECT: active items from itens, left-joined to
 * the store's cost, stock and balance tables, with the store number bound to all four placeholders
 * that the column list and table names carry. The methods differ only in the WHERE clause, which
 * filters by the sign of the stock quantity and by whether a balance row matched. Each row passes
 * through criaItemPosicao, which turns NULL balance columns into null wrappers. The connection is
 * given to the constructor and shared by all calls, while each call opens and closes its own
 * statement.
 */
package br.com.cytarex.relatorios.posicaoestoque;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ItemPosicaoDAOJDBC implements ItemPosicaoDAO {

	/**
	 * Supplied by the caller and used by every query. No method here closes it, so its lifetime
	 * belongs to whoever built this object.
	 */
	private Connection conDB = null;

	public ItemPosicaoDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	/**
	 * Shared column list for all queries. Its aliases are the labels criaItemPosicao reads, so
	 * renaming one here means changing it there too. The ? inside i.p? is the first JDBC parameter
	 * of every statement, ahead of the three in the table names.
	 */
	private final String COLUMNS_SQL = "i.codigobarra AS codigoBarra, i.descricao AS descricao, i.abreviacao AS abreviacao, i.p? as preco, e.qtd AS qtdEstoque, c.custo as custo, b.qtd AS qtdBalanco, b.totalcusto AS totalCusto, b.totalVenda AS totalVenda, b.totalLucro AS totalLucro, b.nReg AS nReg";

	/**
	 * Active items whose stock quantity for the store is above zero. Because e comes from a LEFT
	 * JOIN, an item with no stock row has e.qtd NULL. In SQL, NULL > 0 is not true, so such items
	 * are left out rather than treated as zero.
	 */
	@Override
	public List<ItemPosicao> listaPositivosPorLoja(final int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND e.qtd > 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			// Parameters are numbered in the order the ? marks appear in the text: first the
			// column list, then custoloja?, estoquen? and ln?mes01. All four therefore take the
			// store number, and adding a ? earlier in the SQL would shift every index.
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			// The list keeps the order the database returns, since the SQL has no ORDER BY.
			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			// One ItemPosicao is made per joined row. An item that matches several balancoprodutos
			// rows, or several cost or stock rows through LIKE, comes out once per match, so the
			// list can hold the same bar code more than once.
			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			// Only SQLException is wrapped. A NumberFormatException thrown by criaItemPosicao
			// while parsing a balance column is unchecked, so it leaves the method unwrapped,
			// after the finally block runs.
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			// If prepareStatement threw, stmt is still null and close() raises
			// NullPointerException, which this catch absorbs with a message; the same holds for rs
			// below. Errors while closing never replace the returned list or the DAOException
			// already being thrown.
			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			// Under JDBC, closing the statement above already closed its ResultSet, and close() on
			// a closed ResultSet does nothing, so this call adds no second effect.
			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Same query as listaPositivosPorLoja but keeps stock below zero. Items without a stock row
	 * are again excluded, because NULL < 0 is not true.
	 */
	@Override
	public List<ItemPosicao> listaNegativosPorLoja(final int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND e.qtd < 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Keeps items whose stock row holds exactly zero. An item with no stock row is not returned
	 * here, even though listaPorLoja would show its qtdEstoque as 0.
	 */
	@Override
	public List<ItemPosicao> listaZeradosPorLoja(final int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND e.qtd = 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Applies no filter on stock or balance, so every active item is returned, including those
	 * with no cost, stock or balance row. For such an item, custo maps to 0, qtdEstoque maps to 0
	 * because getDouble returns 0 for SQL NULL, and the balance fields map to null.
	 */
	@Override
	public List<ItemPosicao> listaPorLoja(int nLoja) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) " + "WHERE i.coddesativado = 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em "
						+ this.getClass());
			}
		}
	}

	/**
	 * Looks up one active item of the store by bar code. The parameter is compared with = against
	 * i.codigoBarra, unlike the LIKE joins, so it must match exactly.
	 */
	@Override
	public ItemPosicao buscaPorLoja(int nLoja, String codigoBarra) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i "
					+ "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) " + "WHERE i.coddesativado = 0 AND i.codigoBarra = ?;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			// The bar code is parameter 5 because the four store placeholders come first in the
			// SQL text.
			stmt.setString(5, codigoBarra);
			rs = stmt.executeQuery();

			ItemPosicao item = null;

			// Each row overwrites item. When the joins yield several rows for this bar code, the
			// last one returned is kept; with no row, item stays null.
			while (rs.next()) {
				item = criaItemPosicao(rs);
			}

			// Callers get null, not an exception, when no active item has this bar code.
			return item;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em "
						+ this.getClass());
			}
		}
	}

	/**
	 * Items with positive stock whose balance join matched. b.nReg is NULL whenever no
	 * balancoprodutos row matched, so IS NOT NULL keeps only items with a matched row whose nReg
	 * is set.
	 */
	@Override
	public List<ItemPosicao> listaParticiparamBalancoPositivosPorLoja(int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND b.nReg IS NOT NULL AND e.qtd > 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Same balance filter as listaParticiparamBalancoPositivosPorLoja, with stock below zero.
	 */
	@Override
	public List<ItemPosicao> listaParticiparamBalancoNegativosPorLoja(int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND b.nReg IS NOT NULL AND e.qtd < 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Same balance filter, with stock exactly zero. Items with no stock row are left out, because
	 * NULL = 0 is not true.
	 */
	@Override
	public List<ItemPosicao> listaParticiparamBalancoZeradosPorLoja(int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND b.nReg IS NOT NULL AND e.qtd = 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Returns every active item with a non-null b.nReg, whatever its stock. This includes items
	 * with no stock row, whose qtdEstoque then reads 0.
	 */
	@Override
	public List<ItemPosicao> listaParticiparamBalancoPorLoja(int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) " + "WHERE i.coddesativado = 0 AND b.nReg IS NOT NULL;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Uses the opposite balance test, b.nReg IS NULL, which keeps items whose balance join matched
	 * nothing (or matched a row with NULL nReg), combined with positive stock. For these rows,
	 * criaItemPosicao leaves every balance field null.
	 */
	@Override
	public List<ItemPosicao> listaNaoParticiparamBalancoPositivosPorLoja(int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND b.nReg IS NULL AND e.qtd > 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Applies the b.nReg IS NULL filter with stock below zero.
	 */
	@Override
	public List<ItemPosicao> listaNaoParticiparamBalancoNegativosPorLoja(int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND b.nReg IS NULL AND e.qtd < 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Applies the b.nReg IS NULL filter with stock exactly zero. Items lacking a stock row are
	 * still excluded.
	 */
	@Override
	public List<ItemPosicao> listaNaoParticiparamBalancoZeradosPorLoja(final int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) "
					+ "WHERE i.coddesativado = 0 AND b.nReg IS NULL AND e.qtd = 0;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Returns every active item with b.nReg NULL, whatever its stock, so items with no stock row
	 * are included with qtdEstoque 0.
	 */
	@Override
	public List<ItemPosicao> listaNaoParticiparamBalancoPorLoja(int nLoja) throws DAOException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			/* Formacao do SQL */
			String sqlTodos = "SELECT " + COLUMNS_SQL + " FROM " + "itens i " + "LEFT JOIN custoloja? c ON i.codigobarra like c.codigobarra LEFT JOIN estoquen? e ON i.codigobarra like e.codigobarra "
					+ "LEFT JOIN ln?mes01.balancoprodutos b ON i.codigobarra = trim(b.codigobarra) " + "WHERE i.coddesativado = 0 AND b.nReg IS NULL;";

			stmt = conDB.prepareStatement(sqlTodos);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, nLoja);
			stmt.setInt(4, nLoja);
			rs = stmt.executeQuery();

			List<ItemPosicao> itens = new ArrayList<ItemPosicao>();

			while (rs.next()) {
				itens.add(criaItemPosicao(rs));
			}

			return itens;

		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {

			try {
				stmt.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
			}

			try {
				rs.close();
			} catch (Exception sqlException) {
				System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
			}
		}
	}

	/**
	 * Maps the current row to an ItemPosicao by column label. JDBC label lookup ignores case, so
	 * "codigobarra" finds the alias codigoBarra. It must only be called while rs is positioned on
	 * a row, as the callers do inside while (rs.next()).
	 */
	private ItemPosicao criaItemPosicao(ResultSet rs) throws SQLException {
		ItemPosicao item = new ItemPosicao();
		String auxiliar = null;

		item.setCodigoBarra(rs.getString("codigobarra"));
		/* Sem custo cadastrado na loja, o custo unitario fica zerado */
		auxiliar = rs.getString("custo");
		// wasNull reports on the last column read, so each check must follow its own getString
		// directly. Reading another column in between would test the wrong one.
		if (rs.wasNull()) {
			item.setCustoUnitario(0D);
		} else {
			item.setCustoUnitario(GeneralUtils.badStringToDouble(auxiliar));
		}

		item.setDescricao(rs.getString("descricao"));
		// The price has no null check, unlike custo, so a NULL price reaches badStringToDouble as
		// a null String.
		item.setPrecoUnitario(GeneralUtils.badStringToDouble(rs.getString("preco")));

		// getDouble gives 0 for SQL NULL, so a missing stock row and a stock of zero look the same
		// here.
		item.setQtdEstoque(rs.getDouble("qtdEstoque"));
		auxiliar = rs.getString("qtdBalanco");
		// The balance totals stay null when the column is NULL, so callers can tell an item with
		// no balance row from one whose balance came to 0. Double.valueOf parses the text, so
		// "12.5" gives 12.5, while non-numeric text throws NumberFormatException.
		if (rs.wasNull()) {
			item.setQtdTotalBalanco(null);
		} else {
			item.setQtdTotalBalanco(Double.valueOf(auxiliar));
		}
		auxiliar = rs.getString("totalCusto");
		if (rs.wasNull()) {
			item.setCustoTotalBalanco(null);
		} else {
			item.setCustoTotalBalanco(Double.valueOf(auxiliar));
		}
		auxiliar = rs.getString("totalVenda");
		if (rs.wasNull()) {
			item.setVendaTotalBalanco(null);
		} else {
			item.setVendaTotalBalanco(Double.valueOf(auxiliar));
		}
		auxiliar = rs.getString("totalLucro");
		if (rs.wasNull()) {
			item.setLucroTotalBalanco(null);
		} else {
			item.setLucroTotalBalanco(Double.valueOf(auxiliar));
		}

		// Integer.valueOf needs plain integer text: "42" gives 42, while "42.0" throws
		// NumberFormatException, which is not wrapped in DAOException.
		auxiliar = rs.getString("nReg");
		if (rs.wasNull()) {
			item.setnRegBalancoProduto(null);
		} else {
			item.setnRegBalancoProduto(Integer.valueOf(auxiliar));
		}

		return item;
	}
}
