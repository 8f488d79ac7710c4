/*
 * Reads and writes purchase-order product rows in the produtos_pedidos_compra table over one JDBC
 * connection that the caller supplies. Each public method prepares its own statement, binds its
 * parameters, runs it, and closes its ResultSet and PreparedStatement in finally, where close
 * failures are only logged. Any SQLException becomes a DAOException that carries the stack trace
 * as text. Inserts and partial updates return the row as reread through buscaPorId, and every read
 * maps rows through criaProdutoPedidoCompra, so the column names there and the bind positions in
 * the write methods must stay in step with the table. Decimals are rescaled through GeneralUtils
 * before binding, and the last-entry date is stored as text in the pattern of the shared
 * formatter.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ProdutoPedidoCompra;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ProdutoPedidoCompraDAOJDBC implements ProdutoPedidoCompraDAO {

  /**
   * The caller owns this connection: this class never closes it or commits on it, so its lifetime
   * and transaction boundaries are decided elsewhere. Nested buscaPorId calls also run on it while
   * another statement is still open.
   */
  private Connection conDB;
  /**
   * One pattern serves both the writes in adiciona and atualiza and the parsing in
   * criaProdutoPedidoCompra, so changing it changes both the stored text and what reading accepts.
   * DateTimeFormatter is immutable, so sharing one instance needs no locking.
   */
  private DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  public ProdutoPedidoCompraDAOJDBC(Connection conDB) {
    this.conDB = conDB;
  }

  /**
   * Deletes by primary key and ignores the affected-row count, so an id that matches no row
   * completes without any signal.
   */
  @Override
  public void remove(long idProdutoPedidoCompra) throws DAOException {
    PreparedStatement stmt = null;

    try {
      String sql =
              "DELETE FROM produtos_pedidos_compra " +
              "WHERE id_produto_pedido_compra = ?;";

      stmt = conDB.prepareStatement(sql);

      stmt.setLong(1, idProdutoPedidoCompra);

      System.out.println(stmt.toString());
      stmt.execute();
    }
    catch(SQLException sqlException) {
      sqlException.printStackTrace();
      // The caught SQLException is printed and also passed on as stack-trace text. The message
      // string is fixed, so callers can tell failures apart only through that text.
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    }
    finally {
      // stmt is still null if prepareStatement threw. The exception from close then lands in this
      // catch, which only logs it, so the DAOException thrown above is the one that propagates.
      try {
        stmt.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
      }
    }
  }

  /**
   * Inserts every column except the key and returns the row as stored, reread by its generated id,
   * rather than the argument. Returns null when the driver yields no generated-key row.
   */
  @Override
  public ProdutoPedidoCompra adiciona(ProdutoPedidoCompra produtoPedidoCompra) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sql =
              "INSERT INTO produtos_pedidos_compra (" +
                                                   "id_pedido_compra, " +
                                                   "codigo_interno, " +
                                                   "codigo_de_barras, " +
                                                   "descricao, " +
                                                   "embalagem, " +
                                                   "qtd_por_embalagem, " +
                                                   "qtd_desejada, " +
                                                   "total_unidades_desejadas, " +
                                                   "custo_por_embalagem, " +
                                                   "custo_por_unidade, " +
                                                   "n_loja, " +
                                                   "observacoes, " +
                                                   "ult_ent_embalagem, " +
                                                   "ult_ent_qtd_por_embalagem, " +
                                                   "ult_ent_qtd_desejada, " +
                                                   "ult_ent_total_unidades_desejada, " +
                                                   "ult_ent_custo_por_embalagem, " +
                                                   "ult_ent_custo_por_unidade, " +
                                                   "ult_ent_nnota, " +
                                                   "ult_ent_ncompra, " +
                                                   "ult_ent_data_entrada, " +
                                                   "rel_sug_sugestao_de_compra) " +
              "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

      stmt = conDB.prepareStatement(sql);

      // Bind positions 1 to 22 follow the column list one for one. Adding a column means adding it
      // to that list, to the VALUES placeholders and here, all at the same position.
      stmt.setLong(1, produtoPedidoCompra.getIdPedidoCompra());
      stmt.setInt(2, produtoPedidoCompra.getCodigoInterno());
      stmt.setString(3, produtoPedidoCompra.getCodigoBarra());
      stmt.setString(4, produtoPedidoCompra.getDescricao());
      stmt.setString(5, produtoPedidoCompra.getEmbalagem());
      // Quantities are bound at scale 3 and money values at scale 2 through
      // GeneralUtils.getWithScale. The same scales recur in both update methods, so a change here
      // must be mirrored there.
      stmt.setBigDecimal(6, GeneralUtils.getWithScale(produtoPedidoCompra.getQtdPorEmbalagem(), 3));
      stmt.setBigDecimal(7, GeneralUtils.getWithScale(produtoPedidoCompra.getQtdDesejada(), 3));
      stmt.setBigDecimal(8, GeneralUtils.getWithScale(produtoPedidoCompra.getTotalUnidadesDesejadas(), 3));
      stmt.setBigDecimal(9, GeneralUtils.getWithScale(produtoPedidoCompra.getCustoPorEmbalagem(), 2));
      stmt.setBigDecimal(10, GeneralUtils.getWithScale(produtoPedidoCompra.getCustoPorUnidade(), 2));
      stmt.setInt(11, produtoPedidoCompra.getnLoja());
      stmt.setString(12, produtoPedidoCompra.getObservacoes());
      stmt.setString(13, produtoPedidoCompra.getUltEntEmbalagem());
      stmt.setBigDecimal(14, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntQtdPorEmbalagem(), 3));
      stmt.setBigDecimal(15, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntQtdDesejada(), 3));
      stmt.setBigDecimal(16, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntTotalUnidadesDesejada(), 3));
      stmt.setBigDecimal(17, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntCustoPorEmbalagem(), 2));
      stmt.setBigDecimal(18, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntCustoPorUnidade(), 2));
      // These Integer getters may return null, and passing null straight to setInt would unbox it
      // and throw NullPointerException. An explicit SQL NULL of type INTEGER is bound instead.
      if(produtoPedidoCompra.getUltEntNNota() != null) stmt.setInt(19, produtoPedidoCompra.getUltEntNNota());
      else stmt.setNull(19, Types.INTEGER);
      if(produtoPedidoCompra.getUltEntNCompra() != null) stmt.setInt(20, produtoPedidoCompra.getUltEntNCompra());
      else stmt.setNull(20, Types.INTEGER);
      // The last-entry date is written as yyyy-MM-dd HH:mm:ss text, or as NULL when absent.
      // criaProdutoPedidoCompra reads it back by cutting the text at the first '.'.
      stmt.setString(21, produtoPedidoCompra.getUltEntDataEntrada() != null ? produtoPedidoCompra.getUltEntDataEntrada().format(dateTimeFormatter) : null);
      stmt.setBigDecimal(22, GeneralUtils.getWithScale(produtoPedidoCompra.getRelSugSugestaoDeCompra(), 3));

      System.out.println(stmt.toString());
      stmt.execute();

      rs = stmt.getGeneratedKeys(); // generated key is being returned and captured
      // Only the first generated key is read. buscaPorId then runs a second statement on the same
      // connection while this one is still open, and its result becomes the return value.
      return rs.next() ? buscaPorId(rs.getLong(1)) : null;
    }
    catch(SQLException sqlException) {
      sqlException.printStackTrace();
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    }
    finally {
      try {
        // rs and stmt are closed in separate try blocks, so a failure closing one still lets the
        // other close. If rs was never assigned, the exception from close is caught and only
        // logged.
        rs.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
      }

      try {
        stmt.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
      }
    }
  }

  /**
   * Changes only the packaging, quantity and cost columns of one row. The order id, product
   * identity, store, notes and last-entry data are left untouched. Returns the row as reread from
   * the database, or null if the id matches no row.
   */
  @Override
  public ProdutoPedidoCompra atualizaDadosDePedido(ProdutoPedidoCompra produtoPedidoCompra) throws DAOException {
    PreparedStatement stmt = null;

    try {
      String sql =
              "UPDATE produtos_pedidos_compra " +
              "SET embalagem = ?, " +
                  "qtd_por_embalagem = ?, " +
                  "qtd_desejada = ?, " +
                  "total_unidades_desejadas = ?, " +
                  "custo_por_embalagem = ?, " +
                  "custo_por_unidade = ? " +
              "WHERE id_produto_pedido_compra = ?;";

      stmt = conDB.prepareStatement(sql);

      stmt.setString(1, produtoPedidoCompra.getEmbalagem());
      stmt.setBigDecimal(2, GeneralUtils.getWithScale(produtoPedidoCompra.getQtdPorEmbalagem(), 3));
      stmt.setBigDecimal(3, GeneralUtils.getWithScale(produtoPedidoCompra.getQtdDesejada(), 3));
      stmt.setBigDecimal(4, GeneralUtils.getWithScale(produtoPedidoCompra.getTotalUnidadesDesejadas(), 3));
      stmt.setBigDecimal(5, GeneralUtils.getWithScale(produtoPedidoCompra.getCustoPorEmbalagem(), 2));
      stmt.setBigDecimal(6, GeneralUtils.getWithScale(produtoPedidoCompra.getCustoPorUnidade(), 2));
      // The key is bound last because it fills the WHERE placeholder that follows the six SET
      // values.
      stmt.setLong(7, produtoPedidoCompra.getIdProdutoPedidoCompra());

      System.out.println(stmt.toString());
      stmt.execute();

      // Rereading after the update returns the full current state of the row, including the
      // columns this method does not set.
      return buscaPorId(produtoPedidoCompra.getIdProdutoPedidoCompra());
    }
    catch(SQLException sqlException) {
      sqlException.printStackTrace();
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    }
    finally {
      try {
        stmt.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
      }
    }
  }

  /**
   * Rewrites all 22 data columns of the row with the given id and returns the same object it
   * received, not a reread copy. An id that matches no row is not reported. Unlike the other
   * methods, this one wraps the SQLException without printing it first.
   */
  @Override
  public ProdutoPedidoCompra atualiza(ProdutoPedidoCompra produtoPedidoCompra) throws DAOException {
    PreparedStatement stmt = null;

    try {
      String sql =
              "UPDATE produtos_pedidos_compra " +
              "SET id_pedido_compra = ?, " +
                  "codigo_interno = ?, " +
                  "codigo_de_barras = ?, " +
                  "descricao = ?, " +
                  "embalagem = ?, " +
                  "qtd_por_embalagem = ?, " +
                  "qtd_desejada = ?, " +
                  "total_unidades_desejadas = ?, " +
                  "custo_por_embalagem = ?, " +
                  "custo_por_unidade = ?, " +
                  "n_loja = ?, " +
                  "observacoes = ?, " +
                  "ult_ent_embalagem = ?, " +
                  "ult_ent_qtd_por_embalagem = ?, " +
                  "ult_ent_qtd_desejada = ?, " +
                  "ult_ent_total_unidades_desejada = ?, " +
                  "ult_ent_custo_por_embalagem = ?, " +
                  "ult_ent_custo_por_unidade = ?, " +
                  "ult_ent_nnota = ?, " +
                  "ult_ent_ncompra = ?, " +
                  "ult_ent_data_entrada = ?, " +
                  "rel_sug_sugestao_de_compra = ? " +
              "WHERE id_produto_pedido_compra = ?;";

      stmt = conDB.prepareStatement(sql);

      stmt.setLong(1, produtoPedidoCompra.getIdPedidoCompra());
      stmt.setInt(2, produtoPedidoCompra.getCodigoInterno());
      stmt.setString(3, produtoPedidoCompra.getCodigoBarra());
      stmt.setString(4, produtoPedidoCompra.getDescricao());
      stmt.setString(5, produtoPedidoCompra.getEmbalagem());
      stmt.setBigDecimal(6, GeneralUtils.getWithScale(produtoPedidoCompra.getQtdPorEmbalagem(), 3));
      stmt.setBigDecimal(7, GeneralUtils.getWithScale(produtoPedidoCompra.getQtdDesejada(), 3));
      stmt.setBigDecimal(8, GeneralUtils.getWithScale(produtoPedidoCompra.getTotalUnidadesDesejadas(), 3));
      stmt.setBigDecimal(9, GeneralUtils.getWithScale(produtoPedidoCompra.getCustoPorEmbalagem(), 2));
      stmt.setBigDecimal(10, GeneralUtils.getWithScale(produtoPedidoCompra.getCustoPorUnidade(), 2));
      stmt.setInt(11, produtoPedidoCompra.getnLoja());
      stmt.setString(12, produtoPedidoCompra.getObservacoes());
      stmt.setString(13, produtoPedidoCompra.getUltEntEmbalagem());
      stmt.setBigDecimal(14, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntQtdPorEmbalagem(), 3));
      stmt.setBigDecimal(15, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntQtdDesejada(), 3));
      stmt.setBigDecimal(16, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntTotalUnidadesDesejada(), 3));
      stmt.setBigDecimal(17, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntCustoPorEmbalagem(), 2));
      stmt.setBigDecimal(18, GeneralUtils.getWithScale(produtoPedidoCompra.getUltEntCustoPorUnidade(), 2));
      if(produtoPedidoCompra.getUltEntNNota() != null) stmt.setInt(19, produtoPedidoCompra.getUltEntNNota());
      else stmt.setNull(19, Types.INTEGER);
      if(produtoPedidoCompra.getUltEntNCompra() != null) stmt.setInt(20, produtoPedidoCompra.getUltEntNCompra());
      else stmt.setNull(20, Types.INTEGER);
      stmt.setString(21, produtoPedidoCompra.getUltEntDataEntrada() != null ? produtoPedidoCompra.getUltEntDataEntrada().format(dateTimeFormatter) : null);
      stmt.setBigDecimal(22, GeneralUtils.getWithScale(produtoPedidoCompra.getRelSugSugestaoDeCompra(), 3));
      // Position 23 is the WHERE key, and positions 1 to 22 mirror the bindings in adiciona.
      stmt.setLong(23, produtoPedidoCompra.getIdProdutoPedidoCompra());

      System.out.println(stmt.toString());
      stmt.executeUpdate();

      return produtoPedidoCompra;
    }
    catch(SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    }
    finally {
      try {
        stmt.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
      }
    }
  }

  /**
   * Returns the mapped row for the key, or null when none matches. Only the first row returned is
   * read.
   */
  @Override
  public ProdutoPedidoCompra buscaPorId(long idProdutoPedidoCompra) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sql =
              "SELECT * " +
              "FROM produtos_pedidos_compra produto " +
              "WHERE produto.id_produto_pedido_compra = ?;";

      stmt = conDB.prepareStatement(sql);

      stmt.setLong(1, idProdutoPedidoCompra);

      System.out.println(stmt.toString());
      rs = stmt.executeQuery();

      return rs.next() ? criaProdutoPedidoCompra(rs) : null;
    }
    catch(SQLException sqlException) {
      sqlException.printStackTrace();
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    }
    finally {
      try {
        rs.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
      }

      try {
        stmt.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
      }
    }
  }

  /**
   * The ids are written into the SQL text as a comma-separated IN list built by
   * GeneralUtils.separaPorVirgulas, not bound as parameters, so this statement has no
   * placeholders. Rows from all the given orders come back mixed, in whatever order the database
   * returns them, since there is no ORDER BY.
   */
  @Override
  public List<ProdutoPedidoCompra> listaPorIdsPedidosCompra(long[] idsPedidosCompra) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sql =
              new StringBuilder("SELECT * ")
              .append("FROM produtos_pedidos_compra produto ")
              .append("WHERE produto.id_pedido_compra IN (")
              .append(GeneralUtils.separaPorVirgulas(idsPedidosCompra))
              .append(");")
              .toString();

      stmt = conDB.prepareStatement(sql);

      System.out.println(stmt.toString());
      rs = stmt.executeQuery();

      // When nothing matches, an empty list is returned rather than null.
      List<ProdutoPedidoCompra> produtos = new ArrayList<>();
      while(rs.next()) {
        ProdutoPedidoCompra produtoPedidoCompra = criaProdutoPedidoCompra(rs);
        produtos.add(produtoPedidoCompra);
      }

      return produtos;
    }
    catch(SQLException sqlException) {
      sqlException.printStackTrace();
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    }
    finally {
      try {
        rs.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
      }

      try {
        stmt.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
      }
    }
  }

  /**
   * Uses the same row mapping as listaPorIdsPedidosCompra, but for a single order whose id is
   * bound as a parameter. With no ORDER BY, the list order is whatever the database gives, and the
   * result is empty rather than null when nothing matches.
   */
  @Override
  public List<ProdutoPedidoCompra> listaPorIdPedidoCompra(long idPedidoCompra) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sql =
              "SELECT * " +
              "FROM produtos_pedidos_compra produto " +
              "WHERE produto.id_pedido_compra = ?;";

      stmt = conDB.prepareStatement(sql);

      stmt.setLong(1, idPedidoCompra);

      System.out.println(stmt.toString());
      rs = stmt.executeQuery();

      List<ProdutoPedidoCompra> produtos = new ArrayList<>();
      while(rs.next()) {
        ProdutoPedidoCompra produtoPedidoCompra = criaProdutoPedidoCompra(rs);
        produtos.add(produtoPedidoCompra);
      }

      return produtos;
    }
    catch(SQLException sqlException) {
      sqlException.printStackTrace();
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    }
    finally {
      try {
        rs.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(getClass()).toString());
      }

      try {
        stmt.close();
      }
      catch(Exception exception) {
        System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(getClass()).toString());
      }
    }
  }





  /********************************************* AUXILIARES *********************************************/

  private ProdutoPedidoCompra criaProdutoPedidoCompra(ResultSet rs) throws SQLException {
    // Maps the current ResultSet row by column name, so it works with SELECT * in any column
    // order. The caller must already have moved rs onto a row with next(), and a SQLException from
    // any getter propagates to the calling method.
    ProdutoPedidoCompra produtoPedidoCompra = new ProdutoPedidoCompra();
    produtoPedidoCompra.setIdProdutoPedidoCompra(rs.getLong("id_produto_pedido_compra"));
    produtoPedidoCompra.setIdPedidoCompra(rs.getLong("id_pedido_compra"));
    produtoPedidoCompra.setCodigoInterno(rs.getInt("codigo_interno"));
    produtoPedidoCompra.setCodigoBarra(rs.getString("codigo_de_barras"));
    produtoPedidoCompra.setDescricao(rs.getString("descricao"));
    produtoPedidoCompra.setEmbalagem(rs.getString("embalagem"));
    produtoPedidoCompra.setQtdPorEmbalagem(rs.getBigDecimal("qtd_por_embalagem"));
    produtoPedidoCompra.setQtdDesejada(rs.getBigDecimal("qtd_desejada"));
    produtoPedidoCompra.setTotalUnidadesDesejadas(rs.getBigDecimal("total_unidades_desejadas"));
    produtoPedidoCompra.setCustoPorEmbalagem(rs.getBigDecimal("custo_por_embalagem"));
    produtoPedidoCompra.setCustoPorUnidade(rs.getBigDecimal("custo_por_unidade"));
    produtoPedidoCompra.setnLoja(rs.getInt("n_loja"));
    produtoPedidoCompra.setObservacoes(rs.getString("observacoes"));
    produtoPedidoCompra.setUltEntEmbalagem(rs.getString("ult_ent_embalagem"));
    produtoPedidoCompra.setUltEntQtdPorEmbalagem(rs.getBigDecimal("ult_ent_qtd_por_embalagem"));
    produtoPedidoCompra.setUltEntQtdDesejada(rs.getBigDecimal("ult_ent_qtd_desejada"));
    produtoPedidoCompra.setUltEntTotalUnidadesDesejada(rs.getBigDecimal("ult_ent_total_unidades_desejada"));
    produtoPedidoCompra.setUltEntCustoPorEmbalagem(rs.getBigDecimal("ult_ent_custo_por_embalagem"));
    produtoPedidoCompra.setUltEntCustoPorUnidade(rs.getBigDecimal("ult_ent_custo_por_unidade"));
    // getInt returns 0 for a SQL NULL. A note or purchase number that adiciona or atualiza wrote
    // as NULL therefore reads back as 0, not null.
    produtoPedidoCompra.setUltEntNNota(rs.getInt("ult_ent_nnota"));
    produtoPedidoCompra.setUltEntNCompra(rs.getInt("ult_ent_ncompra"));
    String ultEntradaDataEntrada = rs.getString("ult_ent_data_entrada");
    // The stored text is cut at the first '.', which drops a fractional-seconds suffix before
    // parsing with the shared pattern. A '.' must be present, because indexOf returns -1 without
    // one and substring then throws StringIndexOutOfBoundsException. What remains must match
    // yyyy-MM-dd HH:mm:ss exactly.
    if(ultEntradaDataEntrada != null)
      produtoPedidoCompra.setUltEntDataEntrada(LocalDateTime.parse(ultEntradaDataEntrada.substring(0, ultEntradaDataEntrada.indexOf(".")), dateTimeFormatter));
    produtoPedidoCompra.setRelSugSugestaoDeCompra(rs.getBigDecimal("rel_sug_sugestao_de_compra"));
    return produtoPedidoCompra;
  }
}
