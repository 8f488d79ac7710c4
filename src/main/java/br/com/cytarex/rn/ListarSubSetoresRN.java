/*
 * Lists all GrupoSub rows from the company's "central" database sorted by description.
 * GrupoSubDAOJDBC reads through the client connection. A separate system-database connection is
 * opened only so ExceptionUtils can log failures, and both connections are closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.GrupoSubDAO;
import br.com.cytarex.dao.GrupoSubDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.GrupoSub;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;

public class ListarSubSetoresRN {

    private SessionObject sessionObject;

    public ListarSubSetoresRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * The list comes back as an ArrayList, sorted in the same list object the DAO returned.
     */
    public ArrayList<GrupoSub> lista() throws RNException {
        Connection conDB = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
            GrupoSubDAO grupoSubDAO = new GrupoSubDAOJDBC(conDB);
            ArrayList<GrupoSub> subGrupos = grupoSubDAO.lista();
            // Orders by getDescricao with String.compareTo, which is case- and accent-sensitive:
            // "Limpeza", "Açúcar" and "frios" become "Açúcar", "Limpeza", "frios", since lowercase
            // letters follow every uppercase ASCII letter. A null description makes the sort
            // throw.
            subGrupos.sort(new Comparator<GrupoSub>() {

                @Override
                public int compare(GrupoSub o1, GrupoSub o2) {
                    return o1.getDescricao().compareTo(o2.getDescricao());
                }

            });
            return subGrupos;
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
