/*
 * Stores and reads the rows of vendedores_pedidos_compra, which tie a vendor id to a purchase
 * order id, over a JDBC connection supplied by the caller and never closed here. adiciona inserts
 * a link and reads it back through buscaPorId, and the list methods gather the links of one order
 * or several. criaVendedorPedidoCompra maps each row to a VendedorPedidoCompra holding the three
 * ids. No query here filters on a removal flag. SQL failures are rethrown as DAOException with the
 * stack trace as text, and statements and result sets are closed in finally blocks.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.VendedorPedidoCompra;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class VendedorPedidoCompraDAOJDBC implements VendedorPedidoCompraDAO
{
    private Connection conDB;

    
    /**
     * Same table that VendedorDAOJDBC.listaPorPedidoCompra joins on id_vendedor, so links added
     * here decide which vendors that method returns.
     */
    public static final String TABELA_VENDEDOR_PEDIDO_COMPRA = "vendedores_pedidos_compra";

    
    public VendedorPedidoCompraDAOJDBC( Connection conDB )
    {
        super();
        this.conDB = conDB;
    }

    
    /**
     * Inserts one link and returns the stored row. The generated key is passed to buscaPorId,
     * which matches it against id_vendedor_pedido_compra. The result is null when the driver
     * reports no key. The code makes no check for an existing vendor and order pair.
     */
    @Override
    public VendedorPedidoCompra adiciona( VendedorPedidoCompra vendedorPedidoCompra ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = "INSERT INTO "+TABELA_VENDEDOR_PEDIDO_COMPRA+" (id_vendedor, id_pedido_compra) VALUES (?, ?);";

            stmt = this.conDB.prepareStatement( sql , Statement.RETURN_GENERATED_KEYS );

            stmt.setLong( 1 , vendedorPedidoCompra.getIdVendedor() );
            stmt.setLong( 2 , vendedorPedidoCompra.getIdPedidoCompra() );

            System.out.println( stmt.toString() );

            stmt.execute();

            rs = stmt.getGeneratedKeys();
            if( rs.next() )
            {
                // A DAOException from this nested lookup passes out unchanged, since only
                // SQLException is caught below.
                return this.buscaPorId( rs.getLong( 1 ) );
            }
            else
            {
                return null;
            }
        }
        catch( final SQLException sqlException )
        {
            sqlException.printStackTrace();
            throw new DAOException( "Ocorreu uma falha!" , TIPO_LOG.ERRO , ExceptionUtils.getStackTraceAsString( sqlException ) , null );

        }
        finally
        {
            // Closed in separate try blocks so one failing close does not skip the other; close
            // errors only go to standard error.
            try
            {
                rs.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do ResultSet em "+this.getClass() );
            }

            try
            {
                stmt.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do PreparedStatement em "+this.getClass() );
            }
        }
    }


    /**
     * Returns the link with this id or null; idVendedorPedidoCompra must not be null, since it is
     * unboxed for setLong.
     */
    @Override
    public VendedorPedidoCompra buscaPorId( Long idVendedorPedidoCompra ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = "SELECT * FROM "+TABELA_VENDEDOR_PEDIDO_COMPRA+" WHERE id_vendedor_pedido_compra = ?;";

            stmt = this.conDB.prepareStatement( sql );

            stmt.setLong( 1 , idVendedorPedidoCompra );

            System.out.println( stmt.toString() );

            rs = stmt.executeQuery();
            if( rs.next() )
            {
                return this.criaVendedorPedidoCompra( rs );
            }
            else
            {
                return null;
            }
        }
        catch( final SQLException sqlException )
        {
            sqlException.printStackTrace();
            throw new DAOException( "Ocorreu uma falha!" , TIPO_LOG.ERRO , ExceptionUtils.getStackTraceAsString( sqlException ) , null );

        }
        finally
        {
            try
            {
                rs.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do ResultSet em "+this.getClass() );
            }

            try
            {
                stmt.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do PreparedStatement em "+this.getClass() );
            }
        }
    }


    /**
     * Fetches the links of several orders in one IN query. The ids are turned into text by
     * GeneralUtils.separaPorVirgulas and spliced in rather than bound. Example: orders {10, 11},
     * where order 10 has two vendors and order 11 has one, give three links in database order.
     */
    @Override
    public List<VendedorPedidoCompra> listaPorPedidos( long[] idsPedidosCompra ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = new StringBuilder().append( "SELECT * FROM "+TABELA_VENDEDOR_PEDIDO_COMPRA+" WHERE id_pedido_compra IN (" )
                                                  .append( GeneralUtils.separaPorVirgulas( idsPedidosCompra ) ).append( ");" )
                                                  .toString();

            stmt = this.conDB.prepareStatement( sql );

            System.out.println( stmt.toString() );

            rs = stmt.executeQuery();
            final List<VendedorPedidoCompra> list = new ArrayList<>();
            while( rs.next() )
            {
                list.add( this.criaVendedorPedidoCompra( rs ) );
            }

            return list;
        }
        catch( final SQLException sqlException )
        {
            sqlException.printStackTrace();
            throw new DAOException( "Ocorreu uma falha!" , TIPO_LOG.ERRO , ExceptionUtils.getStackTraceAsString( sqlException ) , null );

        }
        finally
        {
            try
            {
                rs.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do ResultSet em "+this.getClass() );
            }

            try
            {
                stmt.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do PreparedStatement em "+this.getClass() );
            }
        }
    }


    /**
     * Single-order form of listaPorPedidos with the id bound as a parameter. An order with no
     * vendors gives an empty list, and a null id fails when unboxed.
     */
    @Override
    public List<VendedorPedidoCompra> listaPorPedido( Long idPedidoCompra ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = "SELECT * FROM "+TABELA_VENDEDOR_PEDIDO_COMPRA+" WHERE id_pedido_compra = ?;";

            stmt = this.conDB.prepareStatement( sql );

            stmt.setLong( 1 , idPedidoCompra );

            System.out.println( stmt.toString() );

            rs = stmt.executeQuery();
            final List<VendedorPedidoCompra> list = new ArrayList<>();
            while( rs.next() )
            {
                list.add( this.criaVendedorPedidoCompra( rs ) );
            }

            return list;
        }
        catch( final SQLException sqlException )
        {
            sqlException.printStackTrace();
            throw new DAOException( "Ocorreu uma falha!" , TIPO_LOG.ERRO , ExceptionUtils.getStackTraceAsString( sqlException ) , null );

        }
        finally
        {
            try
            {
                rs.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do ResultSet em "+this.getClass() );
            }

            try
            {
                stmt.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do PreparedStatement em "+this.getClass() );
            }
        }
    }


    /**
     * Copies the three id columns of the current row. Unlike criaVendedor it runs no further
     * query, so only SQLException can arise.
     */
    private VendedorPedidoCompra criaVendedorPedidoCompra( ResultSet rs ) throws SQLException
    {
        final VendedorPedidoCompra v = new VendedorPedidoCompra();
        v.setIdPedidoCompra( rs.getLong( "id_pedido_compra" ) );
        v.setIdVendedor( rs.getLong( "id_vendedor" ) );
        v.setIdVendedorPedidoCompra( rs.getLong( "id_vendedor_pedido_compra" ) );
        return v;
    }
}
