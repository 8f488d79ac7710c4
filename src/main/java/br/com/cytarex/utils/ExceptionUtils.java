/*
 * Turns caught exceptions into RNException values after recording them. Each handler prints the
 * stack trace, builds system-log and user-log DAOs on the given application connection, inserts at
 * most one log row and returns an RNException for the caller to throw or show. Which log table
 * receives the row depends on the exception's LOG tag and, when the tag is absent, on whether the
 * session carries a logged-in user. The connection must be open before any handler is called,
 * since the inserts run on it.
 */
package br.com.cytarex.utils;

import br.com.cytarex.dao.LogSistemaDAO;
import br.com.cytarex.dao.LogSistemaDAOJDBC;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.LogSistema;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.TIPO_LOG;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Date;

public class ExceptionUtils {

	/**
	 * Renders the full printed stack trace, causes included, into a String so it can be stored in
	 * a log column.
	 */
	public static String getStackTraceAsString(Exception exception) {

		StringWriter errors = new StringWriter();
		exception.printStackTrace(new PrintWriter(errors));
		String stringPilha = errors.toString();

		return stringPilha;

	}

	/**
	 * With the SISTEMA tag a LogSistema row is written; with USUARIO a LogUsuario row carrying the
	 * session user's company and user ids; with no tag the user log is picked when the session has
	 * a user, otherwise the system log. The returned exception is a new instance with the same
	 * message, type, stack text and tag.
	 */
	public static RNException trataRNException(RNException rnException, Connection conServerDBApp, SessionObject sessionObject) {

		rnException.printStackTrace();

		// Instancia DAOs que serao utilizados
		LogSistemaDAO logSistemaDAO = new LogSistemaDAOJDBC(conServerDBApp);
		LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBApp);

		if (LOG.SISTEMA.equals(rnException.getLOG())) {
			logSistemaDAO.inserir(new LogSistema(rnException.getTipo_log(), rnException.getMessage(), new Date(), rnException.getPilha()));
		} else if (LOG.USUARIO.equals(rnException.getLOG())) {
			logUsuarioDAO.inserir(new LogUsuario(rnException.getTipo_log(), sessionObject.getUsuario().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), rnException.getMessage(), new Date(),
					rnException.getPilha()));
		} else if (rnException.getLOG() == null) {
			// Both the session and its user are checked here, so a request made without login is
			// still recorded, in the system log.
			if (sessionObject != null && sessionObject.getUsuario() != null) {
				logUsuarioDAO.inserir(new LogUsuario(rnException.getTipo_log(), sessionObject.getUsuario().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), rnException.getMessage(),
						new Date(), rnException.getPilha()));
			} else {
				logSistemaDAO.inserir(new LogSistema(rnException.getTipo_log(), rnException.getMessage(), new Date(), rnException.getPilha()));
			}
		}

		return new RNException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), rnException.getLOG());

	}

	/**
	 * Wraps any unexpected exception in a generic failure message of type ERRO, keeping the real
	 * stack text in the pilha field and leaving the LOG tag null; the log row is chosen the same
	 * way as for an untagged RNException.
	 */
	public static RNException trataException(Exception exception, Connection conServerDBApp, SessionObject sessionObject) {

		exception.printStackTrace();

		// Instancia DAOs que serao utilizados
		LogSistemaDAO logSistemaDAO = new LogSistemaDAOJDBC(conServerDBApp);
		LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBApp);

		exception.printStackTrace();

		RNException rnException = new RNException("Ocorreu uma falha no sistema!", TIPO_LOG.ERRO, getStackTraceAsString(exception), null);

		if (sessionObject != null && sessionObject.getUsuario() != null) {
			logUsuarioDAO
					.inserir(new LogUsuario(rnException.getTipo_log(), sessionObject.getUsuario().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), rnException.getMessage(), new Date(), rnException
							.getPilha()));
		} else {
			logSistemaDAO.inserir(new LogSistema(rnException.getTipo_log(), rnException.getMessage(), new Date(), rnException.getPilha()));
		}

		return rnException;

	}

	/**
	 * Same routing and copy as trataRNException, applied to a DAOException.
	 */
	public static RNException trataDAOException(DAOException daoException, Connection conServerDBApp, SessionObject sessionObject) {

		// Exibe log
		daoException.printStackTrace();

		// Instancia DAOs que serao utilizados
		LogSistemaDAO logSistemaDAO = new LogSistemaDAOJDBC(conServerDBApp);
		LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBApp);

		if (LOG.SISTEMA.equals(daoException.getLOG())) {
			logSistemaDAO.inserir(new LogSistema(daoException.getTipo_log(), daoException.getMessage(), new Date(), daoException.getPilha()));
		} else if (LOG.USUARIO.equals(daoException.getLOG())) {
			logUsuarioDAO.inserir(new LogUsuario(daoException.getTipo_log(), sessionObject.getUsuario().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), daoException.getMessage(), new Date(),
					daoException.getPilha()));
		} else if (daoException.getLOG() == null) {
			if (sessionObject != null && sessionObject.getUsuario() != null) {
				logUsuarioDAO.inserir(new LogUsuario(daoException.getTipo_log(), sessionObject.getUsuario().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), daoException.getMessage(), new Date(),
						daoException.getPilha()));
			} else {
				logSistemaDAO.inserir(new LogSistema(daoException.getTipo_log(), daoException.getMessage(), new Date(), daoException.getPilha()));
			}
		}

		return new RNException(daoException.getMessage(), daoException.getTipo_log(), daoException.getPilha(), daoException.getLOG());

	}

	/**
	 * Writes a log row only for the SISTEMA and USUARIO tags; with a null tag nothing is recorded,
	 * and the tag is copied unchanged into the returned RNException.
	 */
	public static RNException trataConnectionException(ConnectionException connectionException, Connection conServerDBApp, SessionObject sessionObject) {

		// Exibe log
		connectionException.printStackTrace();

		// Instancia DAOs que serao utilizados
		LogSistemaDAO logSistemaDAO = new LogSistemaDAOJDBC(conServerDBApp);
		LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBApp);

		if (LOG.SISTEMA.equals(connectionException.getLOG())) {
			logSistemaDAO.inserir(new LogSistema(connectionException.getTipo_log(), connectionException.getMessage(), new Date(), connectionException.getPilha()));
		} else if (LOG.USUARIO.equals(connectionException.getLOG())) {
			logUsuarioDAO.inserir(new LogUsuario(connectionException.getTipo_log(), sessionObject.getUsuario().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), connectionException.getMessage(),
					new Date(), connectionException.getPilha()));
		}

		return new RNException(connectionException.getMessage(), connectionException.getTipo_log(), connectionException.getPilha(), connectionException.getLOG());

	}

}
