/*
 * Business rules for OutraTaxaCartaoLoja records: the class validates input, then hands
 * activation, editing, listing and insertion to OutraTaxaCartaoLojaDAOJDBC. Each public method
 * opens its own pair of connections: one to the system database from
 * Configuration.getSystemDBConf, and one to the client's "central" database, chosen by the
 * session's empresa. The client connection is given to the DAO, the system connection is given to
 * the ExceptionUtils handlers, and both are closed in finally. Any exception caught in the try is
 * turned by those handlers into the exception the method throws. The add and edit paths share the
 * private validaTaxa checks, and each first applies its own precondition.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.OutraTaxaCartaoLojaDAO;
import br.com.cytarex.dao.OutraTaxaCartaoLojaDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.OutraTaxaCartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.List;

public class OutraTaxaCartaoLojaRN {

	/**
	 * Supplies the empresa that selects the client database configuration on every call, so every
	 * public method works against that session's company data.
	 */
	private SessionObject sessionObject;
	
	public OutraTaxaCartaoLojaRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	/**
	 * Sets the active flag of one record and returns it re-read through buscaPorCod, so the caller
	 * sees the stored state after the change rather than a locally patched object.
	 */
	public OutraTaxaCartaoLoja ativaOuDesativa(Integer codOutraTaxaCartaoLoja, boolean novoStatus) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			// The system connection is opened before the client one, so it is already available to
			// the ExceptionUtils handlers if opening the client connection fails.
			conServerDBLogs = ConnectionFactory
					.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration
					.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			// Zero is rejected the same way as null. For example, a code of 0 with novoStatus
			// false throws with the user message built from the " desativação " branch.
			if (codOutraTaxaCartaoLoja == null || codOutraTaxaCartaoLoja == 0) 
				throw new RNException("Taxa inválida para " + (novoStatus ? " ativação " : " desativação ") + "!", 
											TIPO_LOG.ATIVIDADE, "CodOutraTaxaCartaoLoja " + codOutraTaxaCartaoLoja + " é inválida! ("+getClass()+")", LOG.USUARIO);
			
			OutraTaxaCartaoLojaDAO outraTaxaCartaoLojaDAO = new OutraTaxaCartaoLojaDAOJDBC(conDBUser);
			// A false return from the DAO is reported to the user as a record that does not exist.
			if (!outraTaxaCartaoLojaDAO.ativaOuDesativa(codOutraTaxaCartaoLoja, novoStatus))
				throw new RNException("Não foi possível " + (novoStatus ? " ativar " : " desativar ") + " a taxa!", 
						TIPO_LOG.ATIVIDADE, "OutraTaxaCartaoLoja " + codOutraTaxaCartaoLoja + " não existe! ("+getClass()+")", LOG.USUARIO);
			
			return outraTaxaCartaoLojaDAO.buscaPorCod(codOutraTaxaCartaoLoja);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (Exception sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} finally {
			try {
				// Each close has its own try, so a failure closing the client connection does not
				// skip closing the system one. If a connection was never opened, the variable is
				// still null, and the call ends in this catch with only a stderr message.
				conDBUser.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
	}

	/**
	 * Validates and updates an existing record. It returns the same object it received, not a
	 * re-read copy, so any value the database changes is not reflected in the result.
	 */
	public OutraTaxaCartaoLoja edita(OutraTaxaCartaoLoja novaTaxa) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory
					.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration
					.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			// Validation runs after both connections are open, so invalid input still costs two
			// connections before it is rejected.
			validaTaxaParaEdicao(novaTaxa);
			
			OutraTaxaCartaoLojaDAO outraTaxaCartaoLojaDAO = new OutraTaxaCartaoLojaDAOJDBC(conDBUser);
			// As in ativaOuDesativa, a false result from the DAO is reported as a missing record.
			if (!outraTaxaCartaoLojaDAO.edita(novaTaxa))
				throw new RNException("Não foi possível modificar a taxa!", 
						TIPO_LOG.ATIVIDADE, "OutraTaxaCartaoLoja " + novaTaxa.getCodOutraTaxaCartaoLoja() 
											+ " não existe! ("+getClass()+")", LOG.USUARIO);
			
			return novaTaxa;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (Exception sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
	}

	/**
	 * Read-only lookup by card and store. Nothing is validated here: null or zero filters reach
	 * the DAO as given.
	 */
	public List<OutraTaxaCartaoLoja> listaPorCartaoELoja(Integer codCartao, Integer nLoja) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory
					.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration
					.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			OutraTaxaCartaoLojaDAO outraTaxaCartaoLojaDAO = new OutraTaxaCartaoLojaDAOJDBC(conDBUser);
			return outraTaxaCartaoLojaDAO.listaPorCartaoELoja(codCartao, nLoja);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (Exception sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
	}

	/**
	 * Inserts a new record and returns it as stored, including the code produced by the insert.
	 */
	public OutraTaxaCartaoLoja adiciona(OutraTaxaCartaoLoja outraTaxaCartaoLoja) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory
					.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration
					.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Changes the caller's object: its dataCadastro is overwritten with the current time
			// before the DAO sees it.
			validaTaxaParaCadastro(outraTaxaCartaoLoja);
			
			OutraTaxaCartaoLojaDAO outraTaxaCartaoLojaDAO = new OutraTaxaCartaoLojaDAOJDBC(conDBUser);
			// The value returned by adiciona is used as the code for buscaPorCod, so the result is
			// read back from the database rather than being the argument.
			outraTaxaCartaoLoja = outraTaxaCartaoLojaDAO.buscaPorCod(outraTaxaCartaoLojaDAO.adiciona(outraTaxaCartaoLoja));
			
			return outraTaxaCartaoLoja;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (Exception sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDBUser.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
	}

	/**
	 * An edit needs a non-null, non-zero code to identify the row, on top of the field rules in
	 * validaTaxa.
	 */
	private void validaTaxaParaEdicao(OutraTaxaCartaoLoja outraTaxaCartaoLoja) throws RNException {
		if (outraTaxaCartaoLoja == null) 
			throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "OutraTaxaCartaoLoja é null! ("+getClass()+")", LOG.USUARIO);
		if (outraTaxaCartaoLoja.getCodOutraTaxaCartaoLoja() == null || outraTaxaCartaoLoja.getCodOutraTaxaCartaoLoja() == 0) 
			throw new RNException("Taxa inválida para edição!", TIPO_LOG.ATIVIDADE, "CodOutraTaxaCartaoLoja " 
					+ outraTaxaCartaoLoja.getCodOutraTaxaCartaoLoja() + " é inválida! ("+getClass()+")", LOG.USUARIO);
		
		// Unlike cadastro, this path does not fill in dataCadastro, so an edited object whose
		// dataCadastro is null fails in validaTaxa.
		validaTaxa(outraTaxaCartaoLoja);
	}

	/**
	 * A new record needs no code. It only has to be non-null before the timestamp is set.
	 */
	private void validaTaxaParaCadastro(OutraTaxaCartaoLoja outraTaxaCartaoLoja) throws RNException {
		if (outraTaxaCartaoLoja == null) 
			throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "OutraTaxaCartaoLoja é null! ("+getClass()+")", LOG.USUARIO);
		
		// Setting the date here is what lets the dataCadastro check in validaTaxa pass for new
		// records.
		outraTaxaCartaoLoja.setDataCadastro(LocalDateTime.now());
		
		validaTaxa(outraTaxaCartaoLoja);
	}
	
	/**
	 * Shared field rules for both paths. It also rejects null itself, so it does not depend on the
	 * caller's own check.
	 */
	private void validaTaxa(OutraTaxaCartaoLoja outraTaxaCartaoLoja) throws RNException {
		if (outraTaxaCartaoLoja == null)
			throw new RNException("Dados inválidos!", TIPO_LOG.ATIVIDADE, "OutraTaxaCartaoLoja é null! ("+getClass()+")", LOG.USUARIO);
		
		if (outraTaxaCartaoLoja.getDataCadastro() == null) 
			throw new RNException("Data de cadastro inválida!", TIPO_LOG.ATIVIDADE, "dataCadastro é null! ("+getClass()+")", LOG.USUARIO);
		
		// Here, as for nLoja below, zero counts as missing, just like null.
		if (outraTaxaCartaoLoja.getCodCartao() == null || outraTaxaCartaoLoja.getCodCartao() == 0) 
			throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "CodCartao " 
						+ outraTaxaCartaoLoja.getCodCartao() + " inválido! ("+getClass()+")", LOG.USUARIO);
		
		// The two natureza fields are only checked for presence; their values are not restricted
		// here.
		if (outraTaxaCartaoLoja.getNaturezaTaxa() == null) 
			throw new RNException("Informe a natureza da taxa!", TIPO_LOG.ATIVIDADE, "NaturezaTaxa não pode ser nula! ("+getClass()+")", LOG.USUARIO);
		
		if (outraTaxaCartaoLoja.getNaturezaValor() == null) 
			throw new RNException("Informe a natureza do valor!", TIPO_LOG.ATIVIDADE, "NaturezaValor não pode ser nula! ("+getClass()+")", LOG.USUARIO);
		
		if (outraTaxaCartaoLoja.getnLoja() == null || outraTaxaCartaoLoja.getnLoja() == 0) 
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "nLoja " 
						+ outraTaxaCartaoLoja.getnLoja() + " inválido! ("+getClass()+")", LOG.USUARIO);
		
		// Only a null valor is rejected; zero or any other number is accepted, unlike the code
		// fields above.
		if (outraTaxaCartaoLoja.getValor() == null) 
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "nLoja " 
					+ outraTaxaCartaoLoja.getnLoja() + " inválido! ("+getClass()+")", LOG.USUARIO);
		
	}
}
