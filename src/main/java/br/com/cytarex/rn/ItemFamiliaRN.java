/*
 * Lists the items that belong to a price family in the company's "central" database. First,
 * FamiliaPrecoProdutoDAOJDBC resolves the family to its barcodes. Then ItemDAOJDBC looks those
 * barcodes up, with both DAOs sharing one client connection. A system-database connection is
 * opened only for ExceptionUtils' logging, and both connections are closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.FamiliaPrecoProdutoDAO;
import br.com.cytarex.dao.FamiliaPrecoProdutoDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.List;

public class ItemFamiliaRN {

    private SessionObject sessionObject;

    public ItemFamiliaRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public List<Item> lista(Integer nRegFamiliaPreco) throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            // The check runs only after both connections are open; a null family code becomes an
            // RNException carrying a user message and a log detail.
            if (nRegFamiliaPreco == null) {
                throw new RNException(
                        "Família inválida!",
                        TIPO_LOG.ATIVIDADE,
                        "Não foi possível listar os itens por família preço porque o cod informado é nulo!",
                        LOG.USUARIO);
            }
            FamiliaPrecoProdutoDAO familiaPrecoProdutoDAO = new FamiliaPrecoProdutoDAOJDBC(conDBUser);
            ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
            // Runs two steps on one connection: the family's barcode list becomes a String[] that
            // is passed to itemDAO.lista. A family with no barcodes therefore passes an empty
            // array, and the result depends on how that DAO treats it.
            return itemDAO.lista(familiaPrecoProdutoDAO.listaCodigosBarrasPorFamiliaPreco(nRegFamiliaPreco).toArray(new String[0]));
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
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
            }
        }
    }

}
