/*
 * Reads balance product lines from the balancoprodutos table, either all rows or only rows whose
 * barcode is in a given list, and maps each row through criaBalancoProduto. Both queries put the
 * store number in the schema-name placeholder at index 1, so any further parameters start at index
 * 2. An SQLException becomes a DAOException; otherwise the result is a list, empty when no row
 * matches.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.BalancoProduto;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BalancoProdutosDAOJDBC implements BalancoProdutosDAO{

    private Connection conDB = null;

    public BalancoProdutosDAOJDBC(Connection conDB){
        this.conDB = conDB;
    }

    @Override
    public List<BalancoProduto> lista(int nLoja, String[] codigosBarras) throws DAOException{
        List<BalancoProduto> balancoProdutos = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            // Builds one placeholder per barcode, separated by commas; for example, three codes
            // give ?, ?, ? and an empty array gives IN () in the SQL text.
            StringBuilder marcadores = new StringBuilder();
            for(int i = 0; i < codigosBarras.length; i++){
                if(i > 0) marcadores.append(", ");
                marcadores.append("?");
            }
            String sql = "SELECT * FROM ln?mes01.balancoprodutos WHERE codigoBarra in ("+ marcadores +");";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nLoja);
            // Barcodes are bound from index 2 because index 1 holds the store number; for three
            // codes they fill indexes 2, 3 and 4.
            for(int i = 0; i < codigosBarras.length; i++){
                stmt.setString(i + 2, codigosBarras[i]);
            }
            rs = stmt.executeQuery();
            balancoProdutos = new ArrayList<BalancoProduto>();
            while(rs.next()){ balancoProdutos.add(criaBalancoProduto(rs)); }
        }catch(SQLException sqlException){
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try{ stmt.close(); }catch(Exception e){ System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); }
            try{ rs.close(); }catch(Exception e){ System.err.println("Erro no fechamento do ResultSet em "+getClass()); }
        }
        return balancoProdutos;
    }

    @Override
    public List<BalancoProduto> lista(int nLoja) throws DAOException {
        List<BalancoProduto> balancoProdutos = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            // No filter is applied: every product line in the table is returned, whatever its
            // nBalanco.
            String sql = "SELECT * FROM ln?mes01.balancoprodutos;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nLoja);
            rs = stmt.executeQuery();
            balancoProdutos = new ArrayList<BalancoProduto>();
            while(rs.next()){ balancoProdutos.add(criaBalancoProduto(rs)); }
        }catch(SQLException sqlException){
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try{ stmt.close(); }catch(Exception e){ System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); }
            try{ rs.close(); }catch(Exception e){ System.err.println("Erro no fechamento do ResultSet em "+getClass()); }
        }
        return balancoProdutos;
    }

    private BalancoProduto criaBalancoProduto(ResultSet rs) throws SQLException {
        BalancoProduto balancoProduto = new BalancoProduto();
        balancoProduto.setCodigoBarra(rs.getString("codigoBarra"));
        balancoProduto.setCodSetor(rs.getInt("codSetor"));
        // The description is read by position rather than by name, so this depends on the table
        // keeping it as the third column in SELECT * order; every other field is read by name.
        balancoProduto.setDescricao(rs.getString(3));
        balancoProduto.setDescricaoSetor(rs.getString("descricaoSetor"));
        balancoProduto.setnBalanco(rs.getInt("nBalanco"));
        balancoProduto.setNcm(rs.getString("ncm"));
        balancoProduto.setnReg(rs.getInt("nReg"));
        balancoProduto.setQtd(rs.getDouble("qtd"));
        balancoProduto.setTotalCusto(rs.getDouble("totalCusto"));
        balancoProduto.setTotalVenda(rs.getDouble("totalVenda"));
        balancoProduto.setTotalLucro(rs.getDouble("totalLucro"));
        return balancoProduto;
    }

}
