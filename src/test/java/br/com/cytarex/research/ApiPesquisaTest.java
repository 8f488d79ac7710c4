/*
 * Drives the external research API through DadosPesquisa.api, then checks the rcnet_bi tables
 * directly. It covers operator login by hash, syncing of operators and competitors, and sending of
 * prices. Each test first logs in and takes the company id, then creates operators, competitors
 * and surveys under that company or another one. Every call repeats the hash, login and password,
 * and each refusal is checked both by its message and by nothing having been stored.
 */
package br.com.cytarex.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ApiPesquisaTest {

	/**
	 * Every API call sends this value. Any other value gets "Acesso negado!" before the
	 * credentials are checked.
	 */
	private static final String HASH = DadosPesquisa.HASH;

	/**
	 * Logs in first and only then reads the company id; the logged-in client itself is not used.
	 */
	private int empresa() throws Exception {
		DadosPesquisa.logado();
		return DadosPesquisa.idEmpresa();
	}

	@Test
	void loginRecusaHashDadosInvalidosEOperadorDesativado() throws Exception {
		int idEmpresa = empresa();
		String ativo = DadosPesquisa.unico("op"), inativo = DadosPesquisa.unico("op");
		DadosPesquisa.operador(idEmpresa, "Ativo", ativo, "campo1", true);
		DadosPesquisa.operador(idEmpresa, "Inativo", inativo, "campo1", false);

		// A wrong hash is refused even though the login and password are valid.
		assertEquals("Acesso negado!", DadosPesquisa.api("login", "hash", "errado", "login", ativo, "senha", "campo1").getString("mensagem"));
		// "ab" is refused as a login and "abc" as a password, each with its own message, before
		// any lookup.
		assertEquals("Login inválido!", DadosPesquisa.api("login", "hash", HASH, "login", "ab", "senha", "campo1").getString("mensagem"));
		assertEquals("Senha inválida!", DadosPesquisa.api("login", "hash", HASH, "login", ativo, "senha", "abc").getString("mensagem"));
		// A wrong password and an unknown login give the same message.
		assertEquals("Dados inválidos!", DadosPesquisa.api("login", "hash", HASH, "login", ativo, "senha", "errada").getString("mensagem"));
		assertEquals("Dados inválidos!", DadosPesquisa.api("login", "hash", HASH, "login", DadosPesquisa.unico("ninguem"), "senha", "campo1").getString("mensagem"));
		// A deactivated operator is refused even with the right password.
		assertEquals("Acesso negado!", DadosPesquisa.api("login", "hash", HASH, "login", inativo, "senha", "campo1").getString("mensagem"));
		assertEquals("Acesso negado!", DadosPesquisa.api("sincronizaPesquisas", "hash", "errado", "login", ativo, "senha", "campo1").getString("mensagem"));
		// Counting before and after shows the failed attempts wrote no success entry, and the one
		// good login writes exactly one.
		assertEquals(0, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM log_sistema WHERE descricao LIKE ?", "% e login " + ativo + " realizou o login com sucesso!"));
		assertTrue(DadosPesquisa.api("login", "hash", HASH, "login", ativo, "senha", "campo1").getBoolean("status"));
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM log_sistema WHERE descricao LIKE ?", "% e login " + ativo + " realizou o login com sucesso!"));
	}

	@Test
	void sincronizaLoginsEConcorrentesAtivosDaEmpresaDoOperador() throws Exception {
		int idEmpresa = empresa();
		String login = DadosPesquisa.unico("op");
		DadosPesquisa.operador(idEmpresa, "Joana", login, "campo1", true);
		DadosPesquisa.operador(idEmpresa, "Pedro", DadosPesquisa.unico("op"), "campo2", true);
		DadosPesquisa.operador(idEmpresa, "Inativo", DadosPesquisa.unico("op"), "campo3", false);
		DadosPesquisa.operador(DadosPesquisa.outraEmpresa(), "Alheio", DadosPesquisa.unico("op"), "campo4", true);
		DadosPesquisa.concorrente(idEmpresa, "Mercado Rival", true);
		DadosPesquisa.concorrente(idEmpresa, "Fechado", false);
		DadosPesquisa.concorrente(DadosPesquisa.outraEmpresa(), "Alheio", true);

		// Only the two active operators of this company come back, Joana first. The inactive one
		// and the one from the other company are left out; passwords are included and idEmpresa is
		// not.
		JSONArray operadores = DadosPesquisa.api("sincronizaLogins", "hash", HASH, "login", login, "senha", "campo1").getJSONObject("dados").getJSONArray("operadores");
		assertEquals(2, operadores.length());
		assertEquals("Joana", operadores.getJSONObject(0).getString("nome"));
		assertEquals("campo2", operadores.getJSONObject(1).getString("senha"));
		assertFalse(operadores.getJSONObject(0).has("idEmpresa"));

		JSONArray concorrentes = DadosPesquisa.api("sincronizaConcorrentes", "hash", HASH, "login", login, "senha", "campo1").getJSONObject("dados").getJSONArray("concorrentes");
		// The closed competitor and the one from the other company are left out.
		assertEquals(1, concorrentes.length());
		assertEquals("Mercado Rival", concorrentes.getJSONObject(0).getString("nome"));
		assertFalse(concorrentes.getJSONObject(0).has("idEmpresa"));
	}

	@Test
	void enviaPrecosRecusaPesquisaEncerradaOutroOperadorConcorrenteForaERepeticao() throws Exception {
		int idEmpresa = empresa();
		String login = DadosPesquisa.unico("op"), loginFora = DadosPesquisa.unico("op");
		int operador = DadosPesquisa.operador(idEmpresa, "Joana", login, "campo1", true);
		int operadorFora = DadosPesquisa.operador(idEmpresa, "Pedro", loginFora, "campo2", true);
		int rival = DadosPesquisa.concorrente(idEmpresa, "Mercado Rival", true);
		int foraDaPesquisa = DadosPesquisa.concorrente(idEmpresa, "Atacado Sul", true);
		String sku = "7899000000035";
		// The open survey runs from today to five days ahead. The closed one has a fixed range in
		// the past, and both share the same SKU, competitor and operator.
		int aberta = DadosPesquisa.pesquisa(idEmpresa, "Aberta", LocalDate.now().toString(), LocalDate.now().plusDays(5).toString(), new String[] { sku }, new int[] { rival }, new int[] { operador });
		int encerrada = DadosPesquisa.pesquisa(idEmpresa, "Encerrada", "2024-01-01", "2024-01-31", new String[] { sku }, new int[] { rival }, new int[] { operador });
		int item = DadosPesquisa.idPesquisaItem(aberta, sku);
		// Uses the dd/MM/yyyy HH:mm:ss form the prices payload carries.
		String agora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));

		// Each price row is {survey item id, competitor id, price}.
		JSONObject encerradaResposta = DadosPesquisa.api("enviaPrecos", "hash", HASH, "login", login, "senha", "campo1", "dados",
				DadosPesquisa.precos(encerrada, operador, agora, new double[] { DadosPesquisa.idPesquisaItem(encerrada, sku), rival, 5.0 }));
		assertEquals("Não é possível enviar preços para a pesquisa " + encerrada + ", pois ela já foi encerrada!", encerradaResposta.getString("mensagem"));
		// The operator id in the payload differs from the logged-in one.
		assertEquals("Acesso negado!", DadosPesquisa.api("enviaPrecos", "hash", HASH, "login", login, "senha", "campo1", "dados",
				DadosPesquisa.precos(aberta, operadorFora, agora, new double[] { item, rival, 5.0 })).getString("mensagem"));
		// Pedro logs in correctly but is not assigned to the survey.
		assertEquals("Acesso negado!", DadosPesquisa.api("enviaPrecos", "hash", HASH, "login", loginFora, "senha", "campo2", "dados",
				DadosPesquisa.precos(aberta, operadorFora, agora, new double[] { item, rival, 5.0 })).getString("mensagem"));
		// One valid row plus one for a competitor outside the survey refuses the whole batch.
		assertEquals("O concorrente Atacado Sul não foi selecionado para pesquisa " + aberta + "!", DadosPesquisa.api("enviaPrecos", "hash", HASH, "login", login, "senha", "campo1", "dados",
				DadosPesquisa.precos(aberta, operador, agora, new double[] { item, rival, 5.0 }, new double[] { item, foraDaPesquisa, 6.0 })).getString("mensagem"));
		// No refused send left a row in either survey.
		assertEquals(0, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM pesquisa_itens_concorrente WHERE id_pesquisa IN (?, ?)", aberta, encerrada));

		String umPreco = DadosPesquisa.precos(aberta, operador, agora, new double[] { item, rival, 5.49 });
		assertTrue(DadosPesquisa.api("enviaPrecos", "hash", HASH, "login", login, "senha", "campo1", "dados", umPreco).getBoolean("status"));
		// Sending the same survey and competitor again is refused.
		assertEquals("Preços para pesquisa " + aberta + " do concorrente " + rival + " já foram enviados antes.",
				DadosPesquisa.api("enviaPrecos", "hash", HASH, "login", login, "senha", "campo1", "dados", umPreco).getString("mensagem"));
		// GROUP_CONCAT would read "5.49,5.49" had the repeat been stored. The stored row also has
		// its sync date set.
		assertEquals("5.49", BancoTeste.valor("rcnet_bi", "SELECT GROUP_CONCAT(preco) FROM pesquisa_itens_concorrente WHERE id_pesquisa = ? AND id_operador = ? AND id_concorrente = ? AND id_pesquisa_itens = ? AND data_sincronizacao IS NOT NULL",
				aberta, operador, rival, item));
	}
}
