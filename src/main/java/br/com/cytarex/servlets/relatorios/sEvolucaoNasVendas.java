/*
 * Serves a JSON report of daily sales for one store over a date range, with running totals and
 * day-over-day change. service checks the session, parses loja, data1 and data2 as dd/MM/yyyy, and
 * opens the client's "vendas" database. It asks buscarDatasRelatorio for the dates that have
 * records, then calls buscarVendasDaData once per date on that same connection. A second pass over
 * the resulting array adds accumulated totals and percentage variation, and the store, days and
 * period total are written out. Any failure is only printed, so the caller then gets no JSON body.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/evolucaonasvendas")
public class sEvolucaoNasVendas extends HttpServlet {

	private static final long serialVersionUID = -1357028989963917165L;
	
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Date data1 , data2;
		int nLoja;
		List<Date> datas;
		
		SessionObject sessionObject;
		
		Connection conMysql = null;
		
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			// Without a session the method stops before touching the database; the exception falls
			// to the catch, which only prints it.
			if(sessionObject == null){
				throw new Exception();
			}
			
			response.setContentType("application/json");
			
			nLoja = Integer.valueOf(request.getParameter("loja"));
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			data1 = sdf.parse(request.getParameter("data1"));
			data2 = sdf.parse(request.getParameter("data2"));
			
			// Equal dates are accepted and give a one-day report; only a start after the end is
			// rejected.
			if(data1.after(data2)){
				throw new Exception();
			}
			
			// One connection serves both helper queries and is closed in the finally block.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "vendas"));
			
			// Only dates that have rows in the store's table come back, so days without records do
			// not appear in the report.
			datas = buscarDatasRelatorio(data1, data2, nLoja, conMysql);
			
			JSONArray datasVendas = new JSONArray();
			JSONObject dataVendasJson;
			Date data;
			Iterator<Date> iterator;
			JSONObject dataVendas;
			JSONObject dataVendasAnterior;
			
			double totalVendas  = 0;
			
			// The update clause appends each day's object after the body runs, so datasVendas
			// keeps the query's ascending date order, while totalVendas sums every day.
			for (iterator = datas.iterator(); iterator.hasNext(); datasVendas.put(dataVendasJson)) {
				data = iterator.next();
				dataVendasJson = buscarVendasDaData(data, nLoja, conMysql);
				totalVendas += dataVendasJson.getDouble("totalVendas");
		    }
			
			// This pass depends on that order: each element reads totalVendasAcumulado from the
			// element before it, which was set one iteration earlier.
			for(int i = 0; i < datasVendas.length(); i++) {
				dataVendas = datasVendas.getJSONObject(i);
				
				// Both keys get defaults first so they exist on every day, including when the
				// previous day's total is zero.
				dataVendas.put("variacao", 0d);
				dataVendas.put("totalVendasAcumulado", 0d);
				
				if(i != 0) {
					dataVendasAnterior = datasVendas.getJSONObject(i - 1);
					dataVendas.put("totalVendasAcumulado", dataVendasAnterior.getDouble("totalVendasAcumulado") + dataVendas.getDouble("totalVendas"));
					// Variation is the percent change from the previous day, e.g. previous 200 and
					// current 250 give 250*100/200 - 100 = 25; a previous total of 0 leaves it at
					// 0.
					if(dataVendasAnterior.getDouble("totalVendas") != 0) {
						dataVendas.put("variacao", ((dataVendas.getDouble("totalVendas") * 100) / dataVendasAnterior.getDouble("totalVendas")) - 100);
					}
				}else {
					// The first day's accumulated total equals its own total; e.g. days of 100 and
					// 150 accumulate to 100 then 250.
					dataVendas.put("totalVendasAcumulado", dataVendas.getDouble("totalVendas"));
				}
			}
			
			JSONObject retornoJson = new JSONObject();
			
			LojaUtils lojaUtils = new LojaUtils();
			
			retornoJson.put("loja", lojaUtils.buscarLojaJson(nLoja, sessionObject));
			retornoJson.put("datas", datasVendas);
			retornoJson.put("totalVendas", totalVendas);
			
			response.getWriter().write(retornoJson.toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			try {
				// If the failure came before the connection was opened, conMysql is null and this
				// close throws, which prints the error message.
				conMysql.close();
			}catch(Exception ex) {
				System.err.println("Erro no fechamento da conexão com banco de dados!");
			}
		}
	}
	
	/**
	 * Sums one day's sales for the store, skipping rows with indcancel or recarga set. The SQL
	 * turns a text value like "1.234,56" into 1234.56 by dropping dots and turning the comma into
	 * a decimal point.
	 */
	private JSONObject buscarVendasDaData(Date data, int nLoja, Connection conMysql) throws SQLException, JSONException {
		// o número da loja compõe o nome da tabela (relatoriofecl + nLoja)
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement("select cast(replace(replace(valor, '.', ''), ',', '.') as decimal(10, 2)) as total, Cartao, tipo1, tipo2 from vendas.relatoriofecl? r where r.Data = ? and r.indcancel = 0 and r.recarga = 0;");
		
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setDate(2, new java.sql.Date(data.getTime()));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		JSONObject dataVenda = new JSONObject();
		double totalVendas = 0;
		int qtdClientes = 0;
		
		while(rsMysql.next()) {
			// vendas em dinheiro só entram quando tipo1 for 98 ou 99
			if(rsMysql.getString("Cartao").equalsIgnoreCase("dinheiro")) {
				if((rsMysql.getString("tipo1").equals("98") || rsMysql.getString("tipo1").equals("99"))) {
					totalVendas += rsMysql.getDouble("total");
					qtdClientes++;
				}
			}else {
				totalVendas += rsMysql.getDouble("total");
				qtdClientes++;
			}
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		dataVenda.put("data", sdf.format(data));
		dataVenda.put("totalVendas", totalVendas);
		dataVenda.put("totalClientes", qtdClientes);
		
		try {
			// Average ticket is total over counted sales, e.g. 300 over 4 gives 75.
			dataVenda.put("ticketMedio", totalVendas / qtdClientes);
		}catch(Exception ex) {
			dataVenda.put("ticketMedio", 0d);
		}
		
		return dataVenda;
	}

	/**
	 * Returns the distinct dates with records between data1 and data2, both ends included, sorted
	 * ascending.
	 */
	private List<Date> buscarDatasRelatorio(Date data1, Date data2, int nLoja, Connection conMysql) throws SQLException {
		String sqlMysql;
		PreparedStatement stmtMysql;
		ResultSet rsMysql;
		List<Date> datas;
		
		// As in buscarVendasDaData, parameter 1 fills in the store suffix of the table name.
		sqlMysql = "select distinct(data) from relatoriofecl? where data between ? and ? order by data;";
		
		stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setDate(2, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(3, new java.sql.Date(data2.getTime()));
		
		rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		datas = new ArrayList<Date>();
		
		while(rsMysql.next()){
			datas.add(rsMysql.getDate("data"));
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return datas;
	}
}
