/*
 * Declares the operations on ZCupomItem records that callers use for counts, sums and listings;
 * each one takes a start and end Date and a filiais array. Most operations come as overloads that
 * differ only in the product filter: none, a produtos array, or a single produto string. Every
 * method reports failure as the checked DAOException. Implementations decide how dates, arrays and
 * empty inputs are interpreted.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.ZCupomItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ZCupomItemDAO {

	/**
	 * This is the only form whose dates are named dataInicial and dataFinal; the others use
	 * dataInicio and dataFim.
	 */
	public abstract int conta(Date dataInicial, Date dataFinal, String[] filiais) throws DAOException;

	public abstract int conta(String[] produtos, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract int conta(String produto, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	/**
	 * Has no overload without a product filter, unlike conta and the other sums.
	 */
	public abstract double somaQtdTotalVendidoLiquido(String[] produtos, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract double somaQtdTotalVendidoLiquido(String produto, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	/**
	 * Each somaTotalIcmsLiquido form also takes a map keyed by String with St values; how the map
	 * is used is left to the implementation.
	 */
	public abstract double somaTotalIcmsLiquido(Date dataInicio, Date dataFim, String[] filiais, Map<String, St> mapaSt) throws DAOException;

	public abstract double somaTotalIcmsLiquido(String[] produtos, Date dataInicio, Date dataFim, String[] filiais, Map<String, St> mapaSt) throws DAOException;

	public abstract double somaTotalIcmsLiquido(String produto, Date dataInicio, Date dataFim, String[] filiais, Map<String, St> mapaSt) throws DAOException;

	public abstract double somaTotalCancelamentos(Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract double somaTotalCancelamentos(String[] produtos, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract double somaTotalCancelamentos(String produto, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	/**
	 * Offered only without a product filter.
	 */
	public abstract double somaTotalVendidoLiquido(Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract double somaTotalVendidoBruto(Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract double somaTotalVendidoBruto(String[] produtos, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract double somaTotalVendidoBruto(String produto, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract List<ZCupomItem> lista(Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract List<ZCupomItem> lista(String[] produtos, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract List<ZCupomItem> lista(String produto, Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	public abstract double somaCustoTotal(Date dataInicio, Date dataFim, String[] filiais) throws DAOException;

	/**
	 * Paged variants of lista take limit and offset between the dates and filiais; the three
	 * overloads mirror lista's product filters.
	 */
	public abstract List<ZCupomItem> listaComPaginacao(Date dataInicio, Date dataFim, int limit, int offset,
			String[] filiais) throws DAOException;

	public abstract List<ZCupomItem> listaComPaginacao(String[] produtos, Date dataInicio, Date dataFim, int limit,
			int offset, String[] filiais) throws DAOException;

	public abstract List<ZCupomItem> listaComPaginacao(String produto, Date dataInicio, Date dataFim, int limit,
			int offset, String[] filiais) throws DAOException;

}
