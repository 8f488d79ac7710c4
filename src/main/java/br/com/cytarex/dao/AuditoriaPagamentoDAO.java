/*
 * Declares the operations on payment-change audit records: an insert that returns the new code, a
 * lookup by code, a lookup by sale and store, and an update.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.AuditoriaPagamento;

public interface AuditoriaPagamentoDAO {
    int adiciona(AuditoriaPagamento auditoriaPagamento) throws DAOException;
    AuditoriaPagamento buscaPorCod(int codAuditoriaPagamento) throws DAOException;
    AuditoriaPagamento buscaPorVendaELoja(int nRegVenda, int nLoja) throws DAOException;
    boolean edita(AuditoriaPagamento auditoriaPagamento) throws DAOException;
}
