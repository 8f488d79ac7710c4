/*
 * Returns the active competitors of the company that an authenticated operator belongs to, for a
 * mobile sync. It applies the same length rules to login and password as the operator login class.
 * It then fetches the operator by login and password together, requires the operator to be active,
 * lists competitors by the operator's company id and removes the inactive ones. conServerDBLogs is
 * only used to report errors through ExceptionUtils. Both connections are closed in finally.
 */
package br.com.cytarex.rn.mobile;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ConcorrenteDAO;
import br.com.cytarex.dao.ConcorrenteDAOJDBC;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;

import java.sql.Connection;
import java.util.ArrayList;

public class SincronizaConcorrentesRN {

	/**
	 * Returns a list that may be empty when the company has no active competitors. Bad input or
	 * credentials raise RNException.
	 */
	public ArrayList<Concorrente> sincroniza(final String login, final String senha) throws RNException {

		Connection conDB = null;
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			// executa as regras de negócio			
			// login deve ser not null, não vazio e << 45 caracteres
			if (login == null) {
				throw new RNException("Login inválido!", TIPO_LOG.ATIVIDADE,
						"Login de operador sem sucesso, login é nulo!", LOG.SISTEMA);
			} else if (login.length() > 45 || login.length() < 3) {
				throw new RNException("Login inválido!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, login "
						+ login + " é inválido!", LOG.SISTEMA);
			}

			// senha deve ser not null, não vazio e << 20 caracteres
			if (senha == null) {
				throw new RNException("Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é nulo!", LOG.SISTEMA);
			} else if (senha.length() > 20 || senha.length() < 5) {
				throw new RNException("Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é inválida!", LOG.SISTEMA);
			}

			// cria o DAO do operador      
			final OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);
			// Login and password are matched in one lookup, so an unknown login and a wrong
			// password both come back as null and get the same "Acesso negado!" message.
			final Operador operador = operadorDAO.buscaPorLoginESenha(login, senha);
			if (operador == null) {
				throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE,
						"Não foi possível sincronizar dados de login porque o operador é nulo!", LOG.SISTEMA);
			}
			// An operator who matched the credentials but is deactivated is rejected, and the
			// detailed message names the operator id.
			if (!operador.isAtivo()) {
				throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Operador com id " + operador.getIdOperador()
						+ " não pode sincronizar dados de login porque ele está desativado!", LOG.SISTEMA);
			}

			// OK, retorna a lista de concorrentes
			ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);
			// removeIf changes the returned list in place and keeps the remaining order. For
			// example, 4 competitors with 1 inactive yield 3.
			ArrayList<Concorrente> concorrentes = concorrenteDAO.listaPorEmpresa(operador.getIdEmpresa());
			// remove concorrentes desativados
			concorrentes.removeIf(c -> !c.isAtivo());
			return concorrentes;

		} catch (DAOException daoException) {
			// The caught exception is passed on unchanged, with the log connection and null as the
			// third argument.
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, null);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, null);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, null);
		} finally {
			try {
				// The closes are in separate try blocks, and each catch absorbs any exception, so
				// a failure closing one connection does not skip the other.
				conDB.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}
}
