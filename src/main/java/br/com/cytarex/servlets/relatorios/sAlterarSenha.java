/*
 * Changes the logged-in user's password and reports the outcome as a JSON object with an error
 * flag and, on failure, a numeric codErro. The service method reads the session user and three
 * request parameters, then opens one database connection that both helpers share. A mismatch
 * between the new password and its repetition is rejected before any query runs. Otherwise the
 * current password is checked against the stored one before the update is made.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/restrict/relatorios/alterarsenha")
public class sAlterarSenha extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			if (sessionObject == null) {
				// With no session object, control jumps to the catch block and no JSON body is
				// written.
				throw new Exception();
			} else {
				response.addHeader("Access-Control-Allow-Origin", "*");
				String senhaAtual = request.getParameter("senhaAtual");
				String novaSenha = request.getParameter("novaSenha");
				String repetirNovaSenha = request.getParameter("repetirNovaSenha");

				conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

				response.setContentType("application/json");
				JSONObject retorno = new JSONObject();

				// Code 1 means the two new-password fields differ; it is checked first, so the
				// stored password is not read in this case.
				if (!novaSenha.equals(repetirNovaSenha)) {
					retorno.put("error", true);
					retorno.put("codErro", 1);
					response.getWriter().write(retorno.toString());
				} else {
					boolean confirmado = confirmaSenha(sessionObject, senhaAtual, conMysql);
					// Code 2 covers two cases: a wrong current password, or a new password longer
					// than 15 characters. For example, a 16-character new password is rejected
					// even when the current one is correct.
					if (!confirmado || novaSenha.length() > 15) {
						retorno.put("error", true);
						retorno.put("codErro", 2);
						response.getWriter().write(retorno.toString());
					} else {
						alterarSenha(sessionObject, novaSenha, conMysql);

						retorno.put("error", false);

						response.getWriter().write(retorno.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the new value to the row whose id comes from the session's user, using the caller's
	 * connection, which this method leaves open.
	 */
	private void alterarSenha(SessionObject sessionObject, String novaSenha, Connection conMysql) throws SQLException {
		String sqlMysql = "update usuario set senha = ? where id_usuario = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setString(1, novaSenha);
		stmtMysql.setInt(2, sessionObject.getUsuario().getIdUsuario());

		stmtMysql.execute();

		stmtMysql.close();
	}

	private boolean confirmaSenha(SessionObject sessionObject, String senha, Connection conMysql) throws SQLException {
		boolean confirmado = false;
		String sqlMysql = "select senha from usuario where id_usuario = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, sessionObject.getUsuario().getIdUsuario());

		ResultSet rsMysql = stmtMysql.executeQuery();

		// Returns true if any row for the id has a stored value equal to the given one. With no
		// matching row, the result stays false.
		while (rsMysql.next()) {
			if (senha.equals(rsMysql.getString("senha"))) {
				confirmado = true;
			}
		}

		rsMysql.close();
		stmtMysql.close();

		return confirmado;
	}

}
