/*
 * Associates items, identified by codigoBarras, with a vendedor in the session company's client
 * database, removes such associations, and records each change as a LogUsuario in the system
 * database. Each method opens the log connection first and the client connection second, then
 * turns off auto-commit on the client side. It then performs the DAO change, inserts the log
 * through the log connection, and only after that commits the client connection. Because the log
 * insert comes before that commit, a failure while logging leaves the commit unreached. Both
 * connections are closed in finally, each in its own try.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.LogUsuarioDAO;
import br.com.cytarex.dao.LogUsuarioDAOJDBC;
import br.com.cytarex.dao.VendedorProdutoDAO;
import br.com.cytarex.dao.VendedorProdutoDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.VendedorProduto;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.Date;

public class VendedorProdutoRN {
	/**
	 * Session supplying the company whose client database is used, and the company and user ids
	 * written into each log entry.
	 */
	public SessionObject sessionObject;
	
	public VendedorProdutoRN (SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Removes the association found for this vendedor and codigoBarras, deleting the row by the id
	 * of the lookup result.
	 */
	public void remove(String codigoBarras, Long idVendedor) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null; //Conexão com banco de dados do servidor
		
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conDBUser.setAutoCommit(false);
			
			VendedorProdutoDAO vendedorProdutoDAO = new VendedorProdutoDAOJDBC(conDBUser);
			// The lookup result is used without a null check. When no association matches, the
			// NullPointerException falls to the catch (Exception) branch and trataException.
			VendedorProduto vendedorProduto = vendedorProdutoDAO.buscaPorVendedorECodigoBarras(idVendedor, codigoBarras);
			
			//Remove a associação
			vendedorProdutoDAO.remove(vendedorProduto.getIdVendedorProduto());
			
			//gera o log de atividade    
			LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), 
					"Desassociou o item "+ vendedorProduto.getCodigoBarras()+ " do vendedor "+ vendedorProduto.getIdVendedor()+ "!", 
					new Date(), "Desassociou o item "+ vendedorProduto.getCodigoBarras()+ " do vendedor "+ vendedorProduto.getIdVendedor()+ "!");
			// The log goes through the system connection, apart from the client transaction; its
			// text and description are the same string, built from the removed row's values.
			LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
			logUsuarioDAO.inserir(logUsuario);
			
			// Commits the removal only after the log insert has returned.
			conDBUser.commit();
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch (Exception exception) { 
			// Catches everything not matched above, including runtime exceptions such as the one a
			// missing association produces.
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}finally {	
			try {
				conDBUser.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
			
			try {
				conServerDBLogs.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
		}
	}
	
	/**
	 * Same flow as the other remove, but the row is looked up by its own id; the lookup still runs
	 * so the log can name the item code and vendedor. A missing id ends the same way as in the
	 * other overload.
	 */
	public void remove(Long idVendedorProduto) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null; //Conexão com banco de dados do servidor
		
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conDBUser.setAutoCommit(false);
			
			VendedorProdutoDAO vendedorProdutoDAO = new VendedorProdutoDAOJDBC(conDBUser);
			VendedorProduto vendedorProduto = vendedorProdutoDAO.buscaPorId(idVendedorProduto);
			
			//Remove a associação
			vendedorProdutoDAO.remove(vendedorProduto.getIdVendedorProduto());
			
			//gera o log de atividade    
			LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), 
					"Desassociou o item "+ vendedorProduto.getCodigoBarras()+ " do vendedor "+ vendedorProduto.getIdVendedor()+ "!", 
					new Date(), "Desassociou o item "+ vendedorProduto.getCodigoBarras()+ " do vendedor "+ vendedorProduto.getIdVendedor()+ "!");
			LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
			logUsuarioDAO.inserir(logUsuario);
			
			conDBUser.commit();
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch (Exception exception) { 
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}finally {	
			try {
				conDBUser.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
			
			try {
				conServerDBLogs.close();
			}catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "+ getClass());
			}
		}
	}
	
	/**
	 * Creates the association unless this vendedor already has the same codigoBarras. It returns
	 * the object the DAO gives back, which is also what the log message is built from.
	 */
	public VendedorProduto adiciona (VendedorProduto vendedorProduto) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null; //Conexão com banco de dados do servidor
				
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conDBUser.setAutoCommit(false);
			
			VendedorProdutoDAO vendedorProdutoDAO = new VendedorProdutoDAOJDBC(conDBUser);
			
			//Valida se o prduto já está associado;
			if (vendedorProdutoDAO.buscaPorVendedorECodigoBarras(vendedorProduto.getIdVendedor(), vendedorProduto.getCodigoBarras()) != null) {
				// Thrown inside the try, before anything is written, so it reaches the RNException
				// branch below.
				throw new RNException("O item "+ vendedorProduto.getCodigoBarras()+ " já esta associado a este vendedor!", TIPO_LOG.ATIVIDADE, 
						"Tentou associar um item ("+ vendedorProduto.getCodigoBarras()+ ") já associado ao vendedor "+ vendedorProduto.getIdVendedor()+ "! "+ getClass(), LOG.USUARIO);
			}
			
			//Associa o produto ao vendedor
			vendedorProduto = vendedorProdutoDAO.adiciona(vendedorProduto);
			
			//gera o log de atividade    
			LogUsuario logUsuario = new LogUsuario(TIPO_LOG.ATIVIDADE, sessionObject.getEmpresa().getIdEmpresa(), sessionObject.getUsuario().getIdUsuario(), 
					"Associou o item "+ vendedorProduto.getCodigoBarras()+ " do vendedor "+ vendedorProduto.getIdVendedor()+ "!", 
					new Date(), "Associou o item "+ vendedorProduto.getCodigoBarras()+ " do vendedor "+ vendedorProduto.getIdVendedor()+ "!");
			// Logged after the insert, so the message uses the values returned by adiciona.
			LogUsuarioDAO logUsuarioDAO = new LogUsuarioDAOJDBC(conServerDBLogs);
			logUsuarioDAO.inserir(logUsuario);
			
			// The association is committed only after both the insert and the log entry have
			// returned.
			conDBUser.commit();
			return vendedorProduto;
		}catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch (RNException rnException) {
			// This branch precedes catch (Exception), so the duplicate check is routed to
			// trataRNException rather than the generic handler.
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		}catch (Exception exception) {
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}finally {	
			try {
				conDBUser.close();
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
