/*
 * Loads the rows of the familiapreco table into FamiliaPreco objects: lista runs the query and
 * preencheFamiliaPreco maps the current row.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.FamiliaPreco;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FamiliaPrecoDAOJDBC implements FamiliaPrecoDAO {

    private Connection conDB;

    public FamiliaPrecoDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    @Override
    public List<FamiliaPreco> lista() throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // SELECT * fetches every column, but only nReg and nome are copied into the object.
            String sql = "SELECT * FROM familiapreco;";

            stmt = this.conDB.prepareStatement(sql);

            rs = stmt.executeQuery();

            List<FamiliaPreco> familias = new ArrayList<>();

            while (rs.next()) {
                // preencheFamiliaPreco reads the row under the cursor, so it is called only after
                // rs.next() has returned true.
                FamiliaPreco familiaPreco = this.preencheFamiliaPreco(rs);

                familias.add(familiaPreco);
            }

            // An empty table yields an empty list, not null.
            return familias;
        } catch (SQLException sqlException) {
            throw new DAOException("Ocorreu uma falha!",
                    TIPO_LOG.ERRO,
                    ExceptionUtils.getStackTraceAsString(sqlException), null);
        } finally {
            // If the query failed before rs was set, closing it throws NullPointerException, which
            // is caught and only printed, so the DAOException from the catch block still
            // propagates.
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
     * Maps only the current row and neither advances nor closes rs. A SQL NULL in nReg becomes 0
     * through getInt.
     */
    private FamiliaPreco preencheFamiliaPreco(ResultSet rs) throws SQLException {
        FamiliaPreco familiaPreco = new FamiliaPreco();
        familiaPreco.setnReg(rs.getInt("nReg"));
        familiaPreco.setNome(rs.getString("nome"));
        
        return familiaPreco;
    }
}
