/*
 * Declares lookups on purchase headers (Compras). There are lists by store over a receipt-date
 * range, optionally narrowed by supplier, movement type, or movement and item barcode. It also
 * declares single-record searches and the distinct movement and note-type values.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Compras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ComprasDAO {
	public ArrayList<Compras> listaPorLojaComDataRectoEntre(Date dataInicio, Date dataFim, Integer nLoja) throws DAOException;
	public ArrayList<Compras> listaPorLojaEFornecComDataRectoEntre(Date dataInicio, Date dataFim, Integer nLoja, Integer nFornecedor) throws DAOException;
	public ArrayList<Compras> listaPorLojaEMovimentacaoComDataRectoEntre(Date dataInicio, Date dataFim, Integer nLoja, String movimentacao) throws DAOException;
	public ArrayList<Compras> listaPorLojaMovimentacaoEItemComDataRectoEntre(Date dataInicio, Date dataFim, Integer nLoja, String movimentacao, String codigoBarra) throws DAOException;
    public Compras buscaPorNReg(Integer nReg) throws DAOException;
    public Compras buscaPorNCompraNNotaENLoja(Integer nCompra, Integer nNota, Integer nLoja) throws DAOException;
    public List<String> listaMovimentacoesDistintas() throws DAOException;
    public List<String> listaTiposNotaDistintas() throws DAOException;
    /**
     * Cost and date come back together as one entry: the Double is the key, read with getKey, and
     * the Date is the value, read with getValue.
     */
    public Map.Entry<Double, Date> buscaUltCustUnitPorLojaAntesDe(String codigoBarraItem, Date data, int nLoja) throws DAOException;
}
