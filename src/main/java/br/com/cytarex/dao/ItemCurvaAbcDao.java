/*
 * Writes one ABC-curve classification row for an item and a store into the curvaabc table, using a
 * MySQL driver connection passed in on each call.
 */
package br.com.cytarex.dao;

import br.com.cytarex.modelo.ItemCurvaAbc;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;

import java.sql.Date;
import java.sql.SQLException;

public class ItemCurvaAbcDao {

	/**
	 * Inserts exactly one row per call. percClassificacao is stored in the percAumento column, and
	 * an SQLException reaches the caller unwrapped.
	 */
	public void salvarItemCurvaAbc(Connection conMysql, int nLoja, ItemCurvaAbc itemAbc, double percClassificacao,
			int projecaoPara) throws SQLException {
		String sqlMysql = "insert into curvaabc (codigoBarra, classificacao, dataConsultaInicial, dataConsultafinal, nloja, data, projecaoPara, percAumento) values (?, ?, ?, ?, ?, ?, ?, ?);";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);

		stmtMysql.setString(1, itemAbc.getCodigoBarra());
		stmtMysql.setString(2, itemAbc.getClassificacao());
		// Each java.util.Date is converted through getTime() to a java.sql.Date. A null date on
		// itemAbc throws a NullPointerException before the insert executes.
		stmtMysql.setDate(3, new Date(itemAbc.getDataConsultaInicial().getTime()));
		stmtMysql.setDate(4, new Date(itemAbc.getDataConsultaFinal().getTime()));
		stmtMysql.setInt(5, nLoja);
		stmtMysql.setDate(6, new Date(itemAbc.getData().getTime()));
		stmtMysql.setInt(7, projecaoPara);
		stmtMysql.setDouble(8, percClassificacao);

		stmtMysql.execute();

		stmtMysql.close();
	}
}
