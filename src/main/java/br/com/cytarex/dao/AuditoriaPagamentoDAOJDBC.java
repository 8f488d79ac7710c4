/*
 * Writes and reads payment-change audit rows in the auditoria_pagamento table over one JDBC
 * connection that the caller supplies. This class keeps the connection but never opens, commits or
 * closes it. Timestamps are written as text in the pattern yyyy-MM-dd HH:mm:ss and read back
 * through criaAuditoriaPagamento, which both lookups share to turn the current result row into an
 * object. Each method closes its own statement and result set in finally, and turns any
 * SQLException into a DAOException that carries the stack trace as text.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.AuditoriaPagamento;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class AuditoriaPagamentoDAOJDBC implements AuditoriaPagamentoDAO{

    /**
     * Shared by every call on this instance, so all statements run under whatever transaction and
     * auto-commit state the caller has set on it.
     */
    private Connection conDB = null;

    public AuditoriaPagamentoDAOJDBC(Connection conDB){ this.conDB = conDB; }

    /**
     * Inserts one row and returns the key the database generated for it, read from the first
     * column of the generated-keys result. The six values are bound in the order the columns are
     * listed in the INSERT.
     */
    @Override
    public int adiciona(AuditoriaPagamento auditoriaPagamento) throws DAOException { //retorna id autoincremento
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sql = "INSERT INTO auditoria_pagamento " +
                    "(n_loja, nome_usuario, forma_pagamento_nova, tipo_pagamento_novo, data_registro, nreg_venda) " +
                    "VALUES (?, ?, ?, ?, ?, ?)";
            // The same pattern is used by edita and when parsing in criaAuditoriaPagamento, so the
            // stored text always has one 19-character shape.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            stmt.setInt(1, auditoriaPagamento.getnLoja());
            stmt.setString(2, auditoriaPagamento.getNomeUsuario());
            stmt.setString(3, auditoriaPagamento.getFormaPagamentoNova());
            stmt.setInt(4, auditoriaPagamento.getTipoPagamentoNovo());
            // getDataRegistro must not be null; any fraction of a second is dropped, because the
            // pattern ends at seconds.
            stmt.setString(5, auditoriaPagamento.getDataRegistro().format(formatter));
            stmt.setInt(6, auditoriaPagamento.getnRegVenda());
            stmt.execute();

            rs = stmt.getGeneratedKeys();
            Integer generatedKey = null;
            if(rs.next()){
                generatedKey = rs.getInt(1);
            }
            return generatedKey;
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            // Each close has its own try, so a failure closing the statement still lets the result
            // set close; a variable that is still null here also lands in the catch and only
            // prints a message.
            try{ stmt.close(); }catch(Exception e){ System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); }
            try{ rs.close(); }catch(Exception e){ System.err.println("Erro no fechamento do ResultSet em "+getClass()); }
        }
    }

    /**
     * Overwrites the user, new payment form, type and timestamp on every row matching both the
     * sale number and the store. Returns true when at least one row changed and false when none
     * matched. The key values are bound last because their placeholders, at positions 5 and 6, sit
     * in the WHERE clause.
     */
    @Override
    public boolean edita(AuditoriaPagamento auditoriaPagamento) throws DAOException{
        PreparedStatement stmt = null;
        try{
            String sql = "UPDATE auditoria_pagamento SET nome_usuario = ?, forma_pagamento_nova = ?, tipo_pagamento_novo = ?, " +
                    "data_registro = ? WHERE nreg_venda = ? and n_loja = ?;";
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            stmt.setString(1, auditoriaPagamento.getNomeUsuario());
            stmt.setString(2, auditoriaPagamento.getFormaPagamentoNova());
            stmt.setInt(3, auditoriaPagamento.getTipoPagamentoNovo());
            stmt.setString(4, auditoriaPagamento.getDataRegistro().format(formatter));
            stmt.setInt(5, auditoriaPagamento.getnRegVenda());
            stmt.setInt(6, auditoriaPagamento.getnLoja());

            int rows = stmt.executeUpdate();
            if(rows > 0) return true;
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try{ stmt.close(); }catch(Exception e){ System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); }
        }
        return false;
    }

    /**
     * Returns the row with the given code, or null when none matches.
     */
    @Override
    public AuditoriaPagamento buscaPorCod(int codAuditoriaPagamento) throws DAOException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sql = "SELECT * FROM auditoria_pagamento WHERE cod_auditoria_pagamento = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, codAuditoriaPagamento);
            rs = stmt.executeQuery();
            AuditoriaPagamento auditoriaPagamento = null;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            if(rs.next()){ auditoriaPagamento = criaAuditoriaPagamento(rs, formatter); }
            return auditoriaPagamento;
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try{ stmt.close(); }catch(Exception e){ System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); }
            try{ rs.close(); }catch(Exception e){ System.err.println("Erro no fechamento do ResultSet em "+getClass()); }
        }
    }

    /**
     * Returns the row for this sale and store, or null when none exists; if several rows match,
     * only the first one the database returns is used.
     */
    @Override
    public AuditoriaPagamento buscaPorVendaELoja(int nRegVenda, int nLoja) throws DAOException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sql = "SELECT * FROM auditoria_pagamento WHERE nreg_venda = ? AND n_loja = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, nRegVenda);
            stmt.setInt(2, nLoja);
            rs = stmt.executeQuery();
            AuditoriaPagamento auditoriaPagamento = null;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            if(rs.next()){ auditoriaPagamento = criaAuditoriaPagamento(rs, formatter); }
            return auditoriaPagamento;
        }catch (SQLException sqlException){
            sqlException.printStackTrace();
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
        }finally{
            try{ stmt.close(); }catch(Exception e){ System.err.println("Erro no fechamento do PreparedStatement em "+getClass()); }
            try{ rs.close(); }catch(Exception e){ System.err.println("Erro no fechamento do ResultSet em "+getClass()); }
        }
    }

    /**
     * Builds the object from the current row of rs, so the caller must already have moved the
     * cursor with next.
     */
    private AuditoriaPagamento criaAuditoriaPagamento(ResultSet rs, DateTimeFormatter formatter) throws SQLException {
        AuditoriaPagamento auditoriaPagamento = new AuditoriaPagamento();
        auditoriaPagamento.setCodAuditoriaPagamento(rs.getInt("cod_auditoria_pagamento"));
        // The stored text is cut to its first 19 characters, the length of yyyy-MM-dd HH:mm:ss
        // (4+1+2+1+2+1+2+1+2+1+2), so a trailing fraction such as .0 is dropped before parsing; a
        // shorter or null value makes this line throw instead.
        auditoriaPagamento.setDataRegistro(LocalDateTime.parse(rs.getString("data_registro").substring(0, 19), formatter));
        auditoriaPagamento.setFormaPagamentoNova(rs.getString("forma_pagamento_nova"));
        auditoriaPagamento.setnLoja(rs.getInt("n_loja"));
        auditoriaPagamento.setNomeUsuario(rs.getString("nome_usuario"));
        auditoriaPagamento.setnRegVenda(rs.getInt("nreg_venda"));
        auditoriaPagamento.setTipoPagamentoNovo(rs.getInt("tipo_pagamento_novo"));
        return auditoriaPagamento;
    }
}
