/*
 * Validates a login and password, finds the matching operator and returns the active operators of
 * that operator's company, writing one activity entry to the log database on success. Two JDBC
 * connections are opened from the same system configuration: conDB is used for the operator
 * lookups and conServerDBLogs for the log insert. Every rule failure is raised as an RNException
 * inside the try, so it goes through the same ExceptionUtils handling as data and connection
 * errors. Both connections are closed in the finally block, whatever the outcome.
 */
package br.com.cytarex.rn.mobile;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.LogSistemaDAO;
import br.com.cytarex.dao.LogSistemaDAOJDBC;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.LogSistema;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

public class SincronizarLoginOperadorOfflineRN {		
	
	public ArrayList<Operador> sincroniza( String login, String senha ) throws RNException {		
			
		Connection conDB = null;
		Connection conServerDBLogs = null;
		
		// Both connections are opened before any input is checked, so a rejected login still
		// passes through the catch handlers and the finally block.
		try {			
						
			//conexao com o servidor de banco de dados de LOGS
			conServerDBLogs = ConnectionFactory.getDBConnection( Configuration.getSystemDBConf() );
			
			//conexao com o banco de dados do sistema
			conDB = ConnectionFactory.getDBConnection( Configuration.getSystemDBConf() );		
			
			//Verifica login e senha
			if( login == null )
				throw new RNException( "Login inválido!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, login é nulo!", LOG.SISTEMA );
			else if( login.length() > 45 || login.length() < 3 )
				throw new RNException( "Login inválido!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, login " + login + " é inválido!", LOG.SISTEMA );
			else if( senha == null )
				throw new RNException( "Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é nulo!", LOG.SISTEMA );
			else if( senha.length() > 20 || senha.length() < 5 )
				throw new RNException( "Senha inválida!", TIPO_LOG.ATIVIDADE, "Login de operador sem sucesso, senha é inválida!", LOG.SISTEMA );
			
			// Reaching this point means the login has 3 to 45 characters and the password 5 to 20;
			// for example, a 2-character login or a 21-character password has already been
			// rejected above.
			OperadorDAO operadorDAO = new OperadorDAOJDBC( conDB );
						
			Operador operador = operadorDAO.buscaPorLoginESenha( login, senha );
			
			// A null result means no operator matches the login and password pair, and an inactive
			// match is refused the same way, so only an active operator can sync.
			if( operador == null )
				throw new RNException( "Acesso negado!", TIPO_LOG.ATIVIDADE, "Não foi possível sincronizar dados de login porque o operador é nulo!", LOG.SISTEMA );
			else if( !operador.isAtivo() )
				throw new RNException( "Acesso negado!", TIPO_LOG.ATIVIDADE, "Operador com id " + operador.getIdOperador() + " não pode sincronizar dados de login porque ele está desativado!", LOG.SISTEMA );
			
			//Obtem array de todos operadores da empresa
			ArrayList<Operador> operadores = 
					operadorDAO.listaPorEmpresa( operador.getIdEmpresa() );
			
			// The filter runs before the log entry is built, so the count written to the log is
			// the number of active operators actually returned.
			operadores.removeIf( o -> !o.isAtivo() ); //removendo operadores inativos
							
			//LOG
			LogSistemaDAO logSistemaDAO = new LogSistemaDAOJDBC( conServerDBLogs );
			
			LogSistema logSistema = new LogSistema(); 
			
			logSistema.setDataRegistro( new Date() );
			// For example: "Operador de id 7 e login joao sincronizou 12 logins!".
			logSistema.setDescricao("Operador de id " + operador.getIdOperador() + " e login " + login + " sincronizou " + operadores.size() + " logins!");
			logSistema.setPilha(null);
			logSistema.setTipo_log( TIPO_LOG.ATIVIDADE );
			
			logSistemaDAO.inserir( logSistema );			
			
			return operadores;
				
		} catch ( DAOException daoException ){		
			// Each caught type, including the RNExceptions thrown above for bad input, is handed
			// to ExceptionUtils with the log connection, and whatever it returns is rethrown.
			throw ExceptionUtils.trataDAOException( daoException, conServerDBLogs, null );	
		} catch ( ConnectionException connectionException ){
			throw ExceptionUtils.trataConnectionException( connectionException, conServerDBLogs, null );			
		} catch ( RNException rnException ){
			throw ExceptionUtils.trataRNException( rnException, conServerDBLogs, null );	
		} finally {				
			// This also runs after the return, so the list is already loaded when the connections
			// close; each close has its own try, so a failure on the first still lets the second
			// run.
			try { conDB.close(); } catch (Exception e) { System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass() ); }
			try { conServerDBLogs.close(); } catch (Exception e) { System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass() ); }						
		}				
	}	
}
