/*
 * Fetches accounts-payable rows for one filial and one competence month and year from
 * contasapagar, each call opening its own MySQL connection built from the session's empresa
 * configuration. buscaContasCustoAquisicao returns only plan group 4, sub 1, while buscaContas
 * joins planodecontas, adds the resultado field and skips that same group and sub, so the two
 * lists never share a row. Rows are copied into ContasPagar objects, and the result set, statement
 * and connection are closed before the list is returned.
 */
package br.com.cytarex.dao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.ContasPagar;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContasPagarDao {
	
	public List<ContasPagar> buscaContasCustoAquisicao(SessionObject sessionObject, int nLoja, int mes, int ano) throws SQLException, ConnectionException {
		
		String sqlMysql = "select nReg, Valor, PlanoGrupo, PlanoSub, CompetenciaMes, CompetenciaAno, Filial from contasapagar " + 
						"where PlanoGrupo = 4 and PlanoSub = 1 and CompetenciaMes = ? and CompetenciaAno = ? and Filial = ?;";
		
		// The factory result is cast to the MySQL driver's Connection, so a connection from
		// another driver fails here with ClassCastException; the statement and result set casts
		// below behave the same way.
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(
				Configuration.getClientDBConf(sessionObject.getEmpresa(), "loja20045"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		// Placeholders run month, year, filial, in the same order as the mes, ano, nLoja
		// parameters.
		stmtMysql.setInt(1, mes);
		stmtMysql.setInt(2, ano);
		stmtMysql.setInt(3, nLoja);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ContasPagar> lista = new ArrayList<>();
		
		System.err.println("Query ContasPagarDao : buscaContasCustoAquisicao = "+rsMysql.getStatement().toString());
		
		while(rsMysql.next()) {
			
			ContasPagar contasPagar = new ContasPagar();
			
			contasPagar.setNreg(rsMysql.getLong("nReg"));
			contasPagar.setValor(rsMysql.getDouble("Valor"));
			contasPagar.setPlanoGrupo(rsMysql.getInt("PlanoGrupo"));
			contasPagar.setPlanoSub(rsMysql.getInt("PlanoSub"));
			contasPagar.setCompetenciaMes(rsMysql.getInt("CompetenciaMes"));
			contasPagar.setCompetenciaAno(rsMysql.getInt("CompetenciaAno"));
			contasPagar.setFilial(rsMysql.getInt("Filial"));
			
			lista.add(contasPagar);
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		
		return lista;
		
	}
	
public List<ContasPagar> buscaContas(SessionObject sessionObject, int nLoja, int mes, int ano) throws SQLException, ConnectionException {
		
		// The comma join with its match in WHERE acts as an inner join: an account with no
		// planodecontas entry for its group and sub is not returned.
		String sqlMysql = "select contasapagar.nReg, contasapagar.Valor, contasapagar.PlanoGrupo, contasapagar.PlanoSub, contasapagar.CompetenciaMes, "
				+ "contasapagar.CompetenciaAno, contasapagar.Filial, planodecontas.resultado from contasapagar, planodecontas "
				+ "where CompetenciaMes = ? and CompetenciaAno = ? and contasapagar.PlanoGrupo = planodecontas.PlanoGrupo and contasapagar.planosub "
				+ "= planodecontas.planosub and contasapagar.Filial = ?;";
		
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(
				Configuration.getClientDBConf(sessionObject.getEmpresa(), "loja20045"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, mes);
		stmtMysql.setInt(2, ano);
		stmtMysql.setInt(3, nLoja);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ContasPagar> lista = new ArrayList<>();
		
		System.err.println("Query ContasPagarDao : buscaContasContas = "+rsMysql.getStatement());
		
		while(rsMysql.next()) {
			
			ContasPagar contasPagar = new ContasPagar();
			
			// custo de aquisição (grupo 4, sub 1) fica de fora
			if(rsMysql.getInt("PlanoGrupo") == 4 && rsMysql.getInt("PlanoSub") == 1) {
				// Filtering here rather than in SQL means these rows are still fetched and then
				// discarded; they are exactly the rows buscaContasCustoAquisicao returns.
				continue;
			}
			
			contasPagar.setNreg(rsMysql.getLong("nReg"));
			contasPagar.setValor(rsMysql.getDouble("Valor"));
			contasPagar.setPlanoGrupo(rsMysql.getInt("PlanoGrupo"));
			contasPagar.setPlanoSub(rsMysql.getInt("PlanoSub"));
			contasPagar.setCompetenciaMes(rsMysql.getInt("CompetenciaMes"));
			contasPagar.setCompetenciaAno(rsMysql.getInt("CompetenciaAno"));
			contasPagar.setFilial(rsMysql.getInt("Filial"));
			// Resultado comes from planodecontas; an SQL NULL reads as 0.
			contasPagar.setResultado(rsMysql.getInt("Resultado"));
			
			lista.add(contasPagar);
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		
		return lista;
		
	}

}
