/*
 * Fetches Fornecedor rows from the company's "central" database, either one by code or as a list.
 * Each method opens a system-database connection for error logging and a client connection for
 * FornecedorDAOJDBC, and closes both in finally. Besides the DAO and connection handlers, both
 * methods send any other Exception to ExceptionUtils.trataException. As a result, failures of
 * every Exception type pass through ExceptionUtils before leaving the method.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.List;

public class FornecedorRN {

    private SessionObject sessionObject;

    public FornecedorRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * codFornecedor goes to the DAO unchecked, so a null code or an unknown supplier is handled
     * however buscaPorCodFornecedor handles it.
     */
    public Fornecedor buscaPorId(Integer codFornecedor) throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
            return fornecedorDAO.buscaPorCodFornecedor(codFornecedor);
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

    /**
     * With no arguments or a null array, returns the whole supplier list; otherwise returns only
     * the given codes. So lista() lists everything, while lista(3, 7) asks the DAO for codes 3 and
     * 7.
     */
    public List<Fornecedor> lista(int... codsFornecedores) throws RNException {
        Connection conDBUser = null;
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
            FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conDBUser);
            List<Fornecedor> fornecedores;
            if (codsFornecedores == null || codsFornecedores.length < 1) {
                fornecedores = fornecedorDAO.lista();
            } else {
                fornecedores = fornecedorDAO.listaPorCod(codsFornecedores);
            }
            return fornecedores;
        } catch (DAOException daoException) {
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        } catch (Exception exception) {
            throw ExceptionUtils.trataException(exception, conServerDBLogs, this.sessionObject);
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
