/*
 * Looks up a store's number and name in the central database of the client company named in the
 * session.
 */
package br.com.cytarex.dao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.LojaAntiga;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;

public class LojaDao {

	/**
	 * Encontra uma loja em banco de dados central por número da loja;
	 * @param nLoja
	 * @return lojaAntiga
	 */
	public LojaAntiga buscarPorNLoja(Integer nLoja, SessionObject sessionObject) {

		Connection conMysql = null;

		try {

			// Each call opens its own connection from the company's "central" configuration and
			// closes it in finally, so calls share no connection.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));// Conectar ao banco de dados do cliente.

			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement("SELECT CodLoja, Nome FROM loja where CodLoja = ?;");

			stmtMysql.setInt(1, nLoja);

			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

			LojaAntiga loja = null;
	
			// If several rows share the code, each pass replaces loja and the last row wins; with
			// no row the method returns null.
			while (rsMysql.next()) {
		
				loja = new LojaAntiga();
		
				loja.setnLoja(rsMysql.getInt("CodLoja"));
		
				loja.setFantasia(rsMysql.getString("Nome"));
		
			}

			rsMysql.close();
			stmtMysql.close();

			return loja;

		} catch (SQLException|ConnectionException e) {
			e.printStackTrace();
			System.err.println("Erro em " + this.getClass());
			// SQL and connection failures are printed and rethrown as a RuntimeException with no
			// message or cause, so the caller learns only that the lookup failed.
			throw new RuntimeException();

		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento de conexão com banco de dados do cliente em " + this.getClass());	
			}
		}
	}

}
