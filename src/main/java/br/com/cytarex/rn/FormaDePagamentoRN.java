/*
 * Returns the distinct payment-form names recorded for the session's stores, read from the
 * company's "vendas" database and sorted alphabetically. A system-database connection is opened
 * alongside it so ExceptionUtils can log failures, and both connections are closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.RelatoriofecLDAO;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormaDePagamentoRN {

    private SessionObject sessionObject;

    public FormaDePagamentoRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public List<String> lista() throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "vendas"));
            RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conDBUser);
            // Unboxes the session's store numbers into an int[] for the DAO; a null entry in that
            // collection would make intValue throw.
            int[] nLojas = Arrays.stream(sessionObject.getnLojas().toArray(new Integer[0])).mapToInt(Integer::intValue).toArray();
            // Copying into a new ArrayList leaves the DAO's collection untouched and gives sort a
            // list it can modify.
            List<String> formas = new ArrayList<>(relatoriofecLDAO.listaFormasDistintas(nLojas));
            // Natural String order is case-sensitive: "cartao", "PIX" and "Dinheiro" sort to
            // "Dinheiro", "PIX", "cartao", because uppercase letters come before lowercase.
            formas.sort((String f1, String f2) -> f1.compareTo(f2));
            return formas;
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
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
