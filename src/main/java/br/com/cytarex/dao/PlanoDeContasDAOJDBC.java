/*
 * Reads rows of the planodecontas table through a JDBC connection handed in at construction,
 * turning each row into a PlanoDeContas with the shared criaPlanoDeContas mapper. Every public
 * method follows the same steps: build the SQL, prepare and execute it, collect the rows into a
 * list, map or single object, wrap any SQLException in a DAOException, and close the result set
 * and statement in finally. The connection itself is never closed here, so its lifetime belongs to
 * the caller.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PlanoDeContasDAOJDBC implements PlanoDeContasDAO {

    /**
     * Shared by every query of this instance, and it must be open before any method is called.
     */
    private Connection conDB;

    public PlanoDeContasDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    /**
     * Builds one OR-joined condition per (planoGrupo, planoSub) pair, writing the numbers straight
     * into the SQL text, and returns every matching row in the order the database yields them.
     */
    @Override
    public List<PlanoDeContas> listaPorPlanoGruposESubs(Entry<Integer, Integer>[] planosGruposESubs)
            throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM planodecontas WHERE ";
            final int tamanho = planosGruposESubs.length;
            for (int i = 0; i < tamanho; i++) {
                Entry<Integer, Integer> entry = planosGruposESubs[i];
                // The last pair ends the statement with a semicolon instead of OR; for the pairs
                // (1,0) and (1,2) the text becomes ... WHERE (planogrupo = 1 AND planoSub = 0) OR
                // (planogrupo = 1 AND planoSub = 2);
                if (i == tamanho - 1) {
                    sql += "(planogrupo = " + entry.getKey() + " AND planoSub = " + entry.getValue() + ");";
                } else {
                    sql += "(planogrupo = " + entry.getKey() + " AND planoSub = " + entry.getValue() + ") OR ";
                }
            }
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();
            List<PlanoDeContas> planos = new ArrayList<>();
            while (rs.next()) {
                planos.add(this.criaPlanoDeContas(rs));
            }
            return planos;
        } catch (SQLException sqlException) {
            // The SQLException is wrapped with its full stack trace as text, so callers only have
            // to handle DAOException.
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils
                    .getStackTraceAsString(sqlException), null);
        } finally {
            // If preparing or executing failed, rs or stmt is still null, and the exception from
            // closing it is absorbed by this catch, which only prints to stderr, so the
            // DAOException from the catch block still reaches the caller.
            try {
                rs.close();
            } catch (Exception ex) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception exc) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    /**
     * Looks up a single record by its two-part key using bound parameters; it returns null when no
     * row matches, and if several rows match only the first one read is used.
     */
    @Override
    public PlanoDeContas buscaPorPlanoGrupoEPlanoSub(int planoGrupo, int planoSub) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM planodecontas WHERE planoGrupo = ? AND planoSub = ?;";
            stmt = this.conDB.prepareStatement(sql);
            stmt.setInt(1, planoGrupo);
            stmt.setInt(2, planoSub);
            rs = stmt.executeQuery();
            PlanoDeContas plano = null;
            if (rs.next()) {
                plano = this.criaPlanoDeContas(rs);
            }
            return plano;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils
                    .getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception exc) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    /**
     * @return um map: chave -> int, planoGrupo; valor -> PlanoDeContas
     */
    @Override
    public Map<Integer, PlanoDeContas> mapeiaPlanosPais() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Only rows with planoSub = 0 are loaded, keyed by planoGrupo; if two such rows share
            // a planoGrupo, the one read later replaces the earlier one in the map.
            String sql = "SELECT * FROM planodecontas WHERE planoSub = 0;";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();
            Map<Integer, PlanoDeContas> map = new HashMap<Integer, PlanoDeContas>();
            while (rs.next()) {
                PlanoDeContas planoDeContas = this.criaPlanoDeContas(rs);
                map.put(planoDeContas.getPlanoGrupo(), planoDeContas);
            }
            return map;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils
                    .getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception exc) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    @Override
    public LinkedHashMap<Entry<Integer, Integer>, PlanoDeContas> mapeiaComPlanoGrupoEPlanoSub() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM planodecontas;";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();
            LinkedHashMap<Entry<Integer, Integer>, PlanoDeContas> planos = new LinkedHashMap<>();
            while (rs.next()) {
                PlanoDeContas plano = this.criaPlanoDeContas(rs);
                // AbstractMap.SimpleEntry compares and hashes by both key and value, so callers
                // can look up a record with new SimpleEntry<>(grupo, sub). The LinkedHashMap keeps
                // the order in which rows came back, and a repeated pair keeps its first position
                // but takes the later row as its value.
                planos.put(new AbstractMap.SimpleEntry<>(plano.getPlanoGrupo(), plano.getPlanoSub()), plano);
            }
            return planos;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils
                    .getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception exc) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    @Override
    public ArrayList<PlanoDeContas> lista() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Runs the same query as mapeiaComPlanoGrupoEPlanoSub but keeps the rows as a plain
            // list, so repeated (planoGrupo, planoSub) pairs are all retained.
            String sql = "SELECT * FROM planodecontas;";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();
            ArrayList<PlanoDeContas> planos = new ArrayList<>();
            while (rs.next()) {
                planos.add(this.criaPlanoDeContas(rs));
            }
            return planos;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils
                    .getStackTraceAsString(sqlException), null);
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception exc) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    /**
     * Reads only the current row and does not move the cursor, so callers must have called
     * rs.next() first. JDBC column lookup ignores case, so labels like PlanoGrupo match the
     * lower-case names used in the queries, and getInt yields 0 for an SQL NULL.
     */
    private PlanoDeContas criaPlanoDeContas(ResultSet rs) throws SQLException {
        PlanoDeContas plano = new PlanoDeContas();
        plano.setPlanoGrupo(rs.getInt("PlanoGrupo"));
        plano.setPlanoSub(rs.getInt("PlanoSub"));
        plano.setDescricao(rs.getString("descricao"));
        plano.setTipo(rs.getInt("Tipo"));
        plano.setAtivo(rs.getBoolean("CodAtivo"));
        plano.setResultado(rs.getInt("Resultado"));
        return plano;
    }

}
