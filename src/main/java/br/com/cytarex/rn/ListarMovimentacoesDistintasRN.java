/*
 * Reads the distinct movement values through ComprasDAOJDBC on the company's "central" database
 * and returns them in ascending text order. As in the sibling classes, a system-database
 * connection is opened only for error logging, and both connections are closed in finally.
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

public class ListarMovimentacoesDistintasRN {

    private SessionObject sessionObject;

    public ListarMovimentacoesDistintasRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public List<String> lista() throws RNException {
        Connection conDB = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
            ComprasDAO comprasDAO = new ComprasDAOJDBC(conDB);
            List<String> movs = comprasDAO.listaMovimentacoesDistintas();
            // The anonymous comparator is plain natural String order: case-sensitive and by UTF-16
            // code unit, so "10" sorts before "9". It sorts the DAO's list in place, so that list
            // must be modifiable, and a null entry would throw in compareTo.
            movs.sort(new Comparator<String>() {

                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }

            });
            return movs;
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        } finally {
            try {
                conDB.close();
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
