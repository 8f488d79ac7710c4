/*
 * Deletes one competitor record for the current session, only after confirming the id is non-null,
 * the record exists and it belongs to the session's company. exclui opens two system-database
 * connections. One is transactional and used for the lookup and the delete. The other is handed to
 * ExceptionUtils when a failure is translated. Any RNException, DAOException, ConnectionException
 * or SQLException raised inside the try goes to the matching ExceptionUtils handler, and the
 * exception it returns is thrown. Both connections are closed in the finally block whatever the
 * outcome.
 */
package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ConcorrenteDAO;
import br.com.cytarex.dao.ConcorrenteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;

public class ExcluirConcorrenteRN {

	/**
	 * Supplies the company used for the ownership check and is passed to every ExceptionUtils
	 * handler.
	 */
	private SessionObject sessionObject;

	public ExcluirConcorrenteRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public void exclui(Integer idConcorrente) throws RNException {

		Connection conDB = null;
		Connection conServerDBLogs = null;

		try {

			// Opened first so the handlers below can receive it; if obtaining it throws, the
			// handlers receive null instead.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// With auto-commit off, the delete only becomes permanent at the commit below.
			conDB.setAutoCommit(false);

			// Checked after the connections are opened, so a null id is still routed through
			// trataRNException with the log connection.
			if (idConcorrente == null)
				throw new RNException("Este concorrente não existe!", TIPO_LOG.ATIVIDADE,
						"Não é possível excluir concorrente com id nulo!", LOG.USUARIO);

			ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);

			Concorrente paraExcluir = concorrenteDAO.buscaPorId(idConcorrente);

			if (paraExcluir == null)
				throw new RNException("Este concorrente não existe!", TIPO_LOG.ATIVIDADE,
						"Não é possível excluir concorrente com id " + idConcorrente + ", porque ele não existe!",
						LOG.USUARIO);

			if (paraExcluir.getIdEmpresa() != sessionObject.getEmpresa().getIdEmpresa())
				throw new RNException("Concorrente inválido!", TIPO_LOG.ATIVIDADE, "Usuário com id "
						+ sessionObject.getUsuario().getIdEmpresa() + " não pode excluir concorrente com id "
						+ paraExcluir.getIdConcorrente() + " porque não pertence a sua empresa!", LOG.USUARIO);

			concorrenteDAO.exclui(idConcorrente);

			conDB.commit();

		} catch (DAOException daoException) {

			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {

			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (SQLException sqlException) {

			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

		} catch (RNException rnException) {

			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

		} finally {
			try {
				// A connection is still null here if acquiring it threw; that exception is caught
				// and only printed, so the second close still runs.
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}
		}

	}
}
