/*
 * Implements the fee DAO with plain JDBC over a connection the caller supplies; this class never
 * opens, commits or closes it. Each method prepares a parameterized statement on
 * taxa_tipo_pagamento and turns rows into objects through criaTaxa. It closes its ResultSet and
 * PreparedStatement in finally, printing to stderr if a close fails. SQLExceptions are rethrown as
 * DAOException carrying the stack trace as text. Single lookups return null when nothing matches,
 * and the list and map methods return empty collections.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TaxaTipoPagamento;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxaTipoPagamentoDAOJDBC implements TaxaTipoPagamentoDAO {

  /**
   * Shared by every call on this instance, so transaction state and closing belong to whoever
   * passed it in.
   */
  private Connection conDB;

  public TaxaTipoPagamentoDAOJDBC(final Connection conDB) {
    this.conDB = conDB;
  }

  @Override
  public TaxaTipoPagamento buscaPorIdEEmpresa(final Integer idTaxaTipoPagamento, final Integer idEmpresa) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      final String sql = "SELECT * FROM taxa_tipo_pagamento WHERE id_taxa_tipo_pagamento = ? AND id_empresa = ?;";
      stmt = this.conDB.prepareStatement(sql);
      stmt.setInt(1, idTaxaTipoPagamento);
      stmt.setInt(2, idEmpresa);

      rs = stmt.executeQuery();

      // Stays null when no row matches, and callers must handle that; if several rows matched,
      // only the first is used.
      TaxaTipoPagamento taxa = null;

      if (rs.next()) {
        taxa = this.criaTaxa(rs);
      }

      return taxa;

    } catch (final SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    } finally {
      try {
        // rs is still null when prepareStatement or executeQuery threw; close then fails into this
        // catch, which only prints, so the DAOException from the catch above still propagates.
        rs.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
      }

      try {
        stmt.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
      }
    }
  }

  @Override
  public TaxaTipoPagamento buscaPorCartaoEEmpresa(final String cartao, final Integer idEmpresa) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      // adiciona stores cards in upper case; whether a differently cased argument matches here
      // depends on the column's collation.
      final String sql = "SELECT * FROM taxa_tipo_pagamento WHERE id_empresa = ? and cartao = ?;";
      stmt = this.conDB.prepareStatement(sql);
      stmt.setInt(1, idEmpresa);
      stmt.setString(2, cartao);

      rs = stmt.executeQuery();

      TaxaTipoPagamento taxa = null;

      if (rs.next()) {
        taxa = this.criaTaxa(rs);
      }

      return taxa;

    } catch (final SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    } finally {
      try {
        rs.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
      }

      try {
        stmt.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
      }
    }
  }

  @Override
  public Map<String, TaxaTipoPagamento> mapeiaPorEmpresa(final Integer idEmpresa) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      final String sql = "SELECT * FROM taxa_tipo_pagamento WHERE id_empresa = ?;";
      stmt = this.conDB.prepareStatement(sql);
      stmt.setInt(1, idEmpresa);

      rs = stmt.executeQuery();

      final Map<String, TaxaTipoPagamento> cartoes = new HashMap<>();

      // No ativo filter, so inactive records are included.
      while (rs.next()) {
        final TaxaTipoPagamento taxa = this.criaTaxa(rs);
        // Keyed by card: when two rows of the company share a card, the later row overwrites the
        // earlier, so the map can hold fewer entries than listaPorEmpresa returns.
        cartoes.put(taxa.getCartao(), taxa);
      }

      return cartoes;
    } catch (final SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    } finally {
      try {
        rs.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
      }

      try {
        stmt.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
      }
    }
  }

  @Override
  public List<TaxaTipoPagamento> listaPorEmpresa(final Integer idEmpresa) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      final String sql = "SELECT * FROM taxa_tipo_pagamento WHERE id_empresa = ?;";
      stmt = this.conDB.prepareStatement(sql);
      stmt.setInt(1, idEmpresa);

      rs = stmt.executeQuery();

      // Holds every record of the company, active or not, in database order, since there is no
      // ORDER BY.
      final List<TaxaTipoPagamento> cartoes = new ArrayList<>();

      while (rs.next()) {
        cartoes.add(this.criaTaxa(rs));
      }

      return cartoes;
    } catch (final SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    } finally {
      try {
        rs.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
      }

      try {
        stmt.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
      }
    }
  }

  @Override
  public Integer adiciona(final TaxaTipoPagamento taxaTipoPagamento) throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      // ativo is not inserted, so a new row gets the column default; the id comes from the
      // database and is read back through the generated keys.
      final String sql = "INSERT INTO taxa_tipo_pagamento (cartao, prazo, taxa, id_empresa) VALUES (?, ?, ?, ?);";
      stmt = this.conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      // A null card throws NullPointerException here, which is not an SQLException and so is not
      // wrapped in DAOException.
      stmt.setString(1, taxaTipoPagamento.getCartao().toUpperCase());
      stmt.setInt(2, taxaTipoPagamento.getPrazo());
      stmt.setDouble(3, taxaTipoPagamento.getTaxa());
      stmt.setInt(4, taxaTipoPagamento.getIdEmpresa());

      stmt.execute();

      // Stays null if the driver reports no generated key.
      Integer generatedKey = null;

      rs = stmt.getGeneratedKeys();

      if (rs.next()) {
        generatedKey = rs.getInt(1);
      }

      return generatedKey;

    } catch (final SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    } finally {
      try {
        rs.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
      }

      try {
        stmt.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
      }
    }
  }

  @Override
  public boolean atualiza(final TaxaTipoPagamento taxaTipoPagamento) throws DAOException {
    PreparedStatement stmt = null;

    try {
      // The row is found by id alone, without id_empresa, and unlike adiciona the card is written
      // exactly as given, without upper-casing.
      final String sql = "UPDATE taxa_tipo_pagamento SET cartao = ?, taxa = ?, prazo = ?, ativo = ? WHERE id_taxa_tipo_pagamento = ?;";
      stmt = this.conDB.prepareStatement(sql);
      stmt.setString(1, taxaTipoPagamento.getCartao());
      stmt.setDouble(2, taxaTipoPagamento.getTaxa());
      stmt.setInt(3, taxaTipoPagamento.getPrazo());
      stmt.setBoolean(4, taxaTipoPagamento.isAtivo());
      stmt.setInt(5, taxaTipoPagamento.getIdTaxaTipoPagamento());

      stmt.execute();

      // A count of zero, for instance when no row has that id, makes the method return false;
      // otherwise control falls past the finally to return true.
      final int updatedRows = stmt.getUpdateCount();

      if (updatedRows <= 0) {
        return false;
      }

    } catch (final SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    } finally {
      try {
        stmt.close();
      } catch (final Exception e) {
        System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
      }
    }
    return true;
  }

  /**
   * Reads the row the caller already moved to with next(), by column label; getInt, getDouble and
   * getBoolean give 0 or false for SQL NULL.
   */
  private TaxaTipoPagamento criaTaxa(final ResultSet rs) throws SQLException {
    final TaxaTipoPagamento taxaTipoPagamento = new TaxaTipoPagamento();
    taxaTipoPagamento.setAtivo(rs.getBoolean("ativo"));
    taxaTipoPagamento.setCartao(rs.getString("cartao"));
    taxaTipoPagamento.setIdTaxaTipoPagamento(rs.getInt("id_taxa_tipo_pagamento"));
    taxaTipoPagamento.setPrazo(rs.getInt("prazo"));
    taxaTipoPagamento.setTaxa(rs.getDouble("taxa"));
    taxaTipoPagamento.setIdEmpresa(rs.getInt("id_empresa"));

    return taxaTipoPagamento;
  }
}
