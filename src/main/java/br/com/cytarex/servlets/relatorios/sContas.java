/*
 * Serves a JSON list of accounts payable for one store (Filial) over a date range, filtered on due
 * date or entry date according to tipodata. Each account row triggers two extra lookups on its
 * payment records to build a banco label. The response also carries the period text, the store
 * JSON and the session company's name. Failures are only printed, and no status is set.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/contas")
public class sContas extends HttpServlet {

	private static final long serialVersionUID = 1L;

	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Connection conMysql = null;
		PreparedStatement stmtMysql;
		ResultSet rsMysql;
		ResultSet rsMysql2 = null;
		try{
			response.addHeader("Access-Control-Allow-Origin", "*");
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// Without a session object there is no company to pick a database from, so the request
			// stops here.
			if(sessionObject==null){
				System.err.println("Cliente não encontrado!");
				 throw new Exception();
			 }
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(data1);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(data2);
			// Only calendar years are compared: a year difference of 6 is refused, while 5 passes
			// even if the months stretch the span toward six years, and a reversed range gives a
			// negative difference and passes.
			if(cal2.get(Calendar.YEAR)-cal1.get(Calendar.YEAR) > 5){
				System.err.println("Datas inválidas!");
				 throw new Exception();
			}
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			String tipoData = request.getParameter("tipodata");
			String sqlMysql;
			String prefixoPeriodo;
			
			// tipodata chooses the column that is filtered, sorted and returned as data, and the
			// label used in the period text; any other value ends the request, and a missing one
			// throws at equalsIgnoreCase.
			if(tipoData.equalsIgnoreCase("dataV")){
				sqlMysql = "select cp.nReg as nReg, cp.DataVencto as data, cp.Valor as valor, cp.Historico as historico, cp.nDoc as nDoc, pc.descricao as tipoPagamento from contasapagar cp "
			    + "left outer join planodecontas pc on cp.planoGrupo = pc.planoGrupo and cp.planoSub = pc.planoSub "
			    + "where cp.Filial = ? and cp.DataVencto between ? and ? order by cp.DataVencto;";
				prefixoPeriodo = " Data de vencimento ";
			}else if(tipoData.equalsIgnoreCase("dataL")){
				sqlMysql = "select cp.nReg as nReg, cp.DataLancamento as data, cp.Valor as valor, cp.Historico as historico, cp.nDoc as nDoc, pc.descricao as tipoPagamento from contasapagar cp "
			    + "left outer join planodecontas pc on cp.planoGrupo = pc.planoGrupo and cp.planoSub = pc.planoSub "
			    + "where cp.Filial = ? and cp.DataLancamento between ? and ? order by cp.DataLancamento;";
				prefixoPeriodo = " Data de lançamento ";
			}else{
				System.err.println("Tipo de data não especificado!");
				 throw new Exception();
			}
			
			// The connection is cast to the MySQL driver's own Connection class, and the second
			// argument names which of the client's databases is used.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(),"loja20045"));
			JSONArray contasJson = new JSONArray();
			stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			stmtMysql.setInt(1, nLoja);
			// Under SQL BETWEEN both bounds are inclusive.
			stmtMysql.setDate(2, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(3, new java.sql.Date(data2.getTime()));
			rsMysql = (ResultSet) stmtMysql.executeQuery();
			System.out.println(stmtMysql.toString());
			while(rsMysql.next()){
				JSONObject contaJson = new JSONObject();
				contaJson.put("nReg", rsMysql.getInt("nReg"));
				contaJson.put("data", sdf.format(rsMysql.getDate("data")));
				contaJson.put("valor", rsMysql.getDouble("valor"));
				contaJson.put("historico", rsMysql.getString("historico"));
				contaJson.put("nDoc", rsMysql.getString("nDoc"));
				contaJson.put("tipoPagamento", rsMysql.getString("tipoPagamento"));
				// Any payment (baixa) row for the account sets banco to Tesouraria; accounts with
				// no payment and no bank row get no banco key at all.
				stmtMysql = (PreparedStatement) conMysql.prepareStatement("select ValorPago as valor from contasapagarbaixa where nReg = ?;");
				stmtMysql.setInt(1,contaJson.getInt("nReg"));
				rsMysql2 = (ResultSet) stmtMysql.executeQuery();
				while(rsMysql2.next()){
					contaJson.put("banco", "Tesouraria");
				}
				rsMysql2.close();
				// a conta bancária da baixa, se houver, substitui "Tesouraria"
				stmtMysql = (PreparedStatement) conMysql.prepareStatement("select cpbc.nBanco as nBanco, (select NomeBanco from banco b where b.nBanco = cpbc.nBanco) as Banco, cpbc.nAgencia as nAgencia, cpbc.nConta as nConta from contasapagarbaixaconta cpbc where cpbc.nReg = ?;");
				stmtMysql.setInt(1,contaJson.getInt("nReg"));
				rsMysql2 = (ResultSet) stmtMysql.executeQuery();
				// A bank account row overwrites Tesouraria, and with several rows the last one
				// read wins.
				while(rsMysql2.next()){
					contaJson.put("banco", rsMysql2.getString("Banco") + " - Agência : " + rsMysql2.getString("nAgencia") + " - Conta : " + rsMysql2.getString("nConta"));
				}
				rsMysql2.close();
				contasJson.put(contaJson);
			}
			rsMysql.close();
			stmtMysql.close();
			response.setContentType("application/json");
			JSONObject retornoJson = new JSONObject();
			retornoJson.put("contas", contasJson);
			retornoJson.put("dataEscolhida", prefixoPeriodo);
			// The prefix keeps its own leading and trailing spaces inside the period text.
			retornoJson.put("periodo", prefixoPeriodo + " entre " + sdf.format(data1) + " e " + sdf.format(data2));
			retornoJson.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			retornoJson.put("cliente", sessionObject.getEmpresa().getRazaoSocial());
			response.getWriter().write(retornoJson.toString());
		}catch(Exception e){
			e.printStackTrace();
		}finally{ 
			// The connection is closed here even when an exception ended the request early.
			try { if(conMysql != null) conMysql.close(); } catch (Exception e) { e.printStackTrace(); }
		}
	}
}
