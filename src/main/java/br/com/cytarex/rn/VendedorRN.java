/*
 * Business operations for sellers (Vendedor): listing by supplier, removal, update, and insertion
 * with associated products, each scoped to the company held in the session. Every method opens two
 * connections. One goes to the system database and is used for activity logs and handed to
 * ExceptionUtils so failures can be recorded. The other goes to the company's "central" client
 * database, where the DAOs work. Writing methods turn off auto-commit on the client connection, do
 * the DAO work, insert a LogUsuario on the system connection, and then commit. Caught exceptions
 * become RNException through ExceptionUtils, and both connections are closed in finally, with
 * close errors printed to stderr.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.VendedorDAO;
import br.com.cytarex.dao.VendedorDAOJDBC;
import br.com.cytarex.dao.VendedorProdutoDAO;
import br.com.cytarex.dao.VendedorProdutoDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.modelo.VendedorProduto;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public class VendedorRN {

    /**
     * Session whose company selects the client database; the company id and user id also go into
     * every activity log entry.
     */
    private SessionObject sessionObject;

    public VendedorRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Reads the sellers linked to the given supplier from the company's central database. No
     * transaction or log entry is made because nothing is written; the system connection is opened
     * only so the error handlers can log to it.
     */
    public List<Vendedor> listaPorFornecedor(Integer codFornecedor) throws RNException {

        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try {

            // Opened before the client connection, so a failure opening the client database still
            // reaches its handler with a usable log connection.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(
                    Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

            VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDBUser);
            return vendedorDAO.listaPorFornecedor(codFornecedor);

        } catch (DAOException daoException) {
            // Each handler returns the RNException that is then thrown. It receives the log
            // connection, which is still null if opening the system database was what failed.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } catch (Exception exception) {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally {

            // Each close has its own try, so a failure closing the client connection does not stop
            // the system connection from closing. A connection that was never opened is null, and
            // the resulting exception is caught and printed the same way.
            try {
                conDBUser.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }

            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
            }
        }

    }

    /**
     * Removes the seller with the given id through the DAO (the log text calls this deactivation)
     * and records the action. The commit is reached only after the log insert succeeds, so any
     * exception before it leaves the DAO change uncommitted.
     */
    public void remove(Long idVendedor) throws RNException {

        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            // Auto-commit is off so the DAO change stays pending until the explicit commit below.
            conDBUser.setAutoCommit(false);

            VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDBUser);
            vendedorDAO.remove(idVendedor);

            // realiza log da atividade
            LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(),
                    sessionObject.getUsuario().getIdUsuario(), "Desativou vendedor " + idVendedor + "!", new Date(),
                    "Desativou vendedor " + idVendedor + "!" + this.getClass());
            // The log entry is written through the system connection, so it is not part of the
            // client transaction committed below.
            LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
            logUsuarioDAO.inserir(logUsuario);

            conDBUser.commit();

        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } catch (Exception exception) {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally {

            try {
                conDBUser.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }

            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
            }

        }

    }

    /**
     * Saves changes to an existing seller and returns the object the DAO gives back. The log
     * message also reads the seller id from that returned object.
     */
    public Vendedor atualiza(Vendedor vendedor) throws RNException {

        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            conDBUser.setAutoCommit(false);

            VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDBUser);
            // Reassigned so that both the logged id and the returned seller come from the DAO
            // result rather than from the argument.
            vendedor = vendedorDAO.atualiza(vendedor);

            // realiza log da atividade
            LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(),
                    sessionObject.getUsuario().getIdUsuario(), "Atualizou dados do vendedor " + vendedor.getIdVendedor() + "!", new Date(),
                    "Atualizou dados do vendedor " + vendedor.getIdVendedor() + "!" + this.getClass());
            LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
            logUsuarioDAO.inserir(logUsuario);

            conDBUser.commit();
            return vendedor;

        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } catch (Exception exception) {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally {

            try {
                conDBUser.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }
            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
            }
        }

    }

    /**
     * Insere um vendedor e os produtos associados a ele, se houver
     */
    public Vendedor adiciona(Vendedor vendedor, List<VendedorProduto> produtosAssociados) throws RNException {

        Connection conDBUser = null;
        Connection conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            conDBUser.setAutoCommit(false);

            VendedorDAO vendedorDAO = new VendedorDAOJDBC(conDBUser);
            // Both DAOs share the client connection, so the seller insert and the product inserts
            // are committed together.
            VendedorProdutoDAO vendedorProdutoDAO = new VendedorProdutoDAOJDBC(conDBUser);

            // The seller is inserted first so its id exists before products are linked. For
            // example, a new seller with id 12 and two products gives both products idVendedor 12.
            vendedor = vendedorDAO.adiciona(vendedor);

            // A null or empty list inserts only the seller.
            if (produtosAssociados != null && produtosAssociados.size() > 0) {
                for (VendedorProduto vendedorProduto : produtosAssociados) {
                    vendedorProduto.setIdVendedor(vendedor.getIdVendedor());
                    vendedorProdutoDAO.adiciona(vendedorProduto);
                }
            }

            // Null counts as 0. With three products, the log reads "Adicionou o vendedor 12 e 3
            // produtos associados a ele!".
            int qtdProdutosAssociados = produtosAssociados != null ? produtosAssociados.size() : 0;

            // realiza log da atividade
            LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(),
                    sessionObject.getUsuario().getIdUsuario(), "Adicionou o vendedor " + vendedor.getIdVendedor() + " e " + qtdProdutosAssociados + " produtos associados a ele!",
                    new Date(), "Adicionou o vendedor " + vendedor.getIdVendedor() + " e " + qtdProdutosAssociados + " produtos associados a ele! " + this.getClass());
            LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
            logUsuarioDAO.inserir(logUsuario);

            // Commits the seller and its products in one step, only after the log insert has
            // succeeded.
            conDBUser.commit();
            return vendedor;

        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } catch (Exception exception) {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
        } finally {

            try {
                conDBUser.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
            }

            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
            }

        }
    }

}
