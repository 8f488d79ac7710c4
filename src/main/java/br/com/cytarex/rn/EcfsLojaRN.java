/*
 * Lists EcfLoja records from the company's "central" database, either for one store or for all of
 * them, sorted by ECF number. Each public method opens two connections per call. One goes to the
 * system database and is used only to hand failures to ExceptionUtils together with the session.
 * The other goes to the client database chosen by the session's empresa, and the DAOs are built on
 * it. Both connections are closed in finally whatever the outcome, so neither outlives a call.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.EcfLojaDAO;
import br.com.cytarex.dao.EcfLojaDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.EcfLoja;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.Comparator;
import java.util.List;

public class EcfsLojaRN {

    /**
     * Session that supplies the empresa selecting the client database and is passed to every
     * exception handler; it is set once in the constructor and shared by both methods.
     */
    private SessionObject          sessionObject;

    public EcfsLojaRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Before listing a store's EcfLoja rows, checks that nLoja is given and names an existing
     * SefContribuinte; each check throws an RNException carrying a user-facing message and a log
     * detail.
     */
    public List<EcfLoja> listaPorLoja(Integer nLoja) throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            // This check runs only after both connections are open, so when a database is down a
            // null nLoja surfaces as a connection error rather than as an invalid store.
            if (nLoja == null) {
                throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
                        "O nLoja para " + getClass() + " é nulo!",
                        LOG.USUARIO);
            }
            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
            if (loja == null) {
                throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
                        "A loja " + nLoja + " para " + getClass() + " não existe!",
                        LOG.USUARIO);
            }
            EcfLojaDAO ecfLojaDAO = new EcfLojaDAOJDBC(conDBUser);
            List<EcfLoja> lista = ecfLojaDAO.listaPorLoja(nLoja);
            // Sorts the DAO's list in place, numerically by getEcfComoNumero: ECFs 10, 2, 1 come
            // out as 1, 2, 10, where text order would give 1, 10, 2. The DAO's list must therefore
            // be modifiable.
            lista.sort(new Comparator<EcfLoja>() {

                @Override
                public int compare(EcfLoja o1, EcfLoja o2) {
                    return Integer.compare(o1.getEcfComoNumero(), o2.getEcfComoNumero());
                }

            });
            return lista;
        } catch (DAOException daoException) {
            // The system-database connection goes to the handler for logging; it is still null if
            // opening that connection was the step that failed.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        } finally {
            // A connection that was never opened is still null here; the exception that close then
            // raises is caught like any other close failure, so the second close still runs.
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
    
    /**
     * Uses the same connection handling and ECF-number sort as listaPorLoja, but with no store
     * check and over whatever ecfLojaDAO.lista() returns.
     */
    public List<EcfLoja> lista() throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            EcfLojaDAO ecfLojaDAO = new EcfLojaDAOJDBC(conDBUser);
            List<EcfLoja> lista = ecfLojaDAO.lista();
            lista.sort(new Comparator<EcfLoja>() {

                @Override
                public int compare(EcfLoja o1, EcfLoja o2) {
                    return Integer.compare(o1.getEcfComoNumero(), o2.getEcfComoNumero());
                }

            });
            return lista;
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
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
