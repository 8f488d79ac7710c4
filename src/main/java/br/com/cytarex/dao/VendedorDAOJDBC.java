/*
 * Stores and reads vendors in the vendedores table over one JDBC connection supplied by the
 * caller, which this class never closes. Each row is mapped by criaVendedor, which also loads that
 * vendor's products through a VendedorProdutoDAOJDBC built on the same connection. Removal is a
 * soft delete: remove sets the removido flag, and buscaPorId, listaPorIds and listaPorFornecedor
 * skip flagged rows. Each method uses its own PreparedStatement, rethrows any SQLException as a
 * DAOException carrying the stack trace as text, and closes what it opened in a finally block.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class VendedorDAOJDBC implements VendedorDAO
{
    /**
     * Shared by every method and by vendedorProdutoDAO; its lifetime and transaction settings
     * belong to whoever created it.
     */
    private Connection conDB;
    /**
     * criaVendedor calls this once per mapped row, so a list of N vendors costs N extra product
     * queries.
     */
    private VendedorProdutoDAO vendedorProdutoDAO;

    
    public static final String TABELA_VENDEDOR  = "vendedores";

    
    public VendedorDAOJDBC( Connection conDB )
    {
        super();
        this.conDB = conDB;
        // Built here on the same connection, so both DAOs run their queries on one connection and
        // see the same uncommitted changes.
        this.vendedorProdutoDAO = new VendedorProdutoDAOJDBC( this.conDB );
    }

    
    /**
     * Inserts a vendor and returns it as read back from the database. The generated key is passed
     * to buscaPorId, so the result carries the stored values and the product list. The result is
     * null when the driver reports no key. id_vendedor and removido are not in the column list, so
     * the database supplies them.
     */
    @Override
    public Vendedor adiciona( Vendedor vendedor ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = "INSERT INTO "+TABELA_VENDEDOR+" (cod_fornecedor, nome, email, telefone_1, telefone_2, " +
                                                                "observacoes) VALUES (?, ?, ?, ?, ?, ?);";

            stmt = this.conDB.prepareStatement( sql , Statement.RETURN_GENERATED_KEYS );

            stmt.setLong( 1 , vendedor.getCodFornecedor() );
            stmt.setString( 2 , vendedor.getNome() );
            stmt.setString( 3 , vendedor.getEmail() );
            stmt.setString( 4 , vendedor.getTelefone1() );
            stmt.setString( 5 , vendedor.getTelefone2() );
            stmt.setString( 6 , vendedor.getObservacoes() );

            // Echoes the statement to standard output before it runs; what gets printed depends on
            // the driver's toString.
            System.out.println( stmt.toString() );

            stmt.execute();

            rs = stmt.getGeneratedKeys();
            if( rs.next() )
            {
                // The nested lookup opens its own statement while this one is still open. A
                // DAOException it throws passes straight out, since only SQLException is caught
                // here.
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
            // Turns the checked SQLException into the DAO's own exception and keeps the full trace
            // as text; every method in this file wraps failures this way.
            throw new DAOException( "Ocorreu uma falha!" , TIPO_LOG.ERRO , ExceptionUtils.getStackTraceAsString( sqlException ) , null );

        }
        finally
        {
            // Result set and statement are closed in separate try blocks, so a failure closing one
            // still lets the other close. Close errors only go to standard error and never replace
            // the method's result or exception.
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
     * Returns the vendor only while its removido flag is false, so a soft-deleted vendor gives
     * null just as a missing one does. idVendedor must not be null, since it is unboxed for
     * setLong.
     */
    @Override
    public Vendedor buscaPorId( Long idVendedor ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = "SELECT * FROM "+TABELA_VENDEDOR+" WHERE id_vendedor = ? AND removido = false;";

            stmt = this.conDB.prepareStatement( sql );

            stmt.setLong( 1 , idVendedor );

            System.out.println( stmt.toString() );

            rs = stmt.executeQuery();
            if( rs.next() )
            {
                return this.criaVendedor( rs );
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
     * Lists the vendors linked to a purchase order through vendedores_pedidos_compra. The WHERE
     * clause tests a column of the joined table, so unlinked vendors drop out. No removido test is
     * made, so flagged vendors still appear, and a vendor linked twice to the order appears twice.
     */
    @Override
    public List<Vendedor> listaPorPedidoCompra( Long idPedidoCompra ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = "SELECT v.* FROM "+TABELA_VENDEDOR+" v " +
                                                "LEFT JOIN vendedores_pedidos_compra vp USING(id_vendedor) " +
                                                "WHERE vp.id_pedido_compra = ?;";

            stmt = this.conDB.prepareStatement( sql );

            stmt.setLong( 1 , idPedidoCompra );

            System.out.println( stmt.toString() );

            rs = stmt.executeQuery();
            final List<Vendedor> vendedores = new ArrayList<>();
            while( rs.next() )
            {
                vendedores.add( this.criaVendedor( rs ) );
            }

            return vendedores;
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
     * Fetches the non-removed vendors whose ids are in idsVendedores, in one IN query.
     * GeneralUtils.separaPorVirgulas turns the ids into text that is spliced between the
     * parentheses rather than bound. Results follow database order, not array order. Example: ids
     * {3, 7, 3} with vendor 7 removed give one Vendedor, id 3.
     */
    @Override
    public List<Vendedor> listaPorIds( long[] idsVendedores ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String trecho = GeneralUtils.separaPorVirgulas( idsVendedores );
            // Empty text would leave the IN list empty, so the query is skipped and a new empty
            // list is returned.
            if( !trecho.isEmpty() )
            {
                final String sql = new StringBuilder().append( "SELECT * FROM "+TABELA_VENDEDOR+" v WHERE v.id_vendedor IN (" )
                                                      .append( trecho ).append( ") AND v.removido = false;" ).toString();

                stmt = this.conDB.prepareStatement( sql );

                System.out.println( stmt.toString() );

                rs = stmt.executeQuery();

                final List<Vendedor> vendedores = new ArrayList<>();
                while( rs.next() )
                {
                    vendedores.add( this.criaVendedor( rs ) );
                }
                return vendedores;
            }
            else
            {
                return new ArrayList<>();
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
     * Lists one supplier's non-removed vendors. codFornecedor is bound with setInt, so a null
     * argument fails on unboxing before any query runs.
     */
    @Override
    public List<Vendedor> listaPorFornecedor( Integer codFornecedor ) throws DAOException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            final String sql = "SELECT * FROM "+TABELA_VENDEDOR+" v WHERE v.cod_fornecedor = ? AND v.removido = false;";

            stmt = this.conDB.prepareStatement( sql );

            stmt.setInt( 1 , codFornecedor );

            System.out.println( stmt.toString() );

            rs = stmt.executeQuery();

            final List<Vendedor> vendedores = new ArrayList<>();
            while( rs.next() )
            {
                vendedores.add( this.criaVendedor( rs ) );
            }
            return vendedores;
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
     * Only the removido flag is set, so the row and its product and order links stay stored. An
     * unknown id updates no row and raises nothing. Unlike the other methods, this one does not
     * echo its statement.
     */
    @Override
    public void remove( Long idVendedor ) throws DAOException
    {
        PreparedStatement stmt = null;

        try
        {
            final String sql = "UPDATE "+TABELA_VENDEDOR+" v SET v.removido = true WHERE id_vendedor = ?;";

            stmt = this.conDB.prepareStatement( sql );

            stmt.setLong( 1 , idVendedor );

            stmt.execute();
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
                stmt.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do PreparedStatement em "+this.getClass() );
            }
        }
    }


    /**
     * Overwrites every column of the row whose id matches getIdVendedor, removido included. A
     * vendor passed with the flag false therefore restores a soft-deleted row. The product list is
     * not written. The same object is returned without being read back, even when no row matched.
     */
    @Override
    public Vendedor atualiza( Vendedor vendedor ) throws DAOException
    {
        PreparedStatement stmt = null;

        try
        {
            final String sql = "UPDATE "+TABELA_VENDEDOR+" v " +
                                                      "SET v.cod_fornecedor = ? , v.email = ? , v.nome = ? , v.observacoes = ? , v.removido = ? , " +
                                                      "v.telefone_1 = ? , v.telefone_2 = ? " +
                                                      "WHERE v.id_vendedor = ?;";

            stmt = this.conDB.prepareStatement( sql );

            stmt.setInt( 1 , vendedor.getCodFornecedor() );
            stmt.setString( 2 , vendedor.getEmail() );
            stmt.setString( 3 , vendedor.getNome() );
            stmt.setString( 4 , vendedor.getObservacoes() );
            stmt.setBoolean( 5 , vendedor.isRemovido() );
            stmt.setString( 6 , vendedor.getTelefone1() );
            stmt.setString( 7 , vendedor.getTelefone2() );
            stmt.setLong( 8 , vendedor.getIdVendedor() );

            System.out.println( stmt.toString() );

            stmt.execute();

            return vendedor;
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
                stmt.close();
            }
            catch( Exception exception )
            {
                System.err.println( "Erro no fechamento do PreparedStatement em "+this.getClass() );
            }
        }
    }


    /**
     * Maps the current row by column name, so it works with both SELECT * and SELECT v.*, and it
     * does not move the cursor. It then runs a product query on the same connection while rs is
     * still open. Any DAOException from that query reaches the caller.
     */
    private Vendedor criaVendedor( ResultSet rs ) throws SQLException , DAOException
    {
        final Vendedor vendedor = new Vendedor();
        vendedor.setCodFornecedor( rs.getInt( "cod_fornecedor" ) );
        vendedor.setEmail( rs.getString( "email" ) );
        vendedor.setIdVendedor( rs.getLong( "id_vendedor" ) );
        vendedor.setNome( rs.getString( "nome" ) );
        vendedor.setObservacoes( rs.getString( "observacoes" ) );
        vendedor.setRemovido( rs.getBoolean( "removido" ) );
        vendedor.setTelefone1( rs.getString( "telefone_1" ) );
        vendedor.setTelefone2( rs.getString( "telefone_2" ) );

        vendedor.setProdutos( this.vendedorProdutoDAO.listaPorVendedor( vendedor.getIdVendedor() ) );

        return vendedor;
    }
}
