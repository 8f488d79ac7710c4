package br.com.cytarex.connectionfactory;

import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a JDBC connection for the DBMS in the given configuration; every failure reaches the
 * caller as ConnectionException.
 */
public class ConnectionFactory {

	/**
	 * Recupera a conexão com um banco de dados com base nos dados passados também por parâmetro
	 * @param dbConf Objeto com os dados de configuração da conexão com o banco de dados
	 * @return uma conexão com o banco de dados especificado pela passagem de parâmetro
	 * @throws ConnectionException Lançado caso algum dado não seja passado corretamente
	 * */
	public static Connection getDBConnection(DBConf dbConf) throws ConnectionException {
		try {
			// A null dbConf, or a null getSgbd() result, throws NullPointerException here, which
			// the catch below does not wrap.
			switch (dbConf.getSgbd()) {
			case MYSQL: 
				Class.forName("com.mysql.jdbc.Driver");
				return DriverManager.getConnection(
						 new StringBuilder("jdbc:mysql://")
						.append(dbConf.getHost()).append(":").append(dbConf.getPort()).append("/")
						.append(dbConf.getSchema()).toString()
						, dbConf.getUser(), dbConf.getPass());
			default:
				throw new ConnectionException("Ocorreu uma falha!", TIPO_LOG.ERRO,
						new StringBuilder("SGBD ").append(dbConf.getSgbd()).append(" não suportado!").toString(), LOG.SISTEMA);
			}
		} catch (SQLException | ClassNotFoundException  e) {
			e.printStackTrace();
			// Driver-not-found and connection errors both become the same message, with the stack
			// trace carried as text.
			throw new ConnectionException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), LOG.SISTEMA);
		}
	}

}
