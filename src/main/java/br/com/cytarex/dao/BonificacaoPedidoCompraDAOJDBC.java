/*
 * Loads and stores purchase-order bonus records in the bonificacoes_pedidos_compra table through
 * one JDBC connection. Each record read is attached to its product list, fetched from a second DAO
 * built on that same connection. Both lookups read one row, map it with criaBonificacao and then
 * fill in the products. adiciona inserts a row and reloads it through buscaPorId, so the caller
 * gets what the database stored. Every SQLException is printed and rethrown as a DAOException that
 * carries the stack trace text.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.BonificacaoPedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BonificacaoPedidoCompraDAOJDBC implements BonificacaoPedidoCompraDAO {

    /**
     * Supplied by the caller and shared with the product DAO; nothing in this class opens or
     * closes it.
     */
    private Connection conDB;
    /**
     * Built in the constructor on conDB, so product queries run on the same connection as the
     * bonus queries and see the same uncommitted changes.
     */
    private ProdutoBonificacaoPedidoCompraDAOJDBC produtoBonificacaoPedidoCompraDAOJDBC;

    public static final String TABELA_BONIFICACOES_PEDIDOS_COMPRA = "bonificacoes_pedidos_compra";

    public BonificacaoPedidoCompraDAOJDBC(Connection conDB) {
        this.conDB = conDB;
        produtoBonificacaoPedidoCompraDAOJDBC = new ProdutoBonificacaoPedidoCompraDAOJDBC(conDB);
    }

    @Override
    public BonificacaoPedidoCompra buscaPorPedidoCompra(Long idPedidoCompra) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT * FROM " + TABELA_BONIFICACOES_PEDIDOS_COMPRA + " WHERE id_pedido_compra = ?;";
            stmt = conDB.prepareStatement(sql);

            stmt.setLong(1, idPedidoCompra);

            System.out.println(stmt.toString());

            rs = stmt.executeQuery();

            if (!rs.next()) return null;

            BonificacaoPedidoCompra bonificacao = criaBonificacao(rs);
            // The products are fetched while this statement and result set are still open, so the
            // connection must allow a second statement at the same time.
            bonificacao.setProdutos(produtoBonificacaoPedidoCompraDAOJDBC.listaPorBonificacao(bonificacao.getIdBonificacaoPedidoCompra()));

            return bonificacao;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            // If prepareStatement threw, stmt is still null and close raises a
            // NullPointerException; the broad catch prints only a message, so cleanup never
            // replaces the exception already being thrown.
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
            try {
                // Under JDBC, closing the statement first also closes its result set, so this
                // close is normally a no-op.
                rs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass());
            }
        }
    }

    @Override
    public BonificacaoPedidoCompra adiciona(BonificacaoPedidoCompra bonificacaoPedidoCompra) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "INSERT INTO " + TABELA_BONIFICACOES_PEDIDOS_COMPRA + " (id_pedido_compra)" + " VALUES (?);";
            stmt = conDB.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);

            stmt.setLong(1, bonificacaoPedidoCompra.getIdPedidoCompra());

            System.out.println(stmt.toString());

            stmt.execute();
            rs = stmt.getGeneratedKeys();

            if (!rs.next()) return null;

            // The result is a fresh object from buscaPorId; the argument passed in is not given
            // the new id.
            return buscaPorId(rs.getLong(1));
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
            try {
                rs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass());
            }
        }
    }

    @Override
    public BonificacaoPedidoCompra buscaPorId(Long idBonificacaoPedidoCompra) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT * FROM " + TABELA_BONIFICACOES_PEDIDOS_COMPRA + " WHERE id_bonificacao_pedido_compra = ?;";
            stmt = conDB.prepareStatement(sql);

            stmt.setLong(1, idBonificacaoPedidoCompra);

            System.out.println(stmt.toString());

            rs = stmt.executeQuery();

            if (!rs.next()) return null;

            BonificacaoPedidoCompra bonificacao = criaBonificacao(rs);
            bonificacao.setProdutos(produtoBonificacaoPedidoCompraDAOJDBC.listaPorBonificacao(bonificacao.getIdBonificacaoPedidoCompra()));

            return bonificacao;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
            try {
                rs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do ResultSet em " + getClass());
            }
        }
    }

    /**
     * getLong yields 0 for a NULL column, so a row with no order id maps to 0 rather than null.
     */
    private BonificacaoPedidoCompra criaBonificacao(ResultSet rs) throws SQLException {
        return new BonificacaoPedidoCompra(
                rs.getLong("id_bonificacao_pedido_compra"),
                rs.getLong("id_pedido_compra"));
    }
}
