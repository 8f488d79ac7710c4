package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.OperadorDAO;
import br.com.cytarex.dao.OperadorDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Operador;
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
 * Esta classe contém métodos relacionados a listagem de objetos da classe Operador.
 * 
 * @see Operador
 * 
 */
public class ListarOperadoresRN {
	
	/** Objeto de sessão do usuário. */
	private SessionObject sessionObject;
	
	/**
	 * Construtor que inicializa o objeto de sessão do usuário.
	 * @param sessionObject objeto de sessão do usuário.
	 */
	public ListarOperadoresRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Lista todos operadores ativos da empresa do usuário ordenados por nome de forma crescente.
	 * 
	 * @return uma ArrayList com todos os operadores ativos da empresa do usuário ordenados por nome de forma crescente.
	 * @throws RNException se houver exceção ao conectar ou consultar o banco de dados.
	 */
	public ArrayList<Operador> listaPorEmpresa() throws RNException {
		Connection conDB = null;
		Connection conServerDBLogs = null;
		try {
			// The log connection is opened first so that a failure to open conDB can still be
			// recorded through it. If this open fails, the handlers receive null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);
			ArrayList<Operador> operadores = operadorDAO.listaPorEmpresa(sessionObject.getEmpresa().getIdEmpresa());
			// Inactive operators are filtered in memory after the fetch, and the DAO's list is
			// modified in place.
			operadores.removeIf(o -> !o.isAtivo());
			operadores.sort(new Comparator<Operador>() {
				@Override
				public int compare(Operador o1, Operador o2) {
					// Case-sensitive ordering by UTF-16 code units, so "Zeta" comes before "alfa".
					// A null name throws NullPointerException. Equal names keep the DAO's order
					// because the sort is stable.
					return o1.getNome().compareTo(o2.getNome());
				}
			});
			return operadores;
		} catch(DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch(ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				// If opening failed, this variable is still null. The resulting exception is
				// caught and only printed, and the next close still runs.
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
	 * Lista todos operadores ativos do sistema desde que o usuário tenha perfil ADMINISTRADORA.
	 * 
	 * @return uma ArrayList com todos os operadores ativos do sistema ordenados por nome de forma crescente.
	 * @throws RNException se houver exceção ao conectar ou consultar o banco de dados, ou se o usuário não tem perfil ADMINISTRADORA.
	 */
	public ArrayList<Operador> listaTodos() throws RNException {
		Connection conDB = null;
		Connection conServerDBLogs = null;
		try {
			// Here the log connection is opened before the profile check, so a denied request
			// still opens and then closes it. conDB stays null in that case.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			if(!sessionObject.getEmpresa().getPerfil_empresa().equals(PERFIL_EMPRESA.ADMINISTRADORA)) {
				throw new RNException("Acesso negado!", TIPO_LOG.ATIVIDADE, "Não é possível mostrar todos os operadores para usuários de empresa com perfil " + sessionObject.getEmpresa().getPerfil_empresa(), LOG.USUARIO);
			}
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			OperadorDAO operadorDAO = new OperadorDAOJDBC(conDB);
			ArrayList<Operador> operadores = operadorDAO.lista();
			operadores.removeIf(o -> !o.isAtivo());
			operadores.sort(new Comparator<Operador>() {
				@Override
				public int compare(Operador o1, Operador o2) {
					return o1.getNome().compareTo(o2.getNome());
				}
			});
			return operadores;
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
