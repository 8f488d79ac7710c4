/*
 * Returns every item whose coddesativado is 0 as JSON, ordered by descricao, for the company
 * stored in the session's SessionObject. The single service method opens a connection to that
 * company's "central" database and runs one query. It copies each row's codigoBarra and descricao
 * into an object inside the "itens" array and writes {"itens":[...]} to the response. Errors are
 * only printed, so a failed request gets an empty body.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

@WebServlet(urlPatterns = "/restrict/relatorios/todosItens")
public class sBuscarTodosItens extends HttpServlet {

private static final long serialVersionUID = 703945376047071471L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		Connection conMysql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			response.setContentType("application/json");
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			// A session without a "sessionObject" attribute makes the next line throw
			// NullPointerException, which the catch below only prints.
			final HttpSession session = request.getSession();
			final SessionObject sessionObject = (SessionObject) session.getAttribute("sessionObject");
			
			//CONEXÃO COM O BANCO DE DADOS MYSQL
			conMysql = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			String sqlMysql = "SELECT codigoBarra, descricao from itens"
					+ " where coddesativado = 0"
					+ " order by descricao;";
			
			stmt = conMysql.prepareStatement(sqlMysql);
			rs = stmt.executeQuery();
			
			JSONObject retorno = new JSONObject();
			JSONArray itensJson = new JSONArray();
			
			// A query with no rows still writes {"itens":[]} rather than an error.
			while(rs.next()) {
				JSONObject itemJson = new JSONObject();
				itemJson.put("codigoBarra", rs.getString("codigoBarra"));
				itemJson.put("descricao", rs.getString("descricao"));
				itensJson.put(itemJson);
			}
			
			retorno.put("itens", itensJson);
			response.getWriter().write(retorno.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Each resource is closed in its own try, so a failure closing one still lets the
			// later ones close. This includes a variable left null by an earlier exception.
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
			
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexao com banco de dados do cliente.");
			}
		}
		
	}

}
