package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.PesquisaDAO;
import br.com.cytarex.dao.PesquisaDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Esta classe contém métodos relacionados a listagem de objetos da classe Pesquisa.
 * 
 * @see Pesquisa
 * 
 */
public class ListarPesquisasRN {
	/** Objeto de sessão do usuário. */
	private SessionObject sessionObject;
	
	/**
	 * Construtor que inicializa o objeto de sessão do usuário.
	 * @param sessionObject objeto de sessão do usuário.
	 */
	public ListarPesquisasRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	/**
	 * Retorna pesquisas cadastradas na empresa com datas de início entre a dataInicial e a dataFinal.
	 * 
	 * @param idEmpresa, id da empresa no banco de dados para listar as pesquisas.
	 * @param dataInicial, a data de início da pesquisa deve ser igual ou maior que a dataInicial.
	 * @param dataFinal, a data de início da pesquisa deve ser igual ou menor que a dataFinal.
	 * @return uma ArrayList de pesquisas cadastradas nesta empresa com datas de início entre a dataInicial e a dataFinal.
	 * @throws RNException se idEmpresa for nulo, se alguma das datas for nula, se a dataInicial for posterior a dataFinal ou se houver exceção ao acessar o banco de dados.
	 */
	public ArrayList<Pesquisa> listaPorEmpresaComDataInicioEntre(Integer idEmpresa, Date dataInicial, Date dataFinal) throws RNException {
		Connection conDB = null;
		Connection conServerDBLogs = null;
		try {
			// Both connections are opened before any argument is checked. A rejected call
			// therefore still opens and closes them, and a connection failure is reported ahead of
			// invalid arguments.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			
			// The company id is taken from the argument and is not compared with the session's
			// company.
			if(idEmpresa == null) {
				throw new RNException("Não foi possível listar as pesquisas!", TIPO_LOG.ATIVIDADE, "Listagem por empresa sem sucesso porque o idEmpresa é nulo!", LOG.USUARIO);
			}
			if(dataInicial == null || dataFinal == null) {
				throw new RNException("Informe datas válidas!", TIPO_LOG.ATIVIDADE, "Consulta de pesquisas sem sucesso porque a dataInicial ou a dataFinal é nula!", LOG.USUARIO);
			}
			
			// SimpleDateFormat is not thread-safe, so it is created per call. It is used only to
			// format the log message.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			// after() compares full timestamps, not calendar days. Equal instants pass. A start at
			// 15:00 and an end at 09:00 on the same day are rejected, although the message prints
			// both as the same dd/MM/yyyy.
			if(dataInicial.after(dataFinal)) {
				throw new RNException("Informe datas válidas!", TIPO_LOG.ATIVIDADE, "Consulta de pesquisas sem sucesso porque a dataInicial(" + sdf.format(dataInicial) + ") é após a dataFinal(" + sdf.format(dataFinal) + ")!", LOG.USUARIO);
			}
			
			PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC(conDB);
			return pesquisaDAO.listaPorEmpresaComDataInicioEntre(idEmpresa, dataInicial, dataFinal);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} finally {
			try {
				// Either connection may still be null if opening failed. The NullPointerException
				// is caught and printed, and the following close still runs.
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
	 * Lista pesquisas cadastradas na empresa do usuário cujo nome corresponda ao informado.
	 * @param nomePesquisa nome da pesquisa a ser buscado.
	 * @return uma ArrayList de pesquisas encontradas.
	 * @throws RNException se nomePesquisa for nulo, maior que 45 caractéres ou se houver exceção ao acessar o banco de dados.
	 */
	public ArrayList<Pesquisa> listaPorEmpresaENomeLike(String nomePesquisa) throws RNException {
		Connection conDB = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			
			// Both connections are already open here, so a null or overlong name still costs two
			// openings and closings.
			if(nomePesquisa == null) {
				throw new RNException("Não foi possível listar as pesquisas!", TIPO_LOG.ATIVIDADE, "Listagem por empresa sem sucesso porque o nomePesquisa é nulo!", LOG.USUARIO);
			}
			// length() counts UTF-16 code units, so 45 passes and 46 is rejected. An empty string
			// passes this check and reaches the DAO.
			if(nomePesquisa.length() > 45) {
				throw new RNException("Não foi possível listar as pesquisas!", TIPO_LOG.ATIVIDADE, "Listagem por empresa sem sucesso porque o nomePesquisa é inválido!", LOG.USUARIO);
			}
			
			PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC(conDB);
			// Unlike the other two methods of this class, the company here comes from the session
			// rather than from an argument.
			return pesquisaDAO.listaPorEmpresaENomeLike(sessionObject.getEmpresa().getIdEmpresa(), nomePesquisa);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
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
	
	/**
	 * Lista pesquisas cadastradas na empresa informada.
	 * 
	 * @param idEmpresa da empresa cujas pesquisas serão listadas.
	 * @return uma ArrayList de pesquisas cadastradas na empresa.
	 * @throws RNException, se o idEmpresa for nulo ou se houver exceção ao acessar o banco de dados.
	 */
	public ArrayList<Pesquisa> listaPorEmpresa(Integer idEmpresa) throws RNException {
		Connection conDB = null;
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// The id comes from the argument and is not checked against the session's company.
			// Only null is rejected, and the check runs after both connections are opened.
			if(idEmpresa == null) {
				throw new RNException("Não foi possível listar as pesquisas!", TIPO_LOG.ATIVIDADE, "Listagem por empresa sem sucesso porque o idEmpresa é nulo!", LOG.USUARIO);
			}
			PesquisaDAO pesquisaDAO = new PesquisaDAOJDBC(conDB);
			return pesquisaDAO.listaPorEmpresa(idEmpresa);
		} catch(ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch(DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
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
