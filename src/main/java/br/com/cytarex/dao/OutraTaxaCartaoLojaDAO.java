/*
 * Declares storage operations for OutraTaxaCartaoLoja records, keyed by an int cod, with lookups
 * by card and store; every operation can fail with DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.OutraTaxaCartaoLoja;

import java.util.List;

public interface OutraTaxaCartaoLojaDAO {

    public int adiciona(OutraTaxaCartaoLoja outraTaxaCartao) throws DAOException;

    public boolean edita(OutraTaxaCartaoLoja outraTaxaCartao) throws DAOException;

    /**
     * One method both enables and disables, taking the target state as ativo.
     */
    public boolean ativaOuDesativa(int cod, boolean ativo) throws DAOException;

    public List<OutraTaxaCartaoLoja> listaPorCartaoELoja(int codCartao, int nLoja) throws DAOException;

    public OutraTaxaCartaoLoja buscaPorCod(int cod) throws DAOException;

}
