/*
 * Saves an ABC curve classification posted by the client, one row per barcode, on a single
 * connection to the company's central database. The request carries the grouped items, the query
 * date range, the store, a projection value and a percentage for each classification. Each item is
 * saved with the percentage of its classification. All rows are committed together at the end, and
 * any failure answers with status 500.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ItemCurvaAbcDao;
import br.com.cytarex.modelo.ItemCurvaAbc;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/salvaabc")
public class sSalvarABC extends HttpServlet{
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			// "dados" must hold a "classificacoes" array, and each entry needs a "classificacao"
			// name and an "itens" array whose objects carry a "codigoBarra".
			JSONObject dadoCompleto = new JSONObject(request.getParameter("dados"));
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			int projecaoPara = Integer.valueOf(request.getParameter("projecaoPara"));
			// Expected to be an array of objects, each with a "classificacao" name and a numeric
			// "percentual".
			JSONArray percClassificaoes = new JSONArray(request.getParameter("percClassificacoes"));
			
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// With auto-commit off, the saves below only take effect at the single commit after
			// the loops.
			conMysql.setAutoCommit(false);
			
			ItemCurvaAbcDao daoCurvaAbc = new ItemCurvaAbcDao();
			
			// One item object is reused for every row; the date range, store and creation time are
			// set once, and the classification and barcode are overwritten before each save.
			ItemCurvaAbc item = new ItemCurvaAbc();
			item.setDataConsultaInicial(data1);
			item.setDataConsultaFinal(data2);
			item.setnLoja(nLoja);
			item.setData(new Date());
			
			double percClassificao = 0.00;
			for(int i = 0; i < dadoCompleto.getJSONArray("classificacoes").length(); i++){
				JSONObject classificacao = dadoCompleto.getJSONArray("classificacoes").getJSONObject(i);
				
				for(int j = 0; j < classificacao.getJSONArray("itens").length(); j++){
					JSONObject itemJson = classificacao.getJSONArray("itens").getJSONObject(j);
					
					item.setClassificacao(classificacao.getString("classificacao"));
					item.setCodigoBarra(itemJson.getString("codigoBarra"));
					
					// the last matching classification's percentage is used
					percClassificao = 0.00;
					// Names are compared without regard to case; a classification with no entry
					// here is saved with a percentage of 0.
					for(int k = 0; k < percClassificaoes.length() ; k++){
						JSONObject classificacaoJson = percClassificaoes.getJSONObject(k);
						if(item.getClassificacao().equalsIgnoreCase(classificacaoJson.getString("classificacao"))){
							percClassificao = classificacaoJson.getDouble("percentual");
						}
					}
					
					daoCurvaAbc.salvarItemCurvaAbc(conMysql, nLoja, item, percClassificao, projecaoPara);
					
				}				
				
			}
			
			// The commit is reached only after every item in every classification has been saved.
			conMysql.commit();
			
			
			response.setContentType("application/json");
			response.getWriter().write("{\"response\":\"true\"}");
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// The client sees a 500 response with no body; the {"response":"true"} body is written
			// only after a successful commit.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally{
			try {
				// The close is wrapped in its own try, so a failure here, including when no
				// connection was ever obtained, is only printed.
				conMysql.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
}
