/*
 * Returns every FINALIZADORA constant in declaration order; no database is read to build the
 * result.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

public class ListarFinalizadorasRN {

    private SessionObject sessionObject;

    public ListarFinalizadorasRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public List<FINALIZADORA> lista() throws RNException {
        Connection conServerDBLogs = null;
        try {
            // The connection is only passed to the error handler and then closed; its one effect
            // is that a failure to open it makes the method throw instead of returning the list.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Arrays.asList gives a fixed-size list over the array from values(); callers can't
            // add or remove elements.
            return Arrays.asList(FINALIZADORA.values());
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } finally {
            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
            }
        }
    }

}
