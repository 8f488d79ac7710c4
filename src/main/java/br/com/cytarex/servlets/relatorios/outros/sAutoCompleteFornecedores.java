/*
 * Serves supplier-name suggestions: it searches the company's central database for suppliers whose
 * name contains the request's term anywhere, and writes the names, sorted, as a JSON array of
 * strings.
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

/**
 * Servlet implementation class sAutoCompleteFornecedores
 */
@WebServlet("/restrict/relatorios/buscarfornecedores")
public class sAutoCompleteFornecedores extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			// Allows calls from any origin.
			response.addHeader("Access-Control-Allow-Origin","*");
			response.setContentType("application/json");
			String termo = request.getParameter("term");
			// The session's company picks which client database, central, is opened.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			conMysql = (Connection) ConnectionFactory.getDBConnection( Configuration.getClientDBConf( sessionObject.getEmpresa(),"central") );
			String sqlMysql = "select nome from fornecedor where nome like ? order by nome;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			// Wraps the term in wildcards to match anywhere in the name; a missing term becomes
			// the text null inside the pattern.
			stmtMysql.setString(1, "%"+termo+"%");
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			JSONArray retorno = new JSONArray();
			while( rsMysql.next() ) {
				retorno.put( rsMysql.getString("nome") );
			}
			rsMysql.close();
			stmtMysql.close();
			// On any failure the catch only prints the stack trace, so the response body stays
			// empty.
			response.getWriter().write(retorno.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs even after a failure; a connection that was never opened makes this throw,
				// and that is only printed.
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
