/*
 * Reads stock rows (nReg, CodigoBarra, Qtd) from a per-store table and builds EstoqueN objects
 * stamped with the store number. All three methods map rows the same way. One returns every row in
 * a list, one indexes the rows by barcode in a HashMap, and one returns the first row whose
 * barcode matches a LIKE pattern. Each method prepares its own statement on the caller's
 * connection, wraps SQLException in DAOException, and closes the ResultSet before the statement in
 * finally.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.EstoqueN;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EstoqueNDAOJDBC implements EstoqueNDAO {

    /**
     * Caller-owned connection that this DAO never closes.
     */
    private Connection conDB;

    public EstoqueNDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    @Override
    public Map<String, EstoqueN> mapeiaComCodBarrasPorLoja(int numLoja) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // cada loja tem sua propria tabela de estoque: o numero da loja compoe o nome da tabela
            String sql = "SELECT nReg, CodigoBarra, Qtd FROM estoquen?;";

            stmt = this.conDB.prepareStatement(sql);

            stmt.setInt(1, numLoja);

            rs = stmt.executeQuery();

            Map<String, EstoqueN> estoques = new HashMap<>();

            while (rs.next()) {
                EstoqueN estoque = new EstoqueN();
                // JDBC matches column labels case-insensitively, so codigoBarra finds the
                // CodigoBarra column of the SELECT.
                estoque.setCodigoBarra(rs.getString("codigoBarra"));
                // The selected columns carry no store number, so the store passed in is copied
                // onto every object.
                estoque.setnLoja(numLoja);
                estoque.setnReg(rs.getInt("nReg"));
                // getDouble returns 0 for a SQL NULL, so a missing quantity and a zero quantity
                // look the same.
                estoque.setQtd(rs.getDouble("qtd"));

                // Rows that share a barcode overwrite each other, so only the last one read stays
                // in the map. A null barcode becomes the map's single null key.
                estoques.put(estoque.getCodigoBarra(), estoque);
            }

            return estoques;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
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

    /**
     * Unlike the map variant, this keeps every row, duplicate barcodes included, in the order the
     * result set returns them.
     */
    @Override
    public List<EstoqueN> listaPorLoja(int numLoja) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT nReg, CodigoBarra, Qtd FROM estoquen?;";

            stmt = this.conDB.prepareStatement(sql);

            stmt.setInt(1, numLoja);

            rs = stmt.executeQuery();

            List<EstoqueN> estoques = new ArrayList<>();

            while (rs.next()) {
                EstoqueN estoque = new EstoqueN();
                estoque.setCodigoBarra(rs.getString("codigoBarra"));
                estoque.setnLoja(numLoja);
                estoque.setnReg(rs.getInt("nReg"));
                estoque.setQtd(rs.getDouble("qtd"));

                estoques.add(estoque);
            }

            return estoques;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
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
    public EstoqueN buscaPorCodigoBarrasELoja(String codBarras, Integer numLoja) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // LIKE treats % and _ in codBarras as wildcards, so a barcode containing them can
            // match other rows. Otherwise it matches the whole value.
            String sql = "SELECT nReg, CodigoBarra, Qtd FROM estoquen? WHERE codigobarra LIKE ?;";

            stmt = this.conDB.prepareStatement(sql);

            // numLoja is an Integer here and is unboxed, so null throws NullPointerException
            // before the query runs, outside the DAOException wrapping.
            stmt.setInt(1, numLoja);

            stmt.setString(2, codBarras);

            rs = stmt.executeQuery();

            EstoqueN estoque = null;

            // Only the first matching row is read, and with no ORDER BY the database decides which
            // row comes first. No match returns null.
            if (rs.next()) {
                estoque = new EstoqueN();
                estoque.setCodigoBarra(rs.getString("codigoBarra"));
                estoque.setnLoja(numLoja);
                estoque.setnReg(rs.getInt("nReg"));
                estoque.setQtd(rs.getDouble("qtd"));
            }

            return estoque;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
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
}
