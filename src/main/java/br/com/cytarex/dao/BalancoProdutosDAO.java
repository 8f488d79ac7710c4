/*
 * Declares listing a store's balance product lines, either all of them or only those with the
 * given barcodes.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.BalancoProduto;

import java.util.List;

public interface BalancoProdutosDAO {
    List<BalancoProduto> lista(int nLoja, String[] codigosBarras) throws DAOException;
    List<BalancoProduto> lista(int nLoja) throws DAOException;
}
