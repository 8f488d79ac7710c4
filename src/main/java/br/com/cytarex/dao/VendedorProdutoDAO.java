/*
 * Declares the vendor-product operations: adding, removing or fetching one by id, listing a
 * vendor's products (which VendedorDAOJDBC uses to fill each Vendedor), and finding one by vendor
 * and barcode.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.VendedorProduto;

import java.util.List;

public interface VendedorProdutoDAO
{
    public VendedorProduto adiciona( VendedorProduto vendedorProduto ) throws DAOException;
    public void remove( Long idVendedorProduto ) throws DAOException;
    public List<VendedorProduto> listaPorVendedor( Long idVendedor ) throws DAOException;
    public VendedorProduto buscaPorId( Long idVendedorProduto ) throws DAOException;
    public VendedorProduto buscaPorVendedorECodigoBarras( Long idVendedor , String codigoBarras ) throws DAOException;
}
