/*
 * Declares the operations on links between a vendor and a purchase order: adding one, fetching one
 * by id, and listing the links of one order or of several at once.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.VendedorPedidoCompra;

import java.util.List;

public interface VendedorPedidoCompraDAO
{
    public VendedorPedidoCompra adiciona( VendedorPedidoCompra vendedorPedidoCompra ) throws DAOException;
    public List<VendedorPedidoCompra> listaPorPedidos( long[] idsPedidosCompra ) throws DAOException;
    public List<VendedorPedidoCompra> listaPorPedido( Long idPedidoCompra ) throws DAOException;
    public VendedorPedidoCompra buscaPorId( Long idVendedorPedidoCompra ) throws DAOException;
}
