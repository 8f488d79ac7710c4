/*
 * Reads and writes purchase orders in the pedidos_compra table over a JDBC connection supplied by
 * the caller, and passes that same connection to a ProdutoPedidoCompraDAOJDBC that loads each
 * order's product lines. Each public method prepares its own statement, binds parameters, runs it
 * and closes what it opened in finally, turning SQLException into DAOException. Dates are written
 * as formatted text and read back as text, which criaPedidoCompra parses while building a
 * PedidoCompra from the current row for every query. adiciona and the paged listing also call
 * buscaPorId and countNaoCancelados, so they run extra queries on the same connection.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PedidoCompra;
import br.com.cytarex.modelo.STATUS_PEDIDO_COMPRA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class PedidoCompraDAOJDBC implements PedidoCompraDAO {

    /**
     * Shared with produtoPedidoCompraDAO and never opened or closed here, so its lifecycle and
     * transaction mode belong to the caller.
     */
    private Connection conDB;
    private ProdutoPedidoCompraDAO produtoPedidoCompraDAO;
    /**
     * Used only by criaPedidoCompra; atualiza and adiciona build local formatters with the same
     * patterns that shadow these fields.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public PedidoCompraDAOJDBC(Connection conDB) {
        this.conDB = conDB;
        produtoPedidoCompraDAO = new ProdutoPedidoCompraDAOJDBC(this.conDB);
    }

    @Override
    public void cancela(final long idPedidoCompra) throws DAOException {
        // Stays null if prepareStatement fails; the close in finally then throws a
        // NullPointerException, which its catch turns into a printed message.
        PreparedStatement stmt = null;
        try {
            // Soft delete: the row is kept, flagged as cancelled and stamped with the database
            // server's current time, and an unknown id updates zero rows without error.
            String sql = "UPDATE pedidos_compra pedido SET cancelado = true, data_cancelamento = NOW() WHERE pedido.id_pedido_compra = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setLong(1, idPedidoCompra);
            stmt.executeUpdate();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
            }
        }
    }

    @Override
    public int countNaoCancelados() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT count(*) FROM pedidos_compra pedido WHERE cancelado = false;";
            stmt = conDB.prepareStatement(sql);
            rs = stmt.executeQuery();
            // Prints the prepared statement to standard output as a query trace.
            System.out.println(stmt.toString());
            if (rs.next()) {
                return rs.getInt(1);
            }
            // count(*) with no GROUP BY returns one row, so this line is only a fallback.
            return 0;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
            }
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
            }
        }
    }

    @Override
    public DataBasePage<PedidoCompra> listaPedidosNaoCanceladosPaginadoDescLazy(final int skip, final int limit, final boolean detalhado) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PedidoCompra pedidoCompra;
        try {
            // LIMIT offset, count: skip=20 and limit=10 return the 21st through 30th non-cancelled
            // orders, newest id first.
            String sql = "SELECT * FROM pedidos_compra pedido WHERE cancelado = false ORDER BY id_pedido_compra DESC LIMIT ?, ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, skip);
            stmt.setInt(2, limit);
            rs = stmt.executeQuery();
            List<PedidoCompra> pedidos = new ArrayList<>();
            System.out.println(stmt.toString());
            while (rs.next()) {
                pedidoCompra = criaPedidoCompra(rs);
                pedidos.add(pedidoCompra);
            }
            // Runs after the row loop, once per order, so a detailed page of 10 orders costs 10
            // more product queries.
            if (detalhado) {
                for (PedidoCompra pedido : pedidos) {
                    pedido.setProdutos(produtoPedidoCompraDAO.listaPorIdPedidoCompra(pedido.getIdPedidoCompra()));
                }
            }
            // The total is the number of all non-cancelled orders, not the page size, and comes
            // from a separate count query.
            return new DataBasePage<>(pedidos, countNaoCancelados(), skip, limit);
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
            }
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
            }
        }
    }

    @Override
    public PedidoCompra atualiza(PedidoCompra pedidoCompra) throws DAOException {
        PreparedStatement stmt = null;
        try {
            // Shadows the field; it starts with the timestamp pattern and is switched to date-only
            // before the report dates are bound.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // Every column except nome_fornecedor is overwritten, so fields left null on the
            // object become NULL in the row, while the supplier name keeps its stored value.
            String sql = "UPDATE pedidos_compra SET data_em_construcao = ?, cod_fornecedor = ?, status = ?, data_construido = ?, descricao = ?, observacoes = ?, "
                    + "cancelado = ?, motivo_cancelamento = ?, data_cancelamento = ?, rel_sug_data_inicial = ?, rel_sug_data_final = ?, n_loja = ? WHERE id_pedido_compra = ?;";
            stmt = conDB.prepareStatement(sql);
            // getDataEmConstrucao and getStatus must not be null: format and getValue run without
            // a null check, and the resulting NullPointerException is not wrapped in DAOException.
            stmt.setString(1, dateTimeFormatter.format(pedidoCompra.getDataEmConstrucao()));
            stmt.setInt(2, pedidoCompra.getCodFornecedor());
            stmt.setInt(3, pedidoCompra.getStatus().getValue());
            stmt.setString(4, pedidoCompra.getDataConstruido() != null
                    ? dateTimeFormatter.format(pedidoCompra.getDataConstruido()) : null);
            stmt.setString(5, pedidoCompra.getDescricao());
            stmt.setString(6, pedidoCompra.getObservacoes());
            stmt.setBoolean(7, pedidoCompra.isCancelado());
            stmt.setString(8, pedidoCompra.getMotivoCancelamento());
            stmt.setString(9, pedidoCompra.getDataCancelamento() != null
                    ? dateTimeFormatter.format(pedidoCompra.getDataCancelamento()) : null);
            // Report dates are stored as yyyy-MM-dd, with no time part.
            dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            stmt.setString(10, pedidoCompra.getRelSugDataInicial() != null
                    ? dateTimeFormatter.format(pedidoCompra.getRelSugDataInicial()) : null);
            stmt.setString(11, pedidoCompra.getRelSugDataFinal() != null
                    ? dateTimeFormatter.format(pedidoCompra.getRelSugDataFinal()) : null);
            // getnLoja returns a wrapper; a null is bound as SQL NULL instead of being unboxed,
            // which would throw.
            if (pedidoCompra.getnLoja() != null) {
                stmt.setLong(12, pedidoCompra.getnLoja());
            } else {
                stmt.setNull(12, Types.INTEGER);
            }
            stmt.setLong(13, pedidoCompra.getIdPedidoCompra());
            System.out.println(stmt.toString());
            stmt.executeUpdate();
            // Returns the same instance it was given without reloading it, and an id that matches
            // no row gives no error.
            return pedidoCompra;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
            }
        }
    }

    @Override
    public PedidoCompra adiciona(PedidoCompra pedidoCompra) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Unlike the UPDATE, this writes nome_fornecedor and puts n_loja before the report
            // dates, so its parameter indexes differ from those in atualiza.
            String sql = "INSERT INTO pedidos_compra (data_em_construcao, cod_fornecedor, nome_fornecedor, status, data_construido, descricao, observacoes, "
                    + "cancelado, motivo_cancelamento, data_cancelamento, n_loja, rel_sug_data_inicial, rel_sug_data_final) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            stmt = conDB.prepareStatement(sql);
            stmt.setString(1, dateTimeFormatter.format(pedidoCompra.getDataEmConstrucao()));
            stmt.setInt(2, pedidoCompra.getCodFornecedor());
            stmt.setString(3, pedidoCompra.getNomeFornecedor());
            stmt.setInt(4, pedidoCompra.getStatus().getValue());
            stmt.setString(5, pedidoCompra.getDataConstruido() != null
                    ? dateTimeFormatter.format(pedidoCompra.getDataConstruido()) : null);
            stmt.setString(6, pedidoCompra.getDescricao());
            stmt.setString(7, pedidoCompra.getObservacoes());
            stmt.setBoolean(8, pedidoCompra.isCancelado());
            stmt.setString(9, pedidoCompra.getMotivoCancelamento());
            stmt.setString(10, pedidoCompra.getDataCancelamento() != null
                    ? dateTimeFormatter.format(pedidoCompra.getDataCancelamento()) : null);
            if (pedidoCompra.getnLoja() == null) {
                stmt.setNull(11, Types.INTEGER);
            } else {
                stmt.setInt(11, pedidoCompra.getnLoja());
            }
            dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // As in atualiza, a missing report date is sent as NULL.
            stmt.setString(12, pedidoCompra.getRelSugDataInicial() != null
                    ? dateTimeFormatter.format(pedidoCompra.getRelSugDataInicial()) : null);
            stmt.setString(13, pedidoCompra.getRelSugDataFinal() != null
                    ? dateTimeFormatter.format(pedidoCompra.getRelSugDataFinal()) : null);
            System.out.println(stmt.toString());
            stmt.execute();
            // The generated id is used to reload the row through buscaPorId, so the caller gets
            // the stored values plus that order's product lines instead of the object passed in;
            // null is returned when no key comes back.
            rs = stmt.getGeneratedKeys();
            if (rs.next()) {
                return buscaPorId(rs.getLong(1));
            }
            return null;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
            }
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
            }
        }
    }

    @Override
    public PedidoCompra buscaPorId(final long idPedidoCompra) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PedidoCompra pedidoCompra;
        try {
            String sql = "SELECT * FROM pedidos_compra pedido WHERE id_pedido_compra = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setLong(1, idPedidoCompra);
            rs = stmt.executeQuery();
            if (rs.next()) {
                pedidoCompra = criaPedidoCompra(rs);
                // Product lines are always loaded here, unlike the paged listing, where they
                // depend on detalhado.
                pedidoCompra.setProdutos(produtoPedidoCompraDAO.listaPorIdPedidoCompra(idPedidoCompra));
                System.out.println(stmt.toString());
                return pedidoCompra;
            } else {
                // An unknown id yields null, not an exception.
                return null;
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
            }
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
            }
        }
    }

    /**
     * Maps only the row the cursor is on, so the caller must already have advanced rs with next();
     * product lines are left unset.
     */
    private PedidoCompra criaPedidoCompra(ResultSet rs) throws DAOException, SQLException {
        PedidoCompra pedidoCompra = new PedidoCompra();
        pedidoCompra.setIdPedidoCompra(rs.getLong("id_pedido_compra"));
        // Timestamps arrive as text with a fractional part, and everything from the first '.' on
        // is dropped before parsing, so text ending in '10:30:00.0' is parsed up to '10:30:00'.
        // Text without a '.' makes substring(0, -1) throw StringIndexOutOfBoundsException, which
        // is not a SQLException.
        String dataEmConstrucaoString = rs.getString("data_em_construcao");
        if (dataEmConstrucaoString != null) {
            pedidoCompra.setDataEmConstrucao(LocalDateTime.parse(dataEmConstrucaoString.substring(0,
                    dataEmConstrucaoString.indexOf(".")), dateTimeFormatter));
        }
        pedidoCompra.setCodFornecedor(rs.getInt("cod_fornecedor"));
        pedidoCompra.setNomeFornecedor(rs.getString("nome_fornecedor"));
        // The stored int goes back to the enum through fromValue, mirroring the getValue call used
        // when writing.
        pedidoCompra.setStatus(STATUS_PEDIDO_COMPRA.fromValue(rs.getInt("status")));
        String dataConstruidoString = rs.getString("data_construido");
        if (dataConstruidoString != null) {
            pedidoCompra.setDataConstruido(LocalDateTime.parse(dataConstruidoString.substring(0,
                    dataConstruidoString.indexOf(".")), dateTimeFormatter));
        }
        pedidoCompra.setDescricao(rs.getString("descricao"));
        pedidoCompra.setObservacoes(rs.getString("observacoes"));
        pedidoCompra.setCancelado(rs.getBoolean("cancelado"));
        pedidoCompra.setMotivoCancelamento(rs.getString("motivo_cancelamento"));
        String dataCancelamentoString = rs.getString("data_cancelamento");
        if (dataCancelamentoString != null) {
            pedidoCompra.setDataCancelamento(LocalDateTime.parse(dataCancelamentoString.substring(0,
                    dataCancelamentoString.indexOf(".")), dateTimeFormatter));
        }
        // Report dates have no time part, so the whole text is parsed with yyyy-MM-dd.
        String dataSugDataInicialString = rs.getString("rel_sug_data_inicial");
        if (dataSugDataInicialString != null) {
            pedidoCompra.setRelSugDataInicial(LocalDate.parse(dataSugDataInicialString, dateFormatter));
        }
        String dataSugDataFinalString = rs.getString("rel_sug_data_final");
        if (dataSugDataFinalString != null) {
            pedidoCompra.setRelSugDataFinal(LocalDate.parse(dataSugDataFinalString, dateFormatter));
        }
        // Read as text so that a NULL column stays a null Integer, where getInt would give 0.
        String lojaString = rs.getString("n_loja");
        if (lojaString != null) {
            pedidoCompra.setnLoja(Integer.valueOf(lojaString));
        }
        return pedidoCompra;
    }
}
