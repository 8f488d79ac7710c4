/*
 * Reads items, prices, stock quantities, costs and descriptions from the company's central MySQL
 * database. Methods that take a SessionObject open their own connection from the session's company
 * configuration and close it before returning. Methods that take a Connection leave it open for
 * the caller to close. Each method creates a PreparedStatement, walks the ResultSet into a value,
 * list or map, and closes the result set and statement itself. No state is shared between calls,
 * so they can be made in any order.
 */
package br.com.cytarex.dao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.ItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDaoAntigo {
	/**
	 * The description is passed to LIKE exactly as given, so any wildcards must come from the
	 * caller. Only the first matching row is used, and null is returned when none match.
	 */
	public String buscarCodigoBarraPorDescricao(Connection conMysql, String descricao) throws SQLException{
		String sqlMysql = "SELECT codigoBarra from itens where descricao like ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setString(1, descricao);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		String codigoBarra = null;
		System.out.println(stmtMysql.toString());
		if(rsMysql.next()){
			codigoBarra = rsMysql.getString("codigoBarra");
		}
		rsMysql.close();
		stmtMysql.close();
		return codigoBarra;
	}
	public List<ItemAntigo> buscaItens(SessionObject sessionObject, int nLoja) throws SQLException, ConnectionException {
		// The store number is bound to the placeholder after P, so the price read depends on
		// nLoja. Deactivated items (coddesativado other than 0) are left out.
		String sqlMysql = "select nInterno, codigoBarra, descricao, P? as preco from itens where coddesativado = 0;";
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ItemAntigo> lista = new ArrayList<ItemAntigo>();
		while(rsMysql.next()){
			ItemAntigo item = new ItemAntigo();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("codigoBarra"));
			item.setDescricao(rsMysql.getString("descricao"));
			// Prices come back as locale-formatted text. Dots are stripped as thousands separators
			// and the comma becomes the decimal point, so "1.234,56" becomes 1234.56. A null price
			// would throw here.
			item.setPreco(Double.valueOf(rsMysql.getString("preco").replace(".", "").replace(",", ".")));
			lista.add(item);
		}
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		return lista;
	}
	public List<ItemAntigo> buscaItensEmEstoque(SessionObject sessionObject, int nLoja) throws SQLException, ConnectionException {
		// The join keeps only active items that have a matching row in that store's stock table.
		String sqlMysq = "select itens.nInterno as nInterno, itens.CodigoBarra as codigoBarra, itens.Descricao as descricao, itens.P? as preco from itens inner join estoquen? as estoque on itens.codigoBarra = estoque.codigoBarra and itens.coddesativado=0;";
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysq);
		// Both placeholders receive the same store number, one for the price column and one for
		// the stock table.
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setInt(2, nLoja);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ItemAntigo> lista = new ArrayList<ItemAntigo>();
		while(rsMysql.next()){
			ItemAntigo item = new ItemAntigo();
			item.setnInterno(rsMysql.getLong("nInterno"));
			item.setCodigoBarra(rsMysql.getString("codigoBarra"));
			item.setDescricao(rsMysql.getString("descricao"));
			item.setPreco(Double.valueOf(rsMysql.getString("preco").replace(".", "").replace(",", ".")));
			lista.add(item);
		}
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		return lista;
	}
	public Double qtdEstoque(SessionObject sessionObject, int nLoja, String codigoBarra) throws SQLException, ConnectionException {
		String sqlMysql = "select Qtd from estoquen? where codigoBarra = ?;";
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setString(2, codigoBarra);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		Double qtd = null;
		// Each row overwrites the last, so with several rows for the barcode the last one wins,
		// and null means no stock row was found.
		while(rsMysql.next()){
			// Only the comma is replaced here, with no removal of dots as in the price parsing, so
			// "12,5" becomes 12.5.
			qtd = Double.valueOf(rsMysql.getString("Qtd").replace(",", "."));
		}
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		return qtd;
	}
	public Map<String, Double> mapearCusto(SessionObject sessionObject) throws SQLException, ConnectionException {
		String sqlMysql = "SELECT codigobarra, custo FROM itens;";
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		Map<String, Double> custos = new HashMap<String, Double>();
		while(rsMysql.next()){
			// Deactivated items are included. A repeated barcode keeps the cost of the later row,
			// and a SQL NULL cost becomes 0.0 through getDouble.
			custos.put(rsMysql.getString("codigobarra"), rsMysql.getDouble("custo"));
		}
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		return custos;
	}
	public Map<String, String> mapearDescricoes(Connection conMysql) throws SQLException {
		String sqlMysql = "SELECT codigobarra, descricao FROM itens;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		Map<String, String> descricoes = new HashMap<String, String>();
		while(rsMysql.next()){
			// As with costs, a repeated barcode keeps the description from the last row read.
			descricoes.put(rsMysql.getString("codigobarra"), rsMysql.getString("descricao"));
		}
		rsMysql.close();
		stmtMysql.close();
		return descricoes;
	}
}
