/*
 * Loads every row of the st table from the database that Configuration picks for the session's
 * empresa and "central". Callers get the rows either as a map keyed by the st column or as a list.
 * Each method opens its own connection and copies all rows into St objects. It then closes the
 * result set and statement and closes the connection in finally. Any failure is printed and
 * replaced by a RuntimeException with no message.
 */
package br.com.cytarex.dao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.modelo.St;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StDao2 {

	/**
	 * Keyed by the st column, so when two rows share an st value the row read later replaces the
	 * earlier one in the map.
	 */
	public Map<String, St> listar(SessionObject sessionObject){
		Connection conMysqlCliente = null;
		
		try {
			conMysqlCliente = (Connection) ConnectionFactory.getDBConnection( Configuration.getClientDBConf(sessionObject.getEmpresa(),"central") );
		
			String sqlMysql = "select * from st;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysqlCliente.prepareStatement(sqlMysql);
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			
			Map<String, St> mapSts = new HashMap<String, St>();
			
			while(rsMysql.next()){
				
				St st = new St();
				
				st.setSt( rsMysql.getString("st") );
				st.setDescricao( rsMysql.getString("descricao") );
				// For SQL NULL, getDouble and getInt return 0, so a missing valor, nReg or seq
				// reads as zero.
				st.setValor( rsMysql.getDouble("valor") );
				st.setNreg( rsMysql.getInt("nReg") );
				st.setSeq( rsMysql.getInt("seq") );
				st.setRel( rsMysql.getString("rel") );
				
				mapSts.put(st.getSt(), st);
			}
			
			rsMysql.close();
			stmtMysql.close();
			
			return mapSts;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} 
		finally{
			try {
				// If getDBConnection threw, conMysqlCliente is still null; close then fails inside
				// this try and only this message is printed.
				conMysqlCliente.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass() );
			}
		}
		
	}
	
	/**
	 * Unlike listar, every row is kept, including repeated st values, in whatever order the
	 * database returns, since the query has no ORDER BY.
	 */
	public List<St> listarEmArray(SessionObject sessionObject){
		Connection conMysqlCliente = null;
		
		try {
			conMysqlCliente = (Connection) ConnectionFactory.getDBConnection( Configuration.getClientDBConf(sessionObject.getEmpresa(),"central") );
		
			String sqlMysql = "select * from st;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysqlCliente.prepareStatement(sqlMysql);
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			
			List<St> lista = new ArrayList<St>();
			
			while(rsMysql.next()){
				
				St st = new St();
				
				st.setSt( rsMysql.getString("st") );
				st.setDescricao( rsMysql.getString("descricao") );
				st.setValor( rsMysql.getDouble("valor") );
				st.setNreg( rsMysql.getInt("nReg") );
				st.setSeq( rsMysql.getInt("seq") );
				st.setRel( rsMysql.getString("rel") );
				
				lista.add(st);
			}
			
			rsMysql.close();
			stmtMysql.close();
			
			return lista;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} 
		finally{
			try {
				conMysqlCliente.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass() );
			}
		}
	}
	
	
}
