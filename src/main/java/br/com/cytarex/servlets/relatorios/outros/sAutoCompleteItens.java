/*
 * Serves item-description suggestions: it searches the company's central database for items whose
 * description contains the termo parameter, and writes the matching descriptions, sorted, as a
 * JSON array of strings. The connection, statement and result set are held outside the try so that
 * finally can close each one even after a failure.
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

import org.json.JSONArray;

/**
 * Servlet implementation class sAutoCompleteItens
 */
@WebServlet("/restrict/relatorios/buscaritens")
public class sAutoCompleteItens extends HttpServlet {
	private static final long serialVersionUID = -5672769703403652561L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			response.addHeader("Access-Control-Allow-Origin","*");
			// The response is declared JSON before anything is written.
			response.setContentType("application/json");
			String termo = request.getParameter("termo");
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			conMysql = ConnectionFactory.getDBConnection( Configuration.getClientDBConf( sessionObject.getEmpresa(),"central") );
			// codigoBarra is selected but not read; only descricao goes into the response.
			String sqlMysql = "SELECT codigoBarra, descricao FROM itens WHERE descricao like ? order by descricao;";
			
			stmt = conMysql.prepareStatement(sqlMysql);
			// Matches the term anywhere in the description; this endpoint reads the parameter
			// named termo, not term.
			stmt.setString(1, "%"+termo+"%");
			rs = stmt.executeQuery();
			
			JSONArray itensJson = new JSONArray();
			while( rs.next() ) {
				itensJson.put( rs.getString("descricao") );
			}
			// On a failure before this line nothing is written, and the client gets an empty body.
			response.getWriter().write( itensJson.toString() );
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Each resource is closed in its own try, so one failing close, or one never opened
			// and still null, does not keep the others from closing; such failures only log a line
			// to standard error.
			try {
				rs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamneto do ResultSet em " + this.getClass() );
			}
			
			try {
				stmt.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamneto do PreparedStatement em " + this.getClass() );
			}
			
			try {
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamneto da conexão com banco de dados do cliente em " + this.getClass() );
			}
		}
	}
}
