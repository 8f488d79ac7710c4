/*
 * Lists all Grupo rows from the company's "central" database sorted by description. A system
 * connection serves only ExceptionUtils' error logging, GrupoDAOJDBC reads through a client
 * connection, and both connections are closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.GrupoDAO;
import br.com.cytarex.dao.GrupoDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Grupo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;

public class ListarSetoresRN {

    private SessionObject sessionObject;

    public ListarSetoresRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public ArrayList<Grupo> lista() throws RNException {
        Connection conDB = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
            GrupoDAO grupoDAO = new GrupoDAOJDBC(conDB);
            ArrayList<Grupo> grupos = grupoDAO.lista();
            // Sorts in place by getDescricao using String.compareTo, which compares code units
            // rather than locale rules. So "Óleos" sorts after "Zinco" because 'Ó' is above 'Z',
            // and "bebidas" sorts after "Padaria". A null description throws during the sort.
            grupos.sort(new Comparator<Grupo>() {

                @Override
                public int compare(Grupo o1, Grupo o2) {
                    return o1.getDescricao().compareTo(o2.getDescricao());
                }

            });
            return grupos;
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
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
