/*
 * Reads and writes card rows in the cartoes table over one JDBC connection supplied by the caller.
 * Every read maps rows through createCartao, which turns the text date columns back into
 * LocalDateTime with the same yyyy-MM-dd HH:mm:ss pattern the writes use to format them. The
 * queries return a list, a map keyed by code, or a single row. The writes return an affected-row
 * count, a success flag or the generated code. Each SQLException is printed and rethrown as a
 * DAOException with the stack trace text, and each method closes its own statement and result set.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Cartao;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartaoDAOJDBC implements CartaoDAO {

    /**
     * Owned by the caller; no method here closes it.
     */
    private Connection conDB;
    private final static String TABELA_CARTOES = "cartoes";

    public CartaoDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    @Override
    public int ativaOuDesativaCartao(int codCartao, boolean novoStatus) throws DAOException {
        PreparedStatement stmt = null;

        try {
            String sql = "UPDATE " + TABELA_CARTOES + " SET ativo = ? WHERE cod_cartao = ?;";
            stmt = conDB.prepareStatement(sql);

            stmt.setBoolean(1, novoStatus);
            stmt.setInt(2, codCartao);

            return stmt.executeUpdate();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            // No result set is opened here, so only the statement needs closing; a null stmt left
            // by a failed prepareStatement is caught and only reported.
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
        }
    }

    @Override
    public Map<Integer, Cartao> mapeiaComCod() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT * FROM " + TABELA_CARTOES + ";";
            stmt = conDB.prepareStatement(sql);

            rs = stmt.executeQuery();

            Map<Integer, Cartao> cartoes = new HashMap<>();

            // Built once per call and handed to createCartao for every row, instead of being
            // rebuilt per row.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            while (rs.next()) {
                Cartao cartao = createCartao(rs, formatter);
                cartoes.put(cartao.getCodCartao(), cartao);
            }

            return cartoes;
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
    public List<Cartao> listaAtivos() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT * FROM " + TABELA_CARTOES + " WHERE ativo = true;";
            stmt = conDB.prepareStatement(sql);

            rs = stmt.executeQuery();

            List<Cartao> cartoes = new ArrayList<>();

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            while (rs.next()) {
                cartoes.add(createCartao(rs, formatter));
            }

            return cartoes;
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
    public List<Cartao> lista() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT * FROM " + TABELA_CARTOES + ";";
            stmt = conDB.prepareStatement(sql);

            rs = stmt.executeQuery();

            List<Cartao> cartoes = new ArrayList<>();

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            while (rs.next()) {
                cartoes.add(createCartao(rs, formatter));
            }

            return cartoes;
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
    public Cartao buscaPorCod(int codCartao) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT * FROM " + TABELA_CARTOES + " WHERE cod_cartao = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, codCartao);

            Cartao cartao = null;

            rs = stmt.executeQuery();

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            if (rs.next()) cartao = createCartao(rs, formatter);

            return cartao;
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
    public Cartao buscaPorNomeFantasiaETipo(String nomeFantasia, int tipo) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT * FROM " + TABELA_CARTOES + " WHERE nome_fantasia = ? AND tipo = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setString(1, nomeFantasia);
            stmt.setInt(2, tipo);

            Cartao cartao = null;

            rs = stmt.executeQuery();

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            if (rs.next()) cartao = createCartao(rs, formatter);

            return cartao;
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
    public boolean edita(Cartao cartao) throws DAOException {
        PreparedStatement stmt = null;

        try {
            String sql = "UPDATE " + TABELA_CARTOES + " SET nome = ?, nome_fantasia = ?, tipo = ?, data_ultima_alteracao = ?, ativo = ?, cod_cliente = ?" + " WHERE cod_cartao = ?;";
            stmt = conDB.prepareStatement(sql);

            // Upper-casing happens only on edit, so a card keeps the casing it was added with
            // until it is first edited.
            stmt.setString(1, cartao.getNome().toUpperCase());
            stmt.setString(2, cartao.getNomeFantasia().toUpperCase());
            stmt.setInt(3, cartao.getTipo());
            // Dates are written as text in the pattern createCartao parses back, so the two must
            // change together.
            stmt.setString(4, cartao.getDataUltimaAlteracao().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            stmt.setBoolean(5, cartao.isAtivo());
            // Passing the SQL type lets a null codCliente be stored as SQL NULL, which setInt
            // could not do.
            stmt.setObject(6, cartao.getCodCliente(), Types.INTEGER);
            stmt.setInt(7, cartao.getCodCartao());

            int rows = stmt.executeUpdate();

            return (rows > 0);
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            try {
                stmt.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
            }
        }
    }

    @Override
    public int adiciona(Cartao cartao) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "INSERT INTO " + TABELA_CARTOES + " (nome, nome_fantasia, tipo, data_cadastro, data_ultima_alteracao, ativo, cod_cliente)" + " VALUES (?, ?, ?, ?, ?, ?, ?);";
            // RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the new
            // cod_cartao.
            stmt = conDB.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
            stmt.setString(1, cartao.getNome());
            stmt.setString(2, cartao.getNomeFantasia());
            stmt.setInt(3, cartao.getTipo());
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            stmt.setString(4, cartao.getDataCadastro().format(formatter));
            stmt.setString(5, cartao.getDataUltimaAlteracao().format(formatter));
            stmt.setBoolean(6, cartao.isAtivo());
            stmt.setObject(7, cartao.getCodCliente(), Types.INTEGER);

            stmt.execute();
            rs = stmt.getGeneratedKeys();

            if (rs.next()) return rs.getInt(1);
            else return 0;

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
     * Maps the row under the cursor. Columns are read by name, so the SELECT * column order does
     * not matter.
     */
    private Cartao createCartao(ResultSet rs, DateTimeFormatter formatter) throws SQLException {
        Cartao cartao = new Cartao();
        cartao.setAtivo(rs.getBoolean("ativo"));
        cartao.setCodCartao(rs.getInt("cod_cartao"));
        // getInt returns 0 for a NULL cod_cliente. As with tipo below, wasNull is checked right
        // after getInt, so a missing client reads back as null.
        int codCliente = rs.getInt("cod_cliente");
        cartao.setCodCliente((rs.wasNull() ? null : codCliente));
        cartao.setNome(rs.getString("nome"));
        cartao.setNomeFantasia(rs.getString("nome_fantasia"));
        // substring(0, 19) keeps exactly the length of the yyyy-MM-dd HH:mm:ss pattern, so text
        // ending in a fraction such as ".0" still parses. Text shorter than 19 characters throws
        // StringIndexOutOfBoundsException and a NULL column throws NullPointerException, and
        // neither is wrapped in a DAOException.
        cartao.setDataCadastro(LocalDateTime.parse(rs.getString("data_cadastro").substring(0, 19), formatter));
        cartao.setDataUltimaAlteracao(LocalDateTime.parse(rs.getString("data_ultima_alteracao").substring(0, 19), formatter));
        int tipo = rs.getInt("tipo");
        cartao.setTipo((rs.wasNull() ? null : tipo));
        return cartao;
    }
}
