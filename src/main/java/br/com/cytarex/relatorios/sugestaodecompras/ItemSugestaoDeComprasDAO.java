/*
 * Contract for loading one store's purchase-suggestion items, selected either by seller or by
 * supplier. In ItemSugestaoDeCompraDAOJDBC, apenasTributados keeps only items whose st valor
 * exceeds zero.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import br.com.cytarex.exceptions.DAOException;

import java.util.List;

public interface ItemSugestaoDeComprasDAO {

	/**
	 * Filtrar itens por vendedor.
	 */
	public List<ItemSugestaoDeCompras> listaPorVendedor(final long idVendedor, final int codFornecedor,final int nLoja, final boolean apenasTributados)
			throws DAOException;

	/**
	 * Filtrar itens por fornecedor.
	 */
	public List<ItemSugestaoDeCompras> listaPorFornecedor(final int codFornecedor, final int nLoja, final boolean apenasTributados)
			throws DAOException;

}
