/*
 * Changes the logged-in user's password through the AlterarSenha logic and through the
 * alterarsenha servlet. Each test reads the stored password from the usuario table to confirm
 * whether it changed. The rejection test also checks that a failure is written to the user's log.
 */
package br.com.cytarex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlterarSenhaTest {

	/**
	 * Returns the password column as stored. The assertions compare it directly with the plain
	 * text that was sent.
	 */
	private String senhaGravada(int idUsuario) throws Exception {
		return BancoTeste.valor("rcnet_bi", "SELECT senha FROM usuario WHERE id_usuario = ?", idUsuario);
	}

	@Test
	void alteraASenhaDoUsuarioLogado() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		int idUsuario = Integer.parseInt(BancoTeste.valor("rcnet_bi", "SELECT id_usuario FROM usuario WHERE email = ?", BancoTeste.EMAIL));

		assertTrue(cliente.logica("AlterarSenha", "senhaAtual", BancoTeste.SENHA, "novaSenha", "nova123", "repetirNovaSenha", "nova123").getBoolean("status"));
		assertEquals("nova123", senhaGravada(idUsuario));
		// Logging in again with the new password shows that login sees the change, not only the
		// table.
		ClienteTeste.logado(BancoTeste.EMAIL, "nova123");
	}

	@Test
	void recusaSenhasInvalidasERegistraNoLogDoUsuario() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		int idUsuario = Integer.parseInt(BancoTeste.valor("rcnet_bi", "SELECT id_usuario FROM usuario WHERE email = ?", BancoTeste.EMAIL));

		// An empty current password is rejected the same way as a wrong one.
		assertEquals("Senha atual incorreta!", cliente.logica("AlterarSenha", "senhaAtual", "errada", "novaSenha", "a", "repetirNovaSenha", "a").getString("mensagem"));
		assertEquals("Senha atual incorreta!", cliente.logica("AlterarSenha", "senhaAtual", "", "novaSenha", "a", "repetirNovaSenha", "a").getString("mensagem"));
		// Each case is built to fail at exactly one check: empty new password, then empty
		// repetition, then a mismatch.
		assertEquals("Nova senha inválida!", cliente.logica("AlterarSenha", "senhaAtual", BancoTeste.SENHA, "novaSenha", "", "repetirNovaSenha", "a").getString("mensagem"));
		assertEquals("Repita a nova senha!", cliente.logica("AlterarSenha", "senhaAtual", BancoTeste.SENHA, "novaSenha", "a", "repetirNovaSenha", "").getString("mensagem"));
		assertEquals("Repita a nova senha corretamente!", cliente.logica("AlterarSenha", "senhaAtual", BancoTeste.SENHA, "novaSenha", "a", "repetirNovaSenha", "b").getString("mensagem"));
		// None of the five rejected attempts changed the stored password.
		assertEquals(BancoTeste.SENHA, senhaGravada(idUsuario));
		// The mismatch case was tried once and left exactly one log row with its message.
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM log_usuario WHERE id_usuario = ? AND descricao = 'Repita a nova senha corretamente!'", idUsuario));
	}

	@Test
	void servletAlterarSenhaConfereASenhaAtualEARepeticao() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		int idUsuario = Integer.parseInt(BancoTeste.valor("rcnet_bi", "SELECT id_usuario FROM usuario WHERE email = ?", BancoTeste.EMAIL));
		String caminho = "/restrict/relatorios/alterarsenha";

		// The servlet reports failures as numeric codes: 1 for a mismatched repetition and 2 for a
		// wrong current password. Success returns error false.
		JSONObject diferentes = cliente.json(caminho, "senhaAtual", BancoTeste.SENHA, "novaSenha", "a", "repetirNovaSenha", "b");
		assertEquals(1, diferentes.getInt("codErro"));
		JSONObject errada = cliente.json(caminho, "senhaAtual", "errada", "novaSenha", "a", "repetirNovaSenha", "a");
		assertEquals(2, errada.getInt("codErro"));
		JSONObject certa = cliente.json(caminho, "senhaAtual", BancoTeste.SENHA, "novaSenha", "outra1", "repetirNovaSenha", "outra1");
		assertEquals(false, certa.getBoolean("error"));
		assertEquals("outra1", senhaGravada(idUsuario));
	}
}
