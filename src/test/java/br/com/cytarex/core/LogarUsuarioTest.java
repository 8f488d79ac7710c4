package br.com.cytarex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.time.LocalDate;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LogarUsuarioTest {

	/**
	 * A fresh ClienteTeste that has not logged in posts to the open route.
	 */
	private JSONObject loga(String email, String senha) throws Exception {
		return new ClienteTeste().json("/open/json", "logic", "LogarUsuario", "email", email, "senha", senha);
	}

	@Test
	void respondeUsuarioEmpresaLojasEToken() throws Exception {
		// Stores are registered as 2, 1, so the expected [1,2] shows the lojas array comes back
		// sorted.
		BancoTeste.lojas(2, 1);
		BancoTeste.usuario(BancoTeste.empresa("Mercado Login", true), "login@cytarex.com.br", "segredo", "USUARIO", true);

		JSONObject dados = loga("login@cytarex.com.br", "segredo").getJSONObject("dados");

		assertEquals("Usuário Teste", dados.getJSONObject("usuario").getString("nome"));
		// The response must carry no secrets: no password on the user, and no database password or
		// server IP on the company.
		assertFalse(dados.getJSONObject("usuario").has("senha"));
		assertEquals("Mercado Login", dados.getJSONObject("empresa").getString("razaoSocial"));
		assertFalse(dados.getJSONObject("empresa").has("senhaBanco"));
		assertFalse(dados.getJSONObject("empresa").has("ipServidor"));
		assertEquals("[1,2]", dados.getJSONArray("lojas").toString());
		String hoje = LocalDate.now().toString();
		// The token decodes to today:email:password:today, the same form ApiItensTest builds.
		assertEquals(hoje + ":login@cytarex.com.br:segredo:" + hoje, new String(Base64.getDecoder().decode(dados.getString("token"))));
	}

	@Test
	void recusaDadosInvalidosEAcessoDesativado() throws Exception {
		BancoTeste.lojas(1);
		BancoTeste.usuario(BancoTeste.empresa("Mercado Ativo", true), "ativo@cytarex.com.br", "segredo", "USUARIO", true);
		BancoTeste.usuario(BancoTeste.empresa("Mercado Inativo", false), "empresa.inativa@cytarex.com.br", "segredo", "USUARIO", true);
		BancoTeste.usuario(BancoTeste.empresa("Mercado Ativo", true), "inativo@cytarex.com.br", "segredo", "USUARIO", false);

		// A malformed address gets its own message. An unknown email and a wrong password share
		// one message, so the two cases cannot be told apart.
		assertEquals("Email inválido!", loga("sem-arroba", "segredo").getString("mensagem"));
		assertEquals("Dados inválidos!", loga("ninguem@cytarex.com.br", "segredo").getString("mensagem"));
		assertEquals("Dados inválidos!", loga("ativo@cytarex.com.br", "errada").getString("mensagem"));
		// An inactive company and an inactive user both get Acesso negado.
		assertEquals("Acesso negado!", loga("empresa.inativa@cytarex.com.br", "segredo").getString("mensagem"));
		assertEquals("Acesso negado!", loga("inativo@cytarex.com.br", "segredo").getString("mensagem"));
		assertFalse(loga("inativo@cytarex.com.br", "segredo").getBoolean("status"));
		// The refusal for the deactivated user is recorded in log_sistema.pilha. The check uses >
		// 0 because that login was attempted twice above.
		assertTrue(BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM log_sistema WHERE pilha = 'Login sem sucesso, usuário com email inativo@cytarex.com.br está desativado!'") > 0);
	}
}
