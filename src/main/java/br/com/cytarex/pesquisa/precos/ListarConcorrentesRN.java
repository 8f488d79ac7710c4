package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ConcorrenteDAO;
import br.com.cytarex.dao.ConcorrenteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.PERFIL_EMPRESA;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Esta classe contém métodos relacionados a listagem de objetos da classe Concorrente.
 * 
 * @see Concorrente
 * 
 */
public class ListarConcorrentesRN {
	
	/** Objeto de sessão do usuário. */
	private SessionObject sessionObject;

	/**
	 * Construtor que inicializa o objeto de sessão do usuário.
	 * @param sessionObject objeto de sessão do usuário.
	 */
	public ListarConcorrentesRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Lista todos concorrentes ativos da empresa do usuário ordenado por nome de forma crescente.
	 * 
	 * @return uma ArrayList com todos os concorrentes ativos da empresa do usuário ordenados por nome de forma crescente.
	 * @throws RNException se houver exceção ao conectar ou consultar o banco de dados.
	 */
	public ArrayList<Concorrente> listaPorEmpresa() throws RNException {
		// Both connections come from the same system configuration. conDB runs the query, while
		// conServerDBLogs is only passed to the exception handlers so they can record a failure.
		Connection conDB = null;
		Connection conServerDBLogs = null;
		try {
			// The log connection is opened first so that, if opening conDB fails, the handler
			// still receives a live log connection. If this first open fails, the handler receives
			// null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);
			ArrayList<Concorrente> concorrentes = concorrenteDAO.listaPorEmpresa(sessionObject.getEmpresa().getIdEmpresa());
			// Inactive rows are still fetched and are dropped in memory. The list returned by the
			// DAO is modified in place and returned to the caller.
			concorrentes.removeIf(c -> !c.isAtivo());
			concorrentes.sort(new Comparator<Concorrente>() {
				@Override
				public int compare(Concorrente c1, Concorrente c2) {
					// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zeta"
					// sorts before "alfa" and accented initials sort after "z". A null name throws
					// NullPointerException. The sort is stable, so equal names keep the DAO's
					// order.
					return c1.getNome().compareTo(c2.getNome());
				}
			});
			return concorrentes;
		} catch(DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch(ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				// A connection that was never opened is still null here. The NullPointerException
				// from close() is caught and only printed, so the second close still runs.
				conDB.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conServerDBLogs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}
		}
	}
	
	/**
	 * Lista todos concorrentes ativos do sistema ordenados por nome de forma crescente desde que o usuário tenha perfil ADMINISTRADORA.
	 * 
	 * @return uma ArrayList com todos os concorrentes ativos do sistema ordenados por nome de forma crescente.
	 * @throws RNException se houver exceção ao conectar ou consultar o banco de dados, ou se o usuário não tem perfil ADMINISTRADORA.
	 */
	public ArrayList<Concorrente> listaTodos() throws RNException {
		Connection conDB = null;
		Connection conServerDBLogs = null;
		try {
			/* Se não for administradora, não pode consultar Concorrente de todas as empresas. */
			if(!sessionObject.getEmpresa().getPerfil_empresa().equals(PERFIL_EMPRESA.ADMINISTRADORA)) {
				throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Não é possível mostrar todos os concorrente para usuário de empresa com perfil " + sessionObject.getEmpresa().getPerfil_empresa(), LOG.USUARIO);
			}
			/* Inicia conexões com banco de dados. */
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);
			ArrayList<Concorrente> concorrentes = concorrenteDAO.lista();
			concorrentes.removeIf(c -> !c.isAtivo());
			concorrentes.sort(new Comparator<Concorrente>() {
				@Override
				public int compare(Concorrente c1, Concorrente c2) {
					return c1.getNome().compareTo(c2.getNome());
				}
			});
			return concorrentes;
		} catch(DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch(ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conDB.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			try {
				conServerDBLogs.close();
			} catch(Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + getClass());
			}
		}
	}
}
