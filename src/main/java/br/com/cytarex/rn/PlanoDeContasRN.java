/*
 * Loads the chart-of-accounts entries from the company's client database configured under
 * "loja20045". It sorts them by group and then by sub-account before returning them. Connection
 * and DAO failures are turned into RNException through ExceptionUtils, and both connections are
 * closed in finally.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.PlanoDeContasDAO;
import br.com.cytarex.dao.PlanoDeContasDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.List;

public class PlanoDeContasRN {
	private SessionObject sessionObject;
	
	public PlanoDeContasRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	public List<PlanoDeContas> lista() throws RNException {
		Connection conDB = null;
		Connection conServerDBLogs = null;
		
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "loja20045"));
			
			PlanoDeContasDAO planoDeContasDAO = new PlanoDeContasDAOJDBC(conDB);
			
			List<PlanoDeContas> lista = planoDeContasDAO.lista();
			
			// Group decides the order first, and sub-account breaks ties. For example, (group 2,
			// sub 1), (group 1, sub 3) and (group 1, sub 2) sort to (1,2), (1,3), (2,1). A null
			// group or sub-account would throw a NullPointerException.
			lista.sort((pc1, pc2) -> {
				int i = pc1.getPlanoGrupo().compareTo(pc2.getPlanoGrupo());
				
				if(i == 0) {
					return pc1.getPlanoSub().compareTo(pc2.getPlanoSub());
				}
				
				return i;
			});
			
			return lista;
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} finally {
			// An unopened connection is null, so close throws, and the catch only prints the
			// message. The second close still runs.
			try {
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
			}
		}
	}
}
