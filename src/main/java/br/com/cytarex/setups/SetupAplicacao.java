/*
 * Logs application start and stop to the system log database and runs the periodic check of client
 * databases. When the web context starts, contextInitialized writes an activity row through
 * LogSistemaDAOJDBC and then schedules a VerificadorBancoDeDados on the timer field.
 * contextDestroyed cancels that timer before writing its own stop row. The timer field is the only
 * state shared between the two callbacks.
 */
package br.com.cytarex.setups;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.LogSistemaDAO;
import br.com.cytarex.dao.LogSistemaDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.LogSistema;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Timer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class SetupAplicacao implements ServletContextListener {
	
	/**
	 * Stays null until contextInitialized reaches the schedule call, and is reset to null on
	 * shutdown.
	 */
	private Timer timer;
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		System.out.println(">>>>> INICIANDO CYTAREX " + LocalDateTime.now() + "! <<<<<");
		
		//VARIAVEIS
		Connection conServerDBLogs = null;
		
		// Only ConnectionException is caught. If the connection or the insert throws it, the timer
		// is never created and no database checks run for this deployment.
		try {
			
			//CRIANDO OBJETO DE CONEXAO
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			
			//INSERINDO LOG DE INICIALIZACAO DO BI
			LogSistema logSistema = new LogSistema(TIPO_LOG.ATIVIDADE, "INICIANDO BI", new Date(), null);
			LogSistemaDAO logSistemaDAO = new LogSistemaDAOJDBC(conServerDBLogs);
			logSistemaDAO.inserir(logSistema);
			
			//INICIANDO TIMER DE VERIFICACAO DE BASES DOS CLIENTES
			timer = new Timer();
			VerificadorBancoDeDados verificadorBancoDeDados = new VerificadorBancoDeDados();
			// The first check runs thirty seconds after startup, then once every hour. The Timer
			// thread is not a daemon and is cancelled in contextDestroyed.
			timer.schedule(verificadorBancoDeDados, 30000L, 3600000L);
			
		} catch (ConnectionException connectionException) {
			connectionException.printStackTrace();
			ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, null);
		} finally{
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}
	
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		System.out.println(">>>>> PARANDO CYTAREX " + LocalDateTime.now() + "! <<<<<");
		
		// Cancelling first stops further scheduled runs before the shutdown log is written. The
		// null check covers a startup that failed before the timer existed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		//VARIAVEIS
		Connection conServerDBLogs = null;
		
		try {
			
			//CRIANDO OBJETO DE CONEXAO
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			
			//INSERINDO LOG DE PARADA DO BI
			LogSistema logSistema = new LogSistema(TIPO_LOG.ATIVIDADE, "PARANDO CYTAREX", new Date(), null);
			LogSistemaDAO logSistemaDAO = new LogSistemaDAOJDBC(conServerDBLogs);
			logSistemaDAO.inserir(logSistema);
			
		} catch (ConnectionException connectionException) {
			connectionException.printStackTrace();
			ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, null);
		} finally{
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}
	
}
