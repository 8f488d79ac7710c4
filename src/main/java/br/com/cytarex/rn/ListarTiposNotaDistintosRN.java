/*
 * Returns the company's distinct note types in ascending order. It opens a connection to the
 * system database, used only so the exception handlers can log failures, and a connection to the
 * session company's "central" client database, where ComprasDAO reads the types. The list from the
 * DAO is sorted in place and returned, and each connection is closed in its own try block
 * afterwards.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ComprasDAO;
import br.com.cytarex.dao.ComprasDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.Comparator;
import java.util.List;

public class ListarTiposNotaDistintosRN {

    private SessionObject sessionObject;

    public ListarTiposNotaDistintosRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public List<String> lista() throws RNException {
        Connection
            conDB = null,
            conServerDBLogs = null
        ;

        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            ComprasDAO comprasDAO = new ComprasDAOJDBC(conDB);
            List<String> tipos = comprasDAO.listaTiposNotaDistintas();
            // String.compareTo orders by UTF-16 code unit, so case matters: "NFe" sorts before
            // "nfce" because 'N' is lower than 'n'.
            tipos.sort(new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
            return tipos;

        } catch (ConnectionException connectionException) {
            // The log connection is handed to the handler so the failure can be recorded; the
            // exception it returns is what the caller receives.
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } finally {
            // Closing each connection separately means a failure closing the client connection
            // still lets the log connection close.
            try {
                conDB.close();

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
