package br.com.cytarex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Acesso direto ao MariaDB que db/setup.sh sobe, para semear e conferir linhas nos testes.
 */
public class BancoTeste {

	public static final String EMAIL = "teste@cytarex.com.br";
	public static final String SENHA = "senha123";

	/**
	 * Each call opens its own connection and nothing is pooled, so every executa or valor runs as
	 * a separate autocommit statement.
	 */
	public static Connection conexao(String schema) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + schema, "usuario_interno", "CHANGE_ME");
	}

	/** Executa um comando (com parâmetros) num schema e devolve o id gerado, se houver. */
	public static int executa(String schema, String sql, Object... parametros) throws Exception {
		// Generated keys are requested even for DELETE. Statements that create no key then make
		// getGeneratedKeys empty, and 0 is returned.
		try (Connection con = conexao(schema); PreparedStatement stmt = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
			preenche(stmt, parametros);
			stmt.executeUpdate();
			try (ResultSet rs = stmt.getGeneratedKeys()) {
				// 0 also comes back from an INSERT ... SELECT whose SELECT matched no row, so
				// callers cannot tell "nothing inserted" from "no key".
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/** Primeira coluna da primeira linha da consulta, como texto (null sem linhas). */
	public static String valor(String schema, String sql, Object... parametros) throws Exception {
		try (Connection con = conexao(schema); PreparedStatement stmt = con.prepareStatement(sql)) {
			preenche(stmt, parametros);
			try (ResultSet rs = stmt.executeQuery()) {
				// getString also gives null for a SQL NULL, so null means either no row or a NULL
				// first column.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Only for integer results. With no row, or a value such as "2.5", Integer.parseInt throws.
	 * Boolean and IS NULL columns read back as 0 or 1.
	 */
	public static int conta(String schema, String sql, Object... parametros) throws Exception {
		return Integer.parseInt(valor(schema, sql, parametros));
	}

	private static void preenche(PreparedStatement stmt, Object... parametros) throws SQLException {
		for (int i = 0; i < parametros.length; i++) {
			// JDBC parameters are 1-based, so parametros[0] binds the first "?".
			stmt.setObject(i + 1, parametros[i]);
		}
	}

	/** Lojas de central.sefcontribuinte, gravadas na ordem dada. */
	public static void lojas(int... nLojas) throws Exception {
		// The table is emptied first, so afterwards it holds exactly the stores given, e.g.
		// lojas(1, 2) leaves two rows.
		executa("central", "DELETE FROM sefcontribuinte");
		for (int nLoja : nLojas) {
			// The CNPJ is built from the store number, e.g. store 2 gives "00000000002".
			executa("central", "INSERT INTO sefcontribuinte (cnpj_mf, nLoja, fantasia) VALUES (?, ?, ?)", "0000000000" + nLoja, nLoja, "Loja " + nLoja);
		}
	}

	/** Cria uma empresa que aponta para este servidor e devolve o seu id. */
	public static int empresa(String razaoSocial, boolean ativa) throws Exception {
		// Inserts one row per perfil_empresa named CLIENTE; with none, nothing is inserted and 0
		// comes back. Every call adds a new company that is never deleted.
		return executa("rcnet_bi", "INSERT INTO empresa (cnpj, ip_servidor, usuario_banco, senha_banco, razao_social, porta_banco, data_cadastro, ativa, id_perfil_empresa) "
				+ "SELECT '00000000000100', 'localhost', 'usuario_interno', 'CHANGE_ME', ?, '3306', NOW(), ?, id_perfil_empresa FROM perfil_empresa WHERE descricao = 'CLIENTE'", razaoSocial, ativa);
	}

	/** Cria (ou recria, pelo email) um usuário da empresa com o perfil dado e devolve o seu id. */
	public static int usuario(int idEmpresa, String email, String senha, String perfil, boolean ativo) throws Exception {
		// Deleting by email first keeps one user per email across runs. The old user's company is
		// left in place.
		executa("rcnet_bi", "DELETE FROM usuario WHERE email = ?", email);
		// The theme subquery yields NULL when no CLARO theme exists. A missing profile name
		// inserts nothing and returns 0.
		return executa("rcnet_bi", "INSERT INTO usuario (id_empresa, nome, email, senha, data_cadastro, ativo, id_tema_padrao, id_perfil_usuario) "
				+ "SELECT ?, 'Usuário Teste', ?, ?, NOW(), ?, (SELECT id_tema_padrao FROM tema_padrao WHERE nome = 'CLARO'), id_perfil_usuario FROM perfil_usuario WHERE descricao = ?",
				idEmpresa, email, senha, ativo, perfil);
	}

	/** Empresa ativa com o usuário administrador EMAIL/SENHA e as lojas 1 e 2; devolve o id do usuário. */
	public static int usuarioPadrao() throws Exception {
		// Stores are seeded before the user, so they already exist when the session opens.
		lojas(1, 2);
		return usuario(empresa("Empresa Teste", true), EMAIL, SENHA, "ADMINISTRADOR", true);
	}
}
