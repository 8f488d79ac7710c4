/*
 * Lists the logged-in company's cash operators within a window that ends at the current date.
 * listaPorLoja serves a single store after checking that it exists, while lista merges the results
 * for every store number held in the session. Both methods open a system connection used only for
 * error logging plus a client connection, query OperadorCaixaDAO, sort the result by name and
 * close both connections in finally. The session must already carry the company, and for lista its
 * store numbers.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.OperadorCaixaDAO;
import br.com.cytarex.dao.OperadorCaixaDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.OperadorCaixa;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OperadorCaixaRN {

    private SessionObject sessionObject;
    /**
     * Orders by getNome() with String.compareTo, which is case-sensitive: "Bruno" comes before
     * "ana" because uppercase letters have lower code units.
     */
    private Comparator<OperadorCaixa> ordenacaoNome;





    public OperadorCaixaRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
        this.ordenacaoNome = new Comparator<OperadorCaixa>() {
            @Override
            public int compare(OperadorCaixa o1, OperadorCaixa o2) {
                return o1.getNome().compareTo(o2.getNome());
            }
        };
    }

    /**
     * Returns the operators of one store, sorted by name; a null or unknown store number ends in
     * RNException.
     */
    public List<OperadorCaixa> listaPorLoja(Integer nLoja) throws RNException {
        Connection
            conDBUser = null,
            conServerDBLogs = null;


        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));


            // No catch below handles RNException, so this one and the one for an unknown store
            // reach the caller directly, without passing through ExceptionUtils; the finally block
            // still closes both connections.
            if (nLoja == null)
                throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + this.getClass() + " é nulo!", LOG.USUARIO);

            SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
            SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);

            if (loja == null)
                throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " para " + this.getClass() + " não existe!", LOG.USUARIO);

            // The store lookup above ran with the "central" catalog; switching the same connection
            // to "vendas" here lets the operator query read a different catalog. A failure to
            // switch surfaces as SQLException and is handled below.
            conDBUser.setCatalog("vendas");
            OperadorCaixaDAO operadorCaixaDAO = new OperadorCaixaDAOJDBC(conDBUser);
            final Date dataFinal = new Date();
            // The window starts at GeneralUtils.addMes applied to the current date with an offset
            // of -7 and ends at the current date.
            final Date dataInicial = GeneralUtils.addMes(dataFinal, -7);
            List<OperadorCaixa> operadores = operadorCaixaDAO.listaPorPeriodoELoja(dataInicial, dataFinal, nLoja);

            operadores.sort(ordenacaoNome);

            return operadores;

        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } catch (SQLException sqlException) {
            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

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
     * Returns the operators of every store in the session, concatenated and then sorted by name.
     * The client connection opens straight on the "vendas" catalog, so no store is checked against
     * "central".
     */
    public List<OperadorCaixa> lista() throws RNException {
        Connection
            conDBUser = null,
            conServerDBLogs = null;


        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "vendas"));

            final Date dataFinal = new Date();
            final Date dataInicial = GeneralUtils.addMes(dataFinal, -7);
            List<OperadorCaixa> operadores = new ArrayList<OperadorCaixa>();
            OperadorCaixaDAO operadorCaixaDAO = new OperadorCaixaDAOJDBC(conDBUser);
            // Results are appended store by store with no merging, so an operator returned for two
            // stores appears twice; an empty store list gives an empty result.
            for (Integer nLoja : sessionObject.getnLojas())
                operadores.addAll(operadorCaixaDAO.listaPorPeriodoELoja(dataInicial, dataFinal, nLoja));

            operadores.sort(ordenacaoNome);

            return operadores;

        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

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
