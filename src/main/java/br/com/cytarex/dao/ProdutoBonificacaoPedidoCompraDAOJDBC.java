/*
 * Stores and reads bonus purchase-order product rows in one relational table through JDBC, using
 * the single Connection given at construction. Each public method builds a parameterized SQL
 * statement, prints its text to standard output, runs it, and turns any SQLException into a
 * DAOException that carries the stack trace as text. Reads go through criaProduto, which maps one
 * result row to a model object, and adiciona reuses buscaPorId to return the stored row after
 * inserting it. Statements and result sets are opened and closed inside each call, but the
 * connection is never closed here, so the caller owns its lifetime.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ProdutoBonificacaoPedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ProdutoBonificacaoPedidoCompraDAOJDBC implements ProdutoBonificacaoPedidoCompraDAO {

	/**
	 * Every method shares this connection and none closes it; any transaction or auto-commit
	 * setting comes from whoever created it.
	 */
	private Connection conDB;
	/**
	 * Every SQL string below is built from this constant, so it is the one place that sets the
	 * target table for all five statements.
	 */
	public static final String TABELA_PRODUTO_BONIFICACAO_PEDIDO_COMPRA = "produtos_bonificacoes_pedidos_compra";

	public ProdutoBonificacaoPedidoCompraDAOJDBC(Connection conDB) {
		this.conDB = conDB;
	}

	@Override
	public ProdutoBonificacaoPedidoCompra adiciona(ProdutoBonificacaoPedidoCompra produtoBonificacaoPedidoCompra)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// The column order here must match parameter indexes 1 to 12 set below; the row's own
			// key column is left out so the database generates it.
			String sql = "INSERT INTO " + TABELA_PRODUTO_BONIFICACAO_PEDIDO_COMPRA
					+ " (id_bonificacao_pedido_compra, codigo_interno, codigo_de_barras, descricao,"
					+ " embalagem, qtd_por_embalagem, qtd, total_unidades, n_loja, observacoes, custo_por_embalagem,"
					+ " custo_por_unidade) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

			// RETURN_GENERATED_KEYS is needed so that getGeneratedKeys below can hand back the new
			// primary key.
			stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			stmt.setLong(1, produtoBonificacaoPedidoCompra.getIdBonificacaoPedidoCompra());
			stmt.setInt(2, produtoBonificacaoPedidoCompra.getCodigoInterno());
			stmt.setString(3, produtoBonificacaoPedidoCompra.getCodigoBarra());
			stmt.setString(4, produtoBonificacaoPedidoCompra.getDescricao());
			stmt.setString(5, produtoBonificacaoPedidoCompra.getEmbalagem());
			// Quantities at indexes 6 to 8 are passed at scale 3, and costs at indexes 11 and 12
			// at scale 2, through GeneralUtils.getWithScale.
			stmt.setBigDecimal(6, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getQtdPorEmbalagem(), 3));
			stmt.setBigDecimal(7, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getQtd(), 3));
			stmt.setBigDecimal(8, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getTotalUnidades(), 3));
			stmt.setInt(9, produtoBonificacaoPedidoCompra.getnLoja());
			stmt.setString(10, produtoBonificacaoPedidoCompra.getObservacoes());
			stmt.setBigDecimal(11, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getCustoPorEmbalagem(), 2));
			stmt.setBigDecimal(12, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getCustoPorUnidade(), 2));

			// Logs the statement; what toString prints depends on the JDBC driver.
			System.out.println(stmt.toString());

			stmt.execute();

			rs = stmt.getGeneratedKeys();

			// With no generated key there is no row to re-read, so the caller gets null instead of
			// an object.
			if (!rs.next()) {
				return null;
			}

			// Re-reads the inserted row, so the caller gets the values the database stored,
			// including the new id, rather than the object it passed in; buscaPorId opens its own
			// statement on the same connection while this one is still open.
			return buscaPorId(rs.getLong(1));
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			// Callers only ever see DAOException, and the original SQLException survives only as
			// stack-trace text in the third argument.
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			// Each close has its own try, so a failure closing the ResultSet still lets the
			// PreparedStatement close; errors are printed, not thrown, so they never replace the
			// method's return value or exception.
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}

			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	@Override
	public ProdutoBonificacaoPedidoCompra atualiza(ProdutoBonificacaoPedidoCompra produtoBonificacaoPedidoCompra)
			throws DAOException {
		PreparedStatement stmt = null;

		try {
			// Every column is overwritten, including the parent id; the row is picked by its own
			// key, which is bound last at index 13.
			String sql = "UPDATE " + TABELA_PRODUTO_BONIFICACAO_PEDIDO_COMPRA + " SET"
					+ " id_bonificacao_pedido_compra = ?, codigo_interno = ?, codigo_de_barras = ?, descricao = ?,"
					+ " embalagem = ?, qtd_por_embalagem = ?, qtd = ?, total_unidades = ?, n_loja = ?, observacoes = ?,"
					+ " custo_por_embalagem = ?, custo_por_unidade = ? WHERE id_produto_bonificacao_pedido_compra = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, produtoBonificacaoPedidoCompra.getIdBonificacaoPedidoCompra());
			stmt.setInt(2, produtoBonificacaoPedidoCompra.getCodigoInterno());
			stmt.setString(3, produtoBonificacaoPedidoCompra.getCodigoBarra());
			stmt.setString(4, produtoBonificacaoPedidoCompra.getDescricao());
			stmt.setString(5, produtoBonificacaoPedidoCompra.getEmbalagem());
			stmt.setBigDecimal(6, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getQtdPorEmbalagem(), 3));
			stmt.setBigDecimal(7, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getQtd(), 3));
			stmt.setBigDecimal(8, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getTotalUnidades(), 3));
			stmt.setInt(9, produtoBonificacaoPedidoCompra.getnLoja());
			stmt.setString(10, produtoBonificacaoPedidoCompra.getObservacoes());
			stmt.setBigDecimal(11, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getCustoPorEmbalagem(), 2));
			stmt.setBigDecimal(12, GeneralUtils.getWithScale(produtoBonificacaoPedidoCompra.getCustoPorUnidade(), 2));
			stmt.setLong(13, produtoBonificacaoPedidoCompra.getIdProdutoBonificacaoPedidoCompra());

			System.out.println(stmt.toString());

			// The number of changed rows is not checked, so an id that matches no row still
			// returns normally.
			stmt.executeUpdate();

			// Returns the caller's own object rather than a re-read row, so it keeps the values as
			// given, not as the database stored them.
			return produtoBonificacaoPedidoCompra;
		} catch (SQLException sqlException) {
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	@Override
	public ProdutoBonificacaoPedidoCompra buscaPorId(Long idProdutoBonificacaoPedidoCompra) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT * FROM " + TABELA_PRODUTO_BONIFICACAO_PEDIDO_COMPRA
					+ " produto WHERE produto.id_produto_bonificacao_pedido_compra = ?;";

			stmt = conDB.prepareStatement(sql);
			// setLong takes a primitive, so a null id unboxes into a NullPointerException; that is
			// not a SQLException, so it escapes the catch below.
			stmt.setLong(1, idProdutoBonificacaoPedidoCompra);

			System.out.println(stmt.toString());

			rs = stmt.executeQuery();

			// Only the first row is read, and null tells the caller that no row has this id.
			if (!rs.next()) {
				return null;
			}

			return criaProduto(rs);
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}

			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	@Override
	public List<ProdutoBonificacaoPedidoCompra> listaPorBonificacao(Long idBonificacaoPedidoCompra)
			throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Filters on the parent id, so every product row belonging to one bonus is returned.
			String sql = "SELECT * FROM " + TABELA_PRODUTO_BONIFICACAO_PEDIDO_COMPRA
					+ " produto WHERE produto.id_bonificacao_pedido_compra = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, idBonificacaoPedidoCompra);

			System.out.println(stmt.toString());

			rs = stmt.executeQuery();

			// A parent id with no rows yields an empty list, never null.
			List<ProdutoBonificacaoPedidoCompra> list = new ArrayList<>();

			// criaProduto reads only the current row, so the cursor advances here once per list
			// element.
			while (rs.next()) {
				list.add(criaProduto(rs));
			}

			return list;
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}

			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	@Override
	public void remove(Long idProdutoBonificacaoPedidoCompra) throws DAOException {
		PreparedStatement stmt = null;

		try {
			String sql = "DELETE FROM " + TABELA_PRODUTO_BONIFICACAO_PEDIDO_COMPRA
					+ " WHERE id_produto_bonificacao_pedido_compra = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setLong(1, idProdutoBonificacaoPedidoCompra);

			System.out.println(stmt.toString());

			// Deleting an id that matches no row finishes without error.
			stmt.execute();
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(sqlException), null);
		} finally {
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * Maps the row under the cursor by column name, so it works with SELECT * in any column order,
	 * and it does not move the cursor itself.
	 */
	private ProdutoBonificacaoPedidoCompra criaProduto(ResultSet rs) throws SQLException {
		ProdutoBonificacaoPedidoCompra produtoBonificacaoPedidoCompra = new ProdutoBonificacaoPedidoCompra();

		produtoBonificacaoPedidoCompra
				.setIdProdutoBonificacaoPedidoCompra(rs.getLong("id_produto_bonificacao_pedido_compra"));
		// Under JDBC, getLong and getInt return 0 for a SQL NULL, while getString and
		// getBigDecimal return null.
		produtoBonificacaoPedidoCompra.setIdBonificacaoPedidoCompra(rs.getLong("id_bonificacao_pedido_compra"));
		produtoBonificacaoPedidoCompra.setCodigoInterno(rs.getInt("codigo_interno"));
		produtoBonificacaoPedidoCompra.setCodigoBarra(rs.getString("codigo_de_barras"));
		produtoBonificacaoPedidoCompra.setDescricao(rs.getString("descricao"));
		produtoBonificacaoPedidoCompra.setEmbalagem(rs.getString("embalagem"));
		produtoBonificacaoPedidoCompra.setQtdPorEmbalagem(rs.getBigDecimal("qtd_por_embalagem"));
		produtoBonificacaoPedidoCompra.setQtd(rs.getBigDecimal("qtd"));
		produtoBonificacaoPedidoCompra.setTotalUnidades(rs.getBigDecimal("total_unidades"));
		produtoBonificacaoPedidoCompra.setnLoja(rs.getInt("n_loja"));
		produtoBonificacaoPedidoCompra.setObservacoes(rs.getString("observacoes"));
		produtoBonificacaoPedidoCompra.setCustoPorEmbalagem(rs.getBigDecimal("custo_por_embalagem"));
		produtoBonificacaoPedidoCompra.setCustoPorUnidade(rs.getBigDecimal("custo_por_unidade"));

		return produtoBonificacaoPedidoCompra;
	}
}
