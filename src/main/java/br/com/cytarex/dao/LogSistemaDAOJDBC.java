/*
 * Writes system log records into log_sistema through a connection supplied by the caller. The
 * INSERT looks up the log type id itself, the stack text is limited to 500 characters, and the
 * generated key is written back onto the record. Only inserir reaches the database; the lookup
 * methods return null.
 */
package br.com.cytarex.dao;

import br.com.cytarex.modelo.LogSistema;
import br.com.cytarex.modelo.TIPO_LOG;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogSistemaDAOJDBC implements LogSistemaDAO, Serializable{ 

	private static final long serialVersionUID = 1343718165443081511L;
	
	private Connection conServerDBLogs;
	
	public LogSistemaDAOJDBC(Connection conServerDBLogs) {
		super();
		this.conServerDBLogs = conServerDBLogs;
	}
	
	@Override
	public LogSistema inserir(LogSistema logSistema) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A subquery finds the type id by matching tipo_log.descricao with LIKE against the
			// enum's toString text, so the enum names must match the stored descriptions; when
			// nothing matches, the subquery yields NULL for id_tipo_log.
			String sql = "INSERT INTO log_sistema (id_tipo_log, descricao, data_registro, pilha) VALUES ((SELECT id_tipo_log FROM tipo_log where descricao like ?), ?, ?, ?);";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			/** Trecho referente à criação do statement */
			stmt = conServerDBLogs.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			/** Passagem dos parâmetros */
			stmt.setString(1, logSistema.getTipo_log().toString());
			stmt.setString(2, logSistema.getDescricao());
			stmt.setString(3, sdf.format(logSistema.getDataRegistro()));
			String pilha = null;
			// The stack text is cut to its first 500 characters, so a 750-character trace is
			// stored as characters 0 to 499; a null stack is stored as SQL NULL.
			if (logSistema.getPilha() != null) {
				if (logSistema.getPilha().length() > 500) {
					pilha = logSistema.getPilha().substring(0, 500);
				} else {
					pilha = logSistema.getPilha();
				}
			}
			stmt.setString(4, pilha);

			/** Execução */
			stmt.execute();
			
			/** Trecho referente ao ID gerado */
			rs = stmt.getGeneratedKeys();
			// The record passed in is updated in place with the generated id, and that same object
			// is returned.
			if (rs.next()) {
				logSistema.setIdLogSitema(rs.getInt(1));
			}

			/** Retorno a classe completada com ID */
			return logSistema;

		} catch (SQLException exception) {
			// A failed insert is only printed, and the method then falls through to return null
			// instead of throwing, so callers can tell it failed only by the null result.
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
	public LogSistema buscarPorCod(Integer codLogSistema) {
		return null;
	}

	@Override
	public ArrayList<LogSistema> listarPorTipo(TIPO_LOG tipo_log) {
		return null;
	}

	@Override
	public ArrayList<LogSistema> listarPorData(Date dataRegistro) {
		return null;
	}

	@Override
	public ArrayList<LogSistema> listarPorEntre(Date dataDe, Date dataAte) {
		return null;
	}

}
