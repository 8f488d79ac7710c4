/*
 * Writes user activity log records into log_usuario over a connection supplied by the caller,
 * tying each record to a company id and a user id. The INSERT looks up the log type id with a
 * subquery, the stack text is limited to 500 characters, and the generated key is copied back onto
 * the record. The lookup methods return null.
 */
package br.com.cytarex.dao;

import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.TIPO_LOG;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LogUsuarioDAOJDBC implements LogUsuarioDAO, Serializable{

	private static final long serialVersionUID = 4688195832095198066L;

	private Connection conServerDBLogs;
	
	public LogUsuarioDAOJDBC(Connection conServerDBLogs) {
		super();
		this.conServerDBLogs = conServerDBLogs;
	}


	@Override
	public LogUsuario inserir(LogUsuario logUsuario) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The type id is matched with LIKE against the enum's toString text, so each enum name
			// must equal a stored tipo_log description, or the subquery yields NULL.
			String sql = "INSERT INTO log_usuario (id_tipo_log, id_empresa, id_usuario, descricao, data_registro, pilha) VALUES ((SELECT id_tipo_log FROM tipo_log where descricao like ?), ?, ?, ?, ?, ?);";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			/** Trecho referente à criação do statement */
			stmt = conServerDBLogs.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			stmt.setString(1, logUsuario.getTipo_log().toString());
			stmt.setInt(2, logUsuario.getEmpresa());
			stmt.setInt(3, logUsuario.getUsuario());
			stmt.setString(4, logUsuario.getDescricao());
			stmt.setString(5, sdf.format(logUsuario.getDataRegistro()));
			// Only the first 500 characters of the stack are kept, e.g. 620 characters are cut to
			// 500, and a null stack is passed as SQL NULL.
			String pilha = null;
			if (logUsuario.getPilha() != null) {
				if (logUsuario.getPilha().length() > 500) {
					pilha = logUsuario.getPilha().substring(0, 500);
				} else {
					pilha = logUsuario.getPilha();
				}
			}
			stmt.setString(6, pilha);
			
			stmt.execute();
			
			/** Trecho referente ao ID gerado */
			rs = stmt.getGeneratedKeys();
			// The generated id is set on the caller's object, so the returned reference and the
			// argument are the same record.
			if (rs.next()) {
				logUsuario.setIdLogUsuario(rs.getInt(1));
			}
			return logUsuario;

		} catch (SQLException exception) {
			// Failures are printed and not rethrown, and execution reaches the final return null.
			System.err.println("Ocorreu uma falha no registro do log em " + getClass());
			exception.printStackTrace();
		} finally {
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
		}
		return null;
	}

	@Override
	public LogUsuario buscarPorCod(Integer codLogUsuario) {
		return null;
	}

	@Override
	public ArrayList<LogUsuario> listarPorUsuarioEmpresa(Integer codUsuario, Integer codEmpresa) {
		return null;
	}

	@Override
	public ArrayList<LogUsuario> listarPorTipoLogUsuarioEmpresa(TIPO_LOG tipo_log, Integer codUsuario,
			Integer codEmpresa) {
		return null;
	}

}
