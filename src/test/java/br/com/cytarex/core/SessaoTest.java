/*
 * Runs session-level logics through a logged-in test client and checks the JSON envelope each
 * returns: a boolean "status", a "mensagem" and the payload under "dados". The tests cover the
 * session data, the ordered store list, the payment methods, logout and an unknown logic name.
 */
package br.com.cytarex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SessaoTest {

	@Test
	void buscarDadosSessaoDevolveUsuarioEmpresaELojas() throws Exception {
		// The session payload sits under dados.session and carries the usuario object, the empresa
		// object and the store numbers in nLojas.
		JSONObject sessao = ClienteTeste.logado().logica("BuscarDadosSessao").getJSONObject("dados").getJSONObject("session");
		assertEquals(BancoTeste.EMAIL, sessao.getJSONObject("usuario").getString("email"));
		assertEquals("Empresa Teste", sessao.getJSONObject("empresa").getString("razaoSocial"));
		assertEquals("[1,2]", sessao.getJSONArray("nLojas").toString());
		// as senhas do usuário e do banco da empresa não saem da sessão
		assertFalse(sessao.getJSONObject("usuario").has("senha"));
		assertFalse(sessao.getJSONObject("empresa").has("senhaBanco"));
	}

	@Test
	void listarLojasDevolveAsLojasEmOrdem() throws Exception {
		// Stores go in as 7, 3, 5, so getting [3,5,7] back shows that ListarLojas sorts them in
		// ascending order.
		BancoTeste.lojas(7, 3, 5);
		BancoTeste.usuario(BancoTeste.empresa("Empresa Lojas", true), "lojas@cytarex.com.br", "x", "USUARIO", true);
		JSONObject resposta = ClienteTeste.logado("lojas@cytarex.com.br", "x").logica("ListarLojas");
		assertEquals("[3,5,7]", resposta.getJSONObject("dados").getJSONArray("nLojas").toString());
	}

	@Test
	void listarFinalizadorasDevolveTodasAsFormasDePagamento() throws Exception {
		JSONArray finalizadoras = ClienteTeste.logado().logica("ListarFinalizadoras").getJSONObject("dados").getJSONArray("finalizadoras");
		// Seven payment methods in all, and PRE_DATADO has to be among them.
		assertEquals(7, finalizadoras.length());
		assertTrue(finalizadoras.toList().contains("PRE_DATADO"));
	}

	@Test
	void logoutEncerraASessao() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		// The same client is reused after Logout, so the failed BuscarDadosSessao shows that the
		// server-side session ended, not just this call.
		assertTrue(cliente.logica("Logout").getBoolean("status"));
		JSONObject depois = cliente.logica("BuscarDadosSessao");
		assertFalse(depois.getBoolean("status"));
	}

	@Test
	void logicaDesconhecidaRespondeFalhaNoSistema() throws Exception {
		// Any logic name the server can't resolve falls into the generic failure answer.
		JSONObject resposta = ClienteTeste.logado().logica("NaoExiste");
		assertFalse(resposta.getBoolean("status"));
		assertEquals("Ocorreu uma falha no sistema!", resposta.getString("mensagem"));
	}
}
