/*
 * Lists every supplier name from the company's central database, sorted by name, with no filter,
 * as a JSON object whose fornecedores array holds one object per supplier with a nome field.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class sBuscaTodosFornecedores
 */
@WebServlet("/restrict/relatorios/todosFornecedores")
public class sBuscaTodosFornecedores extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			// Content type and CORS header are set first, so they are already on the response
			// before any query runs.
			response.setContentType("application/json");
			response.addHeader("Access-Control-Allow-Origin","*");
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			conMysql = (Connection) ConnectionFactory.getDBConnection( Configuration.getClientDBConf( sessionObject.getEmpresa(),"central") );
			String sqlMysql = "select nome from fornecedor order by nome;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			JSONObject retorno = new JSONObject();
			// The array is created up front, so a company with no suppliers still gets an empty
			// fornecedores list.
			retorno.put("fornecedores", new JSONArray() );
			while( rsMysql.next() ) {
				JSONObject fornecedorJson = new JSONObject();
				fornecedorJson.put("nome", rsMysql.getString("nome"));
				// getJSONArray returns the array stored under the key, so each put adds to the
				// response object directly.
				retorno.getJSONArray("fornecedores").put(fornecedorJson);
			}
			rsMysql.close();
			stmtMysql.close();
			// Written only after every row has been read; on failure the catch prints the trace
			// and nothing is written.
			response.getWriter().write(retorno.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The connection is closed even after a failure; if it was never opened, the
				// resulting exception is only printed.
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
