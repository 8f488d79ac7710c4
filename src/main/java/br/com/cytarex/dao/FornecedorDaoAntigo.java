/*
 * Finds a supplier code by exact name through the MySQL driver's own Connection, PreparedStatement
 * and ResultSet types, hence the casts on the JDBC results.
 */
package br.com.cytarex.dao;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;

public class FornecedorDaoAntigo {
	
	public Integer buscaCodFornecedor(Connection conMysql, String fornecedorString) throws SQLException {
		String sqlMysql = "select codFornec from fornecedor where nome = ? order by nome;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setString(1, fornecedorString);
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();

		Integer codFornec = null;
		// Every matching row overwrites codFornec, so with duplicate names the last row read wins;
		// null means no match.
		while(rsMysql.next()){
			 codFornec = new Integer(rsMysql.getInt("codFornec"));
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return codFornec;
	}

}
