/*
 * Deletes one operator for the current session, after checking that the id is non-null, the
 * operator exists and it belongs to the session's company. excluir works on its own transactional
 * system-database connection and keeps a second connection solely for the ExceptionUtils handlers.
 * Each business-rule, DAO, connection or SQL failure is passed to the matching handler, and the
 * exception it returns is thrown. Both connections are closed in the finally block, with close
 * errors only printed.
 */
package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;

public class ExcluirOperadorRN {

	/**
	 * Source of the company id for the ownership check and the context passed to the exception
	 * handlers.
	 */
	private SessionObject sessionObject;

	public ExcluirOperadorRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public void excluir(Integer idOperador) throws RNException {

		Connection conDB = null;
		Connection conServerDBLogs = null;

		try {

			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// The delete is not persisted until the explicit commit after operadorDAO.exclui
			// succeeds.
			conDB.setAutoCommit(false);

			// The id is validated only after both connections exist, so even this rejection
			// reaches trataRNException with a log connection.
			if (idOperador == null)
				throw new RNException("Este operador não existe!", TIPO_LOG.ATIVIDADE,
						"Não é possível excuir um operador de id nulo!", LOG.USUARIO);

			OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);

			Operador operadorParaExcluir = operadorDAO.buscaPorId(idOperador);

			if (operadorParaExcluir == null)
				throw new RNException("Este operador não existe!", TIPO_LOG.ATIVIDADE,
						"Não é possível excluir o operador de id " + idOperador + ", pois ele não existe!",
						LOG.USUARIO);

			// Compared with equals, so the two company ids match by value rather than by
			// reference.
			if (!operadorParaExcluir.getIdEmpresa().equals(sessionObject.getEmpresa().getIdEmpresa()))
				throw new RNException("Operador inválido para exclusão!", TIPO_LOG.ATIVIDADE,
						"Não é possível excluir o operador de id " + idOperador
								+ ", pois ele pertence a outra empresa!",
						LOG.USUARIO);

			operadorDAO.exclui(idOperador);

			conDB.commit();

		} catch (SQLException sqlException) {

			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

		} catch (DAOException daoException) {

			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {

			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} catch (RNException rnException) {

			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

		} finally {
			try {
				// If obtaining a connection failed it is null, and the exception thrown by close
				// is swallowed here after printing.
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}

			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}
		}

	}
}
