/*
 * Reads the familiaprecoproduto table, which links barcodes to price-family group codes, over a
 * JDBC connection handed in by the caller. Each public method prepares one query, walks its
 * ResultSet into a list or array, and closes the ResultSet and then the statement in a finally
 * block. Any SQLException is rethrown as a DAOException carrying the stack trace as text. lista
 * turns every row into a FamiliaPrecoProduto through preencheFamiliaPreco, while the other two
 * methods return a single column.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.FamiliaPrecoProduto;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FamiliaPrecoProdutoDAOJDBC implements FamiliaPrecoProdutoDAO{

    /**
     * Shared by all methods and only borrowed: nothing in this class closes it, so its lifetime
     * belongs to the caller.
     */
    private Connection conDB;

    public FamiliaPrecoProdutoDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }


    @Override
    public List<String> listaCodigosBarrasPorFamiliaPreco(int nRegFamiliaPreco) throws DAOException {
        String sql ="SELECT codigoBarra FROM familiaprecoproduto WHERE codGrupo = ?;";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nRegFamiliaPreco);
            rs = stmt.executeQuery();

            List<String> codsBarras = new ArrayList<String>();

            while(rs.next()){
                codsBarras.add(rs.getString("codigoBarra"));
            }

            return codsBarras;

        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }

        }
    }

    @Override
    public int[] listaFamiliasDistintasDoItem(String codigoBarra) throws DAOException {
        // DISTINCT makes each group code appear once even when a barcode sits in a family several
        // times: rows (789, 4), (789, 4) and (789, 9) yield 4 and 9, in whatever order the
        // database returns them.
        String sql ="SELECT DISTINCT(CodGrupo) AS CodGrupo FROM familiaprecoproduto WHERE codigoBarra = ?;";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conDB.prepareStatement(sql);
            stmt.setString(1, codigoBarra);
            rs = stmt.executeQuery();

            List<Integer> list = new ArrayList<Integer>();

            while(rs.next()){
                list.add(rs.getInt("CodGrupo"));
            }

            // Copies the boxed list into a primitive array of exact size; no rows gives a
            // zero-length array rather than null.
            int[] cods = new int[list.size()];
            for ( int i = 0; i < list.size(); i++) {
                cods[i] = list.get(i);
            }

            return cods;

        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    @Override
    public List<FamiliaPrecoProduto> lista() throws DAOException {
        // Unfiltered and unordered, so the whole table is loaded into memory in database order.
        String sql = "SELECT * FROM familiaprecoproduto;";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            List<FamiliaPrecoProduto> list = new ArrayList<FamiliaPrecoProduto>();
            while(rs.next()){
                list.add(preencheFamiliaPreco(rs));
            }

           return list;

        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
            }
        }
    }

    /**
     * Expects a row already positioned by rs.next(). The column CodGrupo becomes nRegFamiliaPreco,
     * and getInt reads an SQL NULL as 0.
     */
    private FamiliaPrecoProduto preencheFamiliaPreco(ResultSet rs) throws SQLException {
        FamiliaPrecoProduto familia = new FamiliaPrecoProduto();
        familia.setnReg(rs.getInt("nReg"));
        familia.setnRegFamiliaPreco(rs.getInt("CodGrupo"));
        familia.setCodigoBarra(rs.getString("codigoBarra"));
        return familia;
    }
}
