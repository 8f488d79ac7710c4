/*
 * Fetches the highest-numbered stock balance from the balanco table in the schema written as
 * ln?mes01, with the store number bound to that placeholder, and maps its columns onto a Balanco.
 * The connection from the caller is kept in a field and used unchanged. An SQLException becomes a
 * DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Balanco;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class BalancoDAOJDBC implements BalancoDAO{

    private Connection conDB = null;

    public BalancoDAOJDBC(Connection conDB){
        this.conDB = conDB;
    }

    @Override
    public Balanco buscaUltimoBalanco(int nLoja) throws DAOException{
        Balanco balanco = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            // The only placeholder sits inside the schema name, and the query has no WHERE clause;
            // ordering by nBalanco descending with limit 1 leaves at most one row, the one with
            // the highest nBalanco.
            String sql = "SELECT * FROM ln?mes01.balanco order by nBalanco desc limit 1;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nLoja);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            rs = stmt.executeQuery();
            // With at most one row the loop runs zero times or once; zero leaves balanco null, and
            // null is returned.
            while(rs.next()){
                balanco = criaBalanco(rs, formatter);
            }
        }catch(SQLException sqlException){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try{ stmt.close(); }catch(Exception e){ System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); }
            try{ rs.close(); }catch(Exception e){ System.err.println("Erro no fechamento do ResultSet em "+getClass()); }
        }
        return balanco;
    }

    private Balanco criaBalanco(ResultSet rs, DateTimeFormatter formatter) throws SQLException {
        Balanco balanco = new Balanco();
        // data must be text in exactly the ten-character yyyy-MM-dd form; a time part would make
        // LocalDate.parse throw.
        balanco.setData(LocalDate.parse(rs.getString("data"), formatter));
        balanco.setHistorico(rs.getString("historico"));
        balanco.setnBalanco(rs.getInt("nBalanco"));
        balanco.setTotal(rs.getDouble("total"));
        balanco.setTotalCusto(rs.getDouble("totalCusto"));
        balanco.setTotalVenda(rs.getDouble("totalVenda"));
        balanco.setTotalLucro(rs.getDouble("totalLucro"));
        balanco.setStatus(rs.getInt("status"));
        balanco.setMesAno(rs.getString("mesAno"));
        return balanco;
    }

}
