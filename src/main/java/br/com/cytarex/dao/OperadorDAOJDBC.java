/*
 * Reads and writes rows of the operador table through one JDBC Connection handed in at
 * construction, turning each row into an Operador and back. Every method follows the same pattern:
 * prepare a parameterised statement on the shared connection, bind the arguments, run it, and copy
 * the six columns id_operador, id_empresa, operador_nome, operador_login, operador_senha and
 * operador_ativo into the matching setters. Any SQLException is rethrown as a DAOException
 * carrying the stack trace as text, and a finally block always tries to close the statement and
 * result set. Deleting only clears the active flag, so soft-deleted operators still come back from
 * every query.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class OperadorDAOJDBC implements OperadorDAO{

    /**
     * Connection shared by every call; this class never closes or commits it, so the caller owns
     * its lifetime and transaction settings and must keep it open while the DAO is used.
     */
    private Connection conDB;

    public OperadorDAOJDBC(Connection conDB) {

        this.conDB = conDB;

    }

    /**
     * Builds a map from operator id to operator for one company, so callers can look operators up
     * by id without scanning a list; an empty map, not null, means the company has no rows.
     */
    @Override
    public HashMap<Integer, Operador> mapeiaPorEmpresaComId(Integer idEmpresa) throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sql = "SELECT * FROM operador WHERE id_empresa = ?;";

            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, idEmpresa);
            rs = stmt.executeQuery();

            HashMap<Integer, Operador> operadores = new HashMap<>();

            // Each row becomes a fresh Operador; a SQL NULL in operador_ativo reads as false and a
            // NULL integer column reads as 0, following ResultSet rules.
            while (rs.next()) {

                Operador operador = new Operador();

                operador.setIdOperador(rs.getInt("id_operador"));
                operador.setIdEmpresa(rs.getInt("id_empresa"));
                operador.setNome(rs.getString("operador_nome"));
                operador.setLogin(rs.getString("operador_login"));
                operador.setSenha(rs.getString("operador_senha"));
                operador.setAtivo(rs.getBoolean("operador_ativo"));

                // Keyed by the id read from the row, so if two rows carried the same id the later
                // one would replace the earlier in the map.
                operadores.put(operador.getIdOperador(), operador);

            }

            return operadores;

        } catch (SQLException sqlException) {

            // Only SQLException is translated here; the stack trace is flattened to a string so
            // the DAOException holds the full JDBC detail alongside the generic message.
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            // Runs on success and on failure alike; each close sits in its own try so a failure
            // closing the statement still lets the result set close attempt run.
            try {

                // If prepareStatement failed, stmt is still null here, so this throws
                // NullPointerException, which the catch below logs instead of letting it hide the
                // original DAOException.
                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                // Closing the statement first already closes its result set under JDBC, and
                // closing an already closed ResultSet is a no-op, so this call normally has no
                // further effect.
                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Looks up an operator by login alone, returning null when no row matches; callers must check
     * for null before using the result.
     */
    @Override
    public Operador buscaPorLogin(String login) throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sql = "SELECT * FROM operador WHERE operador_login = ?;";

            stmt = conDB.prepareStatement(sql);
            stmt.setString(1, login);
            rs = stmt.executeQuery();

            Operador operadorEncontrado = null;

            // Uses if rather than while, so when several rows share the login only the first one
            // the database returns is mapped and the rest are ignored.
            if (rs.next()) {

                operadorEncontrado = new Operador();

                operadorEncontrado.setIdOperador(rs.getInt("id_operador"));
                operadorEncontrado.setIdEmpresa(rs.getInt("id_empresa"));
                operadorEncontrado.setNome(rs.getString("operador_nome"));
                operadorEncontrado.setLogin(rs.getString("operador_login"));
                operadorEncontrado.setSenha(rs.getString("operador_senha"));
                operadorEncontrado.setAtivo(rs.getBoolean("operador_ativo"));

            }

            return operadorEncontrado;

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Soft delete: the row stays in the table with operador_ativo set to false, so buscaPorId,
     * lista and the other reads still return it and callers must filter on isAtivo themselves.
     */
    @Override
    public void exclui(Integer idOperador) throws DAOException {

        PreparedStatement stmt = null;

        try {

            String sql = "UPDATE operador SET operador_ativo = ? WHERE id_operador = ?;";

            stmt = conDB.prepareStatement(sql);
            stmt.setBoolean(1, false);
            stmt.setInt(2, idOperador);
            // No row count is checked, so an id that matches nothing completes silently without an
            // exception.
            stmt.execute();

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Overwrites name, login, password and active flag of an existing row; the operator's id and
     * company are used only to find the row and are never changed.
     */
    @Override
    public void edita(Operador operador) throws DAOException {

        PreparedStatement stmt = null;

        try {

            // Matching on both id_operador and id_empresa means an Operador whose company does not
            // match the stored row updates nothing; for example id 5 with company 2 leaves a row
            // stored as id 5, company 3 untouched.
            String sql = "UPDATE operador SET operador_nome = ?, operador_login = ?, operador_senha = ?, operador_ativo = ? WHERE id_operador = ? AND id_empresa = ?;";

            stmt = conDB.prepareStatement(sql);
            stmt.setString(1, operador.getNome());
            stmt.setString(2, operador.getLogin());
            stmt.setString(3, operador.getSenha());
            stmt.setBoolean(4, operador.isAtivo());
            stmt.setInt(5, operador.getIdOperador());
            stmt.setInt(6, operador.getIdEmpresa());
            // As in exclui, the affected row count is not inspected, so a missed match is
            // indistinguishable from success to the caller.
            stmt.execute();

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Same query as mapeiaPorEmpresaComId but keeps rows in an ArrayList in the order the database
     * returns them, with no ORDER BY so that order is not fixed.
     */
    @Override
    public ArrayList<Operador> listaPorEmpresa(Integer idEmpresa) throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sql = "SELECT * FROM operador WHERE id_empresa = ?;";

            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, idEmpresa);
            rs = stmt.executeQuery();

            // Starts empty, so a company with no operators yields an empty list rather than null.
            ArrayList<Operador> operadores = new ArrayList<>();

            while (rs.next()) {

                Operador operador = new Operador();

                operador.setIdOperador(rs.getInt("id_operador"));
                operador.setIdEmpresa(rs.getInt("id_empresa"));
                operador.setNome(rs.getString("operador_nome"));
                operador.setLogin(rs.getString("operador_login"));
                operador.setSenha(rs.getString("operador_senha"));
                operador.setAtivo(rs.getBoolean("operador_ativo"));

                operadores.add(operador);

            }

            return operadores;

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Returns every operator of every company, active or not, in whatever order the database
     * produces.
     */
    @Override
    public ArrayList<Operador> lista() throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sql = "SELECT * FROM operador;";

            stmt = conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            ArrayList<Operador> operadores = new ArrayList<>();

            while (rs.next()) {

                Operador operador = new Operador();

                operador.setIdOperador(rs.getInt("id_operador"));
                operador.setIdEmpresa(rs.getInt("id_empresa"));
                operador.setNome(rs.getString("operador_nome"));
                operador.setLogin(rs.getString("operador_login"));
                operador.setSenha(rs.getString("operador_senha"));
                operador.setAtivo(rs.getBoolean("operador_ativo"));

                operadores.add(operador);

            }

            return operadores;

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Unfiltered counterpart of mapeiaPorEmpresaComId, indexing all operators of all companies by
     * id in one pass.
     */
    @Override
    public HashMap<Integer, Operador> mapeiaComId() throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sql = "SELECT * FROM operador;";

            stmt = conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            HashMap<Integer, Operador> operadores = new HashMap<>();

            while (rs.next()) {

                Operador operador = new Operador();

                operador.setIdOperador(rs.getInt("id_operador"));
                operador.setIdEmpresa(rs.getInt("id_empresa"));
                operador.setNome(rs.getString("operador_nome"));
                operador.setLogin(rs.getString("operador_login"));
                operador.setSenha(rs.getString("operador_senha"));
                operador.setAtivo(rs.getBoolean("operador_ativo"));

                operadores.put(operador.getIdOperador(), operador);

            }

            return operadores;

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Inserts a new operator and returns the key the database generated for it, or null when the
     * driver returns no generated key row.
     */
    @Override
    public Integer insere(Operador operador) throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // operador_ativo is not in the column list, so the new row's active flag comes from
            // whatever the table defines for that column; the Operador's own isAtivo value is not
            // written here.
            String sql = "INSERT INTO operador (id_empresa, operador_nome, operador_login, operador_senha) VALUES (?, ?, ?, ?);";

            stmt = conDB.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
            stmt.setInt(1, operador.getIdEmpresa());
            stmt.setString(2, operador.getNome());
            stmt.setString(3, operador.getLogin());
            stmt.setString(4, operador.getSenha());
            stmt.execute();
            // The generated keys arrive as a small result set of their own, closed by the same
            // finally logic as query results.
            rs = stmt.getGeneratedKeys();

            Integer chaveGerada = null;

            if (rs.next()) {

                // Reads the first column of the first generated-key row as the new id; the passed
                // Operador is not updated, so callers who need the id on the object must set it
                // from the return value.
                chaveGerada = rs.getInt(1);

            }

            return chaveGerada;

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Fetches one operator by primary key, returning null when the id does not exist; an inactive
     * operator is still returned.
     */
    @Override
    public Operador buscaPorId(Integer idOperador) throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sql = "SELECT * FROM operador WHERE id_operador = ?;";

            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, idOperador);
            rs = stmt.executeQuery();

            Operador operadorEncontrado = null;

            if (rs.next()) {

                operadorEncontrado = new Operador();

                operadorEncontrado.setIdOperador(rs.getInt("id_operador"));
                operadorEncontrado.setIdEmpresa(rs.getInt("id_empresa"));
                operadorEncontrado.setNome(rs.getString("operador_nome"));
                operadorEncontrado.setLogin(rs.getString("operador_login"));
                operadorEncontrado.setSenha(rs.getString("operador_senha"));
                operadorEncontrado.setAtivo(rs.getBoolean("operador_ativo"));

            }

            return operadorEncontrado;

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

    /**
     * Finds an operator whose stored login and password both equal the arguments, returning null
     * when either differs; it does not look at operador_ativo, so an inactive operator can still
     * be returned and callers must check isAtivo.
     */
    @Override
    public Operador buscaPorLoginESenha(String login, String senha) throws DAOException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // Both values are bound as parameters, so the comparison is an exact column match
            // performed by the database, including its own case and collation rules.
            String sql = "SELECT * FROM operador WHERE operador_login = ? AND operador_senha = ?;";

            stmt = conDB.prepareStatement(sql);
            stmt.setString(1, login);
            stmt.setString(2, senha);
            rs = stmt.executeQuery();

            Operador operadorEncontrado = null;

            // As in buscaPorLogin, only the first matching row is mapped when duplicates exist.
            if (rs.next()) {

                operadorEncontrado = new Operador();

                operadorEncontrado.setIdOperador(rs.getInt("id_operador"));
                operadorEncontrado.setIdEmpresa(rs.getInt("id_empresa"));
                operadorEncontrado.setNome(rs.getString("operador_nome"));
                operadorEncontrado.setLogin(rs.getString("operador_login"));
                operadorEncontrado.setSenha(rs.getString("operador_senha"));
                operadorEncontrado.setAtivo(rs.getBoolean("operador_ativo"));

            }

            return operadorEncontrado;

        } catch (SQLException sqlException) {

            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);

        } finally {

            try {

                stmt.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());

            }

            try {

                rs.close();

            } catch (Exception exception) {

                System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());

            }

        }

    }

}
