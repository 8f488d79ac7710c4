/*
 * Business rules for per-company payment-type fee records, each tied to a cartao value, sitting
 * between callers and TaxaTipoPagamentoDAOJDBC. Every public method opens two connections from the
 * system configuration: one for the data, and one handed to ExceptionUtils together with the
 * session when something fails. Both are closed in the finally block. The company always comes
 * from the SessionObject given to the constructor: edita and adiciona stamp its id onto the
 * record, and listaPorEmpresa refuses any other id. Writes run with auto-commit off and commit
 * only after every check and DAO call has returned.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.TaxaTipoPagamentoDAO;
import br.com.cytarex.dao.TaxaTipoPagamentoDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TaxaTipoPagamento;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class TaxaTipoPagamentoRN {
	/**
	 * Session of the caller; its empresa id scopes every lookup, write and permission check below.
	 */
	private SessionObject sessionObject;
	
	public TaxaTipoPagamentoRN (SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	/**
	 * Updates a fee record owned by the session's company and returns the DAO's flag. Only fields
	 * other than company, cartao and ativo take effect, because those three are overwritten from
	 * the session and the stored record before the update.
	 */
	public boolean edita (TaxaTipoPagamento taxaTipoPagamento) throws RNException{
		Connection conDBServer = null;
		Connection conServerDBLogs = null;
		try {
			// Opened first so that a failure while opening the data connection can still be handed
			// to the exception handlers with a log connection.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBServer = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// With auto-commit off, the update stays pending until the explicit commit below.
			conDBServer.setAutoCommit(false);
			
			// The checks come after both connections are open, so a rejected record still opens
			// and then closes both.
			if (taxaTipoPagamento == null) {
				throw new RNException("Cartão inválido para alteração!", TIPO_LOG.ATIVIDADE, "A taxaTipoPagamento está nula! ("+ getClass()+ ")", LOG.USUARIO);
			}
			
			if (taxaTipoPagamento.getIdTaxaTipoPagamento() == null) {
				throw new RNException("Cartão inválido para alteração!", TIPO_LOG.ATIVIDADE, "O id da taxaTipoPagamento está nulo! ("+ getClass()+ ")", LOG.USUARIO);
			}
			
			TaxaTipoPagamentoDAO taxaTipoPagamentoDAO = new TaxaTipoPagamentoDAOJDBC(conDBServer);
			//Valida propriedade da taxa
			TaxaTipoPagamento taxaTipoPagamentoAntiga = taxaTipoPagamentoDAO.buscaPorIdEEmpresa(taxaTipoPagamento.getIdTaxaTipoPagamento(), sessionObject.getEmpresa().getIdEmpresa());
			// The lookup filters by both id and session company, so a record of another company
			// reads as null and is rejected exactly like one that does not exist.
			if (taxaTipoPagamentoAntiga == null) {
				throw new RNException("Cartão inválido para alteração!", TIPO_LOG.ATIVIDADE, "A taxaTipoPagamento pertence a outra empresa! ("+ getClass()+ ")", LOG.USUARIO);
			}
			
			//Manter algumas informações
			taxaTipoPagamento.setIdEmpresa(sessionObject.getEmpresa().getIdEmpresa());
			// cartao and ativo are copied from the stored record, so a caller cannot change them
			// through edita; for example, a request carrying cartao X for a record stored with
			// cartao Y is saved with Y.
			taxaTipoPagamento.setCartao(taxaTipoPagamentoAntiga.getCartao());
			taxaTipoPagamento.setAtivo(taxaTipoPagamentoAntiga.isAtivo());
			
			boolean atualizou = taxaTipoPagamentoDAO.atualiza(taxaTipoPagamento);
			// Reached only when no check or DAO call threw; it runs whatever atualiza returned,
			// including false.
			conDBServer.commit();
			
			return atualizou;
		}catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch (RNException rnException) {
			// The RNExceptions thrown by the checks above are caught here as well, so validation
			// failures also pass through trataRNException with the log connection and session.
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		}finally {
			// Each close sits in its own try, so a failure on the first one does not skip the
			// second. That includes a connection that was never opened and is still null. Failures
			// are only printed to standard error.
			try {
				conDBServer.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
			
			try {
				conServerDBLogs.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em "+ getClass());
			}
		}
	}	
	
	/**
	 * Creates a fee record for the session's company, allowing at most one record per cartao and
	 * company. It returns the stored row re-read by its new id rather than the argument.
	 */
	public TaxaTipoPagamento adiciona(TaxaTipoPagamento taxaTipoPagamento) throws RNException {
		Connection conDBServer = null;
		Connection conServerDBLogs = null;
		
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBServer = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBServer.setAutoCommit(false);
			
			// Runs before the company id is set, since the validation is what rejects a null
			// record.
			validaCadastro(taxaTipoPagamento);
			
			// Any company id sent by the caller is replaced by the session's.
			taxaTipoPagamento.setIdEmpresa(sessionObject.getEmpresa().getIdEmpresa());
			
			TaxaTipoPagamentoDAO taxaTipoPagamentoDAO = new TaxaTipoPagamentoDAOJDBC(conDBServer);
			
			//Valida conflito
			TaxaTipoPagamento taxa = taxaTipoPagamentoDAO.buscaPorCartaoEEmpresa(taxaTipoPagamento.getCartao(), taxaTipoPagamento.getIdEmpresa());
			// An existing record for the same cartao in this company blocks the insert, and the
			// message names that cartao.
			if (taxa != null) {
				throw new RNException("Já existe taxa cadastrada para este cartão!", TIPO_LOG.ATIVIDADE, "Já existe uma taxa cadastrada para o cartão "+ taxaTipoPagamento.getCartao() +"! ("+ getClass()+ ")", LOG.USUARIO);
			}
			
			//Adiciona no banco de dados
			Integer idTaxa = taxaTipoPagamentoDAO.adiciona(taxaTipoPagamento);
			// A null id from the DAO is treated as a failed insert and thrown before the commit.
			if (idTaxa == null) {
				throw new RNException("Ocorreu uma falha no cadastro, tente novamente!", TIPO_LOG.ATIVIDADE, "O idTaxa está nulo! ("+ getClass()+ ")", LOG.USUARIO);
			}
			
			conDBServer.commit();
			
			// Read on the same connection after the commit, filtered by the session company, which
			// matches the id just stamped onto the record.
			return taxaTipoPagamentoDAO.buscaPorIdEEmpresa(idTaxa, sessionObject.getEmpresa().getIdEmpresa());
		}catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		}finally {
			try {
				conDBServer.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
			
			try {
				conServerDBLogs.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em "+ getClass());
			}
		}
	}

	/**
	 * Precondition check for adiciona: the record and its cartao must be non-null, and no other
	 * field is checked here.
	 */
	private void validaCadastro(TaxaTipoPagamento taxaTipoPagamento) throws RNException {
		//Verifica se a taxaTipoPagamento está nula
		if (taxaTipoPagamento == null) {
			throw new RNException("Informe os dados corretamente!", TIPO_LOG.ATIVIDADE, "A taxaTipoPagamento está nula! ("+ getClass()+ ")", LOG.USUARIO);
		}
		
		//Verifica se o cartão está nulo
		if (taxaTipoPagamento.getCartao() == null) {
			throw new RNException("Cartão inválido!", TIPO_LOG.ATIVIDADE, "O cartão informado é nulo! ("+ getClass()+ ")", LOG.USUARIO);
		}
	}

	/**
	 * Returns the company's fee records sorted by cartao, but only when idEmpresa equals the
	 * session's company id; any other id throws Acesso negado. idEmpresa must be non-null, since
	 * equals is called on it.
	 */
	public List<TaxaTipoPagamento> listaPorEmpresa(Integer idEmpresa) throws RNException {
		Connection conDBServer = null;
		Connection conServerDBLogs = null;
		
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// Read-only, so auto-commit is left as the connection provides it.
			conDBServer = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			
			//Valida propriedade;
			if (!idEmpresa.equals(sessionObject.getEmpresa().getIdEmpresa())) {
				throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Usuário "+ sessionObject.getUsuario().getIdUsuario() +" não tem permissão para ver TaxaTipoPagamento da empresa "+ sessionObject.getEmpresa().getIdEmpresa() +" ("+ getClass()+ ")", LOG.USUARIO);
			}
			
			TaxaTipoPagamentoDAO taxaTipoPagamentoDAO = new TaxaTipoPagamentoDAOJDBC(conDBServer);
			List<TaxaTipoPagamento> taxasCartoes = taxaTipoPagamentoDAO.listaPorEmpresa(idEmpresa);
			
			// Sorts the DAO's list in place by the natural order of cartao, so the list must be
			// modifiable and no cartao may be null; for example, cartao values B, A, C come back
			// as A, B, C.
			taxasCartoes.sort((t1, t2) -> t1.getCartao().compareTo(t2.getCartao()));
			
			return taxasCartoes;
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		}finally {
			try {
				conDBServer.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
			
			try {
				conServerDBLogs.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em "+ getClass());
			}
		}
	}
}
