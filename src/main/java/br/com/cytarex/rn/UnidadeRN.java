/*
 * Lists the units stored in the session company's client database. Data is read through a
 * connection built from getClientDBConf with the company and "central". A second connection, to
 * the system database, is opened only so it can be passed to ExceptionUtils when something fails.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.UnidadeDAO;
import br.com.cytarex.dao.UnidadeDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Unidade;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.List;

public class UnidadeRN {
	private SessionObject sessionObject;
	
	public UnidadeRN (SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public List<Unidade> listaUnidades() throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// Opened after the log connection, so a failure here can still be reported through it.
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			//Obtem as unidades no banco de dados
			UnidadeDAO unidadeDAO = new UnidadeDAOJDBC(conDBUser);
			return unidadeDAO.listaUnidades();
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch (Exception sqlException) {
			// Catches everything not matched above, including runtime exceptions, and routes it
			// through trataException.
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		}finally {
			// Each close is guarded separately, so an unopened or failing connection only prints a
			// message and the other close still runs.
			try {
				conDBUser.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
			
			try {
				conServerDBLogs.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
		}
	}	
}
