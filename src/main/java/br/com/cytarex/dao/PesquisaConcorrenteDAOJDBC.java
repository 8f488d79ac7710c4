/*
 * Reads and writes the pesquisa_concorrente table, which links a pesquisa id to a concorrente id,
 * through one JDBC Connection given at construction. Each method prepares its own statement, binds
 * the integer ids, copies the result set into model objects or collections, and closes the result
 * set and statement in a finally block while leaving the connection open. Every SQLException is
 * rewrapped as a DAOException at ERRO level carrying the full stack trace as text. No state is
 * kept between calls apart from the shared connection.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.PesquisaConcorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PesquisaConcorrenteDAOJDBC implements PesquisaConcorrenteDAO {
    
    /**
     * Shared by every method and never closed by this class, so the caller has to manage its
     * lifetime.
     */
    private Connection conDB;
    
    public PesquisaConcorrenteDAOJDBC(Connection conDB){
        this.conDB = conDB;
    }

    @Override
    public Integer insere(PesquisaConcorrente pesquisaConcorrente) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            String sql = "INSERT INTO pesquisa_concorrente (id_pesquisa, id_concorrente) VALUES (?, ?);";
            // RETURN_GENERATED_KEYS is what lets getGeneratedKeys below hand back the new row's
            // key; without it the driver need not supply one.
            stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            stmt.setInt(1, pesquisaConcorrente.getIdPesquisa());
            stmt.setInt(2, pesquisaConcorrente.getIdConcorrente());
            stmt.execute();
            
            rs = stmt.getGeneratedKeys();
            Integer idPesquisaConcorrenteGerado = null;
            // Only the first column of the first key row is read; if the driver returns no keys,
            // the method returns null instead of failing.
            if(rs.next()){
                idPesquisaConcorrenteGerado = rs.getInt(1);
            }
            return idPesquisaConcorrenteGerado;
        }catch(SQLException sqlException){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally {
            // If preparing the statement fails, rs and possibly stmt are still null. The
            // NullPointerException from close is caught and only printed to standard error, so the
            // DAOException from the catch block still reaches the caller.
            try{rs.close();}catch(Exception e){System.err.println("Erro no fechamento do ResultSet em "+getClass()); };
            try{stmt.close();}catch(Exception e){System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); };
        }
    }

    @Override
    public ArrayList<PesquisaConcorrente> listaPorPesquisa(Integer idPesquisa) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            String sql = "SELECT * FROM pesquisa_concorrente WHERE id_pesquisa = ?;";
            stmt = conDB.prepareStatement(sql);
            // idPesquisa is unboxed here, so a null argument throws a NullPointerException, which
            // the SQLException handler does not catch or wrap.
            stmt.setInt(1, idPesquisa);
            rs = stmt.executeQuery();
            
            // A pesquisa with no links yields an empty list, never null.
            ArrayList<PesquisaConcorrente> concorrentes = new ArrayList<PesquisaConcorrente>();
            
            while(rs.next()){
                PesquisaConcorrente pesquisaConcorrente = new PesquisaConcorrente();
                // getInt returns 0 for a SQL NULL column, so a missing id reads as 0 instead of
                // null.
                pesquisaConcorrente.setIdPesquisaConcorrente(rs.getInt("id_pesquisa_concorrente"));
                pesquisaConcorrente.setIdPesquisa(rs.getInt("id_pesquisa"));
                pesquisaConcorrente.setIdConcorrente(rs.getInt("id_concorrente"));
                
                concorrentes.add(pesquisaConcorrente);
            }
            
            return concorrentes;
        }catch(SQLException sqlException){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally {
            try{rs.close();}catch(Exception e){System.err.println("Erro no fechamento do ResultSet em "+getClass()); };
            try{stmt.close();}catch(Exception e){System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); };
        }
    }

    @Override
    public HashSet<Integer> listaIdsConcorrentesDistintosPorPesquisa(Integer idPesquisa) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            // DISTINCT removes repeats in the database, and the HashSet would collapse them
            // anyway; for example, rows for concorrente 5, 5 and 7 yield the set {5, 7}.
            String sql = "SELECT DISTINCT(id_concorrente) AS id_concorrente FROM pesquisa_concorrente WHERE id_pesquisa = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, idPesquisa);
            rs = stmt.executeQuery();
            
            HashSet<Integer> idsConcorrentes = new HashSet<Integer>();
            
            while(rs.next()){
                idsConcorrentes.add(rs.getInt("id_concorrente"));
            }
            
            return idsConcorrentes;
        }catch(SQLException sqlException){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally {
            try{rs.close();}catch(Exception e){System.err.println("Erro no fechamento do ResultSet em "+getClass()); };
            try{stmt.close();}catch(Exception e){System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); };
        }
    }

    @Override
    public HashMap<Integer, Concorrente> mapeiaConcorrentesDaPesquisa(Integer idPesquisa) throws DAOException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            // The inner join drops link rows whose id_concorrente has no matching concorrente row.
            // The aliases make the column labels match the names read below.
            String sql = "SELECT c.id_concorrente as id_concorrente, c.id_empresa as id_empresa, c.concorrente_nome as "
                    + "concorrente_nome, c.concorrente_endereco as concorrente_endereco, c.concorrente_ativo as "
                    + "concorrente_ativo FROM concorrente c inner join pesquisa_concorrente pc on "
                    + "c.id_concorrente = pc.id_concorrente where pc.id_pesquisa = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, idPesquisa);
            rs = stmt.executeQuery();
            
            HashMap<Integer, Concorrente> concorrentes = new HashMap<Integer, Concorrente>();
            
            while(rs.next()){
                Concorrente concorrente = new Concorrente();
                concorrente.setIdConcorrente(rs.getInt("id_concorrente"));
                concorrente.setIdEmpresa(rs.getInt("id_empresa"));
                concorrente.setNome(rs.getString("concorrente_nome"));
                concorrente.setEndereco(rs.getString("concorrente_endereco"));
                concorrente.setAtivo(rs.getBoolean("concorrente_ativo"));
                
                // The map is keyed by concorrente id, so a concorrente linked to the same pesquisa
                // twice is overwritten by its own identical row and appears once.
                concorrentes.put(concorrente.getIdConcorrente(), concorrente);
            }
            
            return concorrentes;
        }catch(SQLException sqlException){
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally {
            try{rs.close();}catch(Exception e){System.err.println("Erro no fechamento do ResultSet em "+getClass()); };
            try{stmt.close();}catch(Exception e){System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); };
        }
    }
    
}
