/*
 * Reads the whole unidades table through a JDBC connection the caller supplies and turns each row
 * into a Unidade through criaUnidade. The statement and result set are closed in finally, close
 * failures are only printed, and SQLExceptions surface as DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Unidade;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UnidadeDAOJDBC implements UnidadeDAO {

  private Connection conDB;

  public UnidadeDAOJDBC(final Connection conDB) {
    this.conDB = conDB;
  }

  @Override
  public List<Unidade> listaUnidades() throws DAOException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // Sorting by unid gives callers an ordered list; an empty table yields an empty list.
      final String sql = "SELECT * FROM unidades ORDER BY unid;";
      stmt = this.conDB.prepareStatement(sql);
      rs = stmt.executeQuery();
      final List<Unidade> unidades = new ArrayList<>();
      while (rs.next()) {
        unidades.add(this.criaUnidade(rs));
      }
      return unidades;
    } catch (final SQLException sqlException) {
      throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
    } finally {
      try {
        // rs is null if the query itself failed; the resulting close error is caught here and only
        // printed.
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


  /**
   * Maps the current row by column label; nReg reads as 0 when the column is NULL.
   */
  private Unidade criaUnidade(final ResultSet rs) throws SQLException {
    final Unidade unidade = new Unidade();
    unidade.setDescricao(rs.getString("descricao"));
    unidade.setUnid(rs.getString("unid"));
    unidade.setnReg(rs.getInt("nReg"));

    return unidade;
  }

}
