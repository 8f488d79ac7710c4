package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Venda;

import java.util.Date;
import java.util.List;

/**
 * Read-only queries for Venda records. Every method returns a list of matches, and database
 * failures come back as DAOException.
 */
public interface VendaDAO {

    /**
     * Procura todas as vendas atribuídas a um item em uma determinada loja e
     * em determinado período.
     *
     * @param inicio
     * @param fim
     * @param idLoja
     * @param cd_produto
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorPeriodoLojaEComItem(Date inicio, Date fim, int idLoja, String cd_produto) throws DAOException;

    /**
     * Procura todas as vendas atribuídas a uma loja especifíca.
     *
     * @param inicio
     * @param fim
     * @param idLoja
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorPeriodoELoja(Date inicio, Date fim, int idLoja) throws DAOException;

    /**
     * Procura todas as vendas com desconto atribuídas a uma loja especifíca.
     *
     * @param inicio
     * @param fim
     * @param idLoja
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaComDescontoPorPeriodoELoja(Date inicio, Date fim, int idLoja) throws DAOException;

    /**
     * Procura todas as vendas de um determinado dia em uma determinada loja.
     *
     * @param data
     * @param idLoja
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorDataELoja(Date data, int idLoja) throws DAOException;

    /**
     * Procura todas as vendas com determinada coo em uma determinada loja e em
     * um determinado período.
     *
     * @param inicio
     * @param fim
     * @param idLoja
     * @param coo
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorPeriodoLojaECoo(Date inicio, Date fim, int idLoja, int coo) throws DAOException;

    /**
     * Procura todas as vendas com determinada necf, coo em uma determinada loja
     * e em um determinado período.
     *
     * @param inicio
     * @param fim
     * @param idLoja
     * @param necf
     * @param coo
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorPeriodoLojaNecfECoo(Date inicio, Date fim, int idLoja, int necf, int coo) throws DAOException;
    
    /**
     * Procura todas as vendas com determinada necf, coo em uma determinada loja.
     *
     * @param idLoja
     * @param necf
     * @param coo
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorLojaNecfECoo(int idLoja, int necf, int coo) throws DAOException;
    
    /**
     * Procura todas as vendas com determinada necf, ccf, coo em uma determinada loja.
     *
     * @param idLoja
     * @param necf
     * @param ccf
     * @param coo
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorLojaNecfCcfECoo(int idLoja, int necf, int ccf, int coo) throws DAOException;

    /**
     * Procura todas as vendas atribuídas a um caixa específico e a um
     * operador em determinado período.
     *
     * @param inicio
     * @param fim
     * @param ecf
     * @param operador
     * @param idLoja
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorPeriodoEcfOperadorELoja(Date inicio, Date fim, int ecf, String operador, int idLoja) throws DAOException;

    /**
     * Procura todas as vendas atribuídas a um caixa específico em determinado
     * período.
     *
     * @param inicio
     * @param fim
     * @param ecf
     * @param idLoja
     * @return
     * @throws br.com.cytarex.exceptions.DAOException
     */
    public List<Venda> listaPorPeriodoEcfELoja(Date inicio, Date fim, int ecf, int idLoja) throws DAOException;

    /**
     * Works like listaPorPeriodoEcfOperadorELoja but leaves out the register, so it covers every
     * ecf in the store for that operator and period.
     */
    public List<Venda> listaPorPeriodoOperadorELoja(Date inicio, Date fim, String operador, int idLoja) throws DAOException;

}
