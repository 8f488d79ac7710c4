/*
 * Computes monthly totals per payment form for one store: a first query lists the distinct Cartao
 * values in the month, then one sum query per form fills that VendaAntigo with its total. Sum
 * queries count only rows with indcancel=0 and recarga=0, and the "dinheiro" form (matched
 * ignoring case) is further limited to tipo1 98 or 99.
 */
package br.com.cytarex.dao;

import br.com.cytarex.modelo.VendaAntigo;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VendaDaoAntigo {
	public List<VendaAntigo> buscaTotaisVendasDoMes(int nLoja, int mes, int ano, Connection conMysql) throws SQLException {
		PreparedStatement stmtMysql;
		ResultSet rsMysql;

		// the store number completes the table name through the statement parameters
		String sqlMysql = "select distinct Cartao as Forma from "
				+ "vendas.relatoriofecl?"
				+ " where vendas.relatoriofecl?"
				+ ".Data between ? and ?;";
		stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setInt(2, nLoja);
		// Date bounds are text built from ano and mes with days 01 and 31 and no zero padding of
		// the month; the same pair is bound again in each sum query.
		stmtMysql.setString(3, "" + ano + "-" + mes + "-" + "01");
		stmtMysql.setString(4, "" + ano + "-" + mes + "-" + "31");

		List<VendaAntigo> lista = new ArrayList<VendaAntigo>();

		rsMysql = (ResultSet) stmtMysql.executeQuery();

		while (rsMysql.next()) {
			VendaAntigo venda = new VendaAntigo();
			venda.setForma(rsMysql.getString("Forma"));
			lista.add(venda);
		}

		for (VendaAntigo venda : lista) {

			if (venda.getForma().equalsIgnoreCase("dinheiro")) {

				// The nested replace turns a text amount such as "1.234,56" into "1234,56" and
				// then "1234.56" before the decimal(10,2) cast and sum.
				sqlMysql = "select sum(cast(replace(replace(valor,'.',''),',','.') as decimal(10, 2))) as Total from vendas.relatoriofecl?"
						+ " where vendas.relatoriofecl?" + ".indcancel=0"
						+ " and "
						+ "(vendas.relatoriofecl?" + ".tipo1=98"
						+ " or vendas.relatoriofecl?" + ".tipo1=99)"
						+ " and vendas.relatoriofecl?" + ".recarga=0"
						+ " and vendas.relatoriofecl?" + ".cartao=?"
						+ " and vendas.relatoriofecl?"
						+ ".Data between ? and ?;";
				stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				// Indices follow placeholder order: the store number fills six table-name slots,
				// the form takes 7, the store fills 8, and 9 and 10 take the date bounds.
				stmtMysql.setInt(1, nLoja);
				stmtMysql.setInt(2, nLoja);
				stmtMysql.setInt(3, nLoja);
				stmtMysql.setInt(4, nLoja);
				stmtMysql.setInt(5, nLoja);
				stmtMysql.setInt(6, nLoja);
				stmtMysql.setString(7, venda.getForma());
				stmtMysql.setInt(8, nLoja);
				stmtMysql.setString(9, "" + ano + "-" + mes + "-" + "01");
				stmtMysql.setString(10, "" + ano + "-" + mes + "-" + "31");
				rsMysql = (ResultSet) stmtMysql.executeQuery();
				System.err.println("VendaDao : " + stmtMysql.toString());
				while (rsMysql.next()) {
					// SUM yields one row, NULL when no row matched, which is stored as "0".
					venda.setValor((rsMysql.getString("Total") == null ? "0" : rsMysql.getString("Total")));
				}
			} else {

				sqlMysql = "select sum(cast(replace(replace(valor,'.',''),',','.') as decimal(10, 2))) as Total from vendas.relatoriofecl?" +
						" where vendas.relatoriofecl?" + ".cartao=?" +
						" and vendas.relatoriofecl?" + ".indcancel=0" +
						" and vendas.relatoriofecl?" + ".recarga=0" +
						" and vendas.relatoriofecl?" + ".Data between ? and ?;";
				stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				stmtMysql.setInt(1, nLoja);
				stmtMysql.setInt(2, nLoja);
				// In this query the form comes third, after two table-name slots, and the dates
				// are 7 and 8.
				stmtMysql.setString(3, venda.getForma());
				stmtMysql.setInt(4, nLoja);
				stmtMysql.setInt(5, nLoja);
				stmtMysql.setInt(6, nLoja);
				stmtMysql.setString(7, "" + ano + "-" + mes + "-" + "01");
				stmtMysql.setString(8, "" + ano + "-" + mes + "-" + "31");
				rsMysql = (ResultSet) stmtMysql.executeQuery();
				System.err.println("VendaDao : " + rsMysql.getStatement().toString());
				while (rsMysql.next()) {
					venda.setValor((rsMysql.getString("Total") == null ? "0" : rsMysql.getString("Total")));

				}
			}
		}

		rsMysql.close();
		stmtMysql.close();

		return lista;
	}
}
