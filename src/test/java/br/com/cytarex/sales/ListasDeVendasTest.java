/*
 * Checks the lookup lists used by the report filters: ECFs per store, cash operators from recent
 * payments, and the distinct payment forms. Each test clears the sales tables first, and seeds
 * either its own rows or the common scenario.
 */
package br.com.cytarex.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class ListasDeVendasTest {

	@Test
	void ecfsSaoListadasPorLojaEmOrdemNumerica() throws Exception {
		DadosVendas.limpa();
		// The ECF numbers are stored as text. The expected order 1, 2, 10 is numeric; text order
		// would give 1, 10, 2.
		for (String[] ecf : new String[][] { { "1", "2" }, { "1", "10" }, { "1", "1" }, { "2", "1" } }) {
			BancoTeste.executa("central", "INSERT INTO ecfloja (nLoja, ecf, serie, npdv, modelo) VALUES (?, ?, 'BE0001', 1, 'MP-4000')", Integer.valueOf(ecf[0]), ecf[1]);
		}
		ClienteTeste cliente = ClienteTeste.logado();
		JSONArray daLoja1 = cliente.logica("ListarEcfsPorLoja", "nLoja", "1").getJSONObject("dados").getJSONArray("ecfs");
		assertEquals(3, daLoja1.length());
		assertEquals("1", daLoja1.getJSONObject(0).getString("ecf"));
		assertEquals("2", daLoja1.getJSONObject(1).getString("ecf"));
		assertEquals("10", daLoja1.getJSONObject(2).getString("ecf"));
		// Without a store number, the ECFs of every store come back: 4 rows.
		assertEquals(4, cliente.logica("ListarEcfsLojas").getJSONObject("dados").getJSONArray("ecfs").length());
		// An unknown store is refused with an error message.
		assertEquals("Loja inválida!", cliente.logica("ListarEcfsPorLoja", "nLoja", "9").getString("mensagem"));
	}

	@Test
	void operadoresDeCaixaSaoOsDosUltimosSeteMeses() throws Exception {
		DadosVendas.limpa();
		// The year-old payment of ANTIGO falls outside the seven-month window.
		String hoje = LocalDate.now().toString(), haUmAno = LocalDate.now().minusYears(1).toString();
		DadosVendas.pagamento(1, hoje, "10:00:00", 1, 1, 1, "DINHEIRO", "99", "10,00", "0", 0, "ZECA");
		DadosVendas.pagamento(1, hoje, "10:05:00", 1, 2, 2, "DINHEIRO", "99", "10,00", "0", 0, "ANA");
		DadosVendas.pagamento(1, hoje, "10:10:00", 1, 3, 3, "CREDITO", "02", "10,00", "0", 0, "ANA");
		DadosVendas.pagamento(1, haUmAno, "10:00:00", 1, 4, 4, "DINHEIRO", "99", "10,00", "0", 0, "ANTIGO");
		DadosVendas.pagamento(2, hoje, "10:00:00", 1, 1, 1, "DINHEIRO", "99", "10,00", "0", 0, "CARLA");
		ClienteTeste cliente = ClienteTeste.logado();
		JSONArray daLoja1 = cliente.logica("ListarOperadoresCaixasPorLoja", "nLoja", "1").getJSONObject("dados").getJSONArray("operadores");
		// ANA paid twice but is listed once, and the names come back sorted.
		assertEquals(2, daLoja1.length());
		assertEquals("ANA", daLoja1.getJSONObject(0).getString("nome"));
		assertEquals("ZECA", daLoja1.getJSONObject(1).getString("nome"));
		JSONArray todas = cliente.logica("ListarOperadoresCaixasLojas").getJSONObject("dados").getJSONArray("operadores");
		assertEquals(3, todas.length());
		// Across stores the names run ANA, CARLA, ZECA, and each row carries its store, here 2 for
		// CARLA.
		assertEquals("CARLA", todas.getJSONObject(1).getString("nome"));
		assertEquals(2, todas.getJSONObject(1).getInt("nLoja"));
		assertFalse(cliente.logica("ListarOperadoresCaixasPorLoja", "nLoja", "9").getBoolean("status"));
	}

	@Test
	void formasDePagamentoSaoAsDistintasDasLojasDaSessao() throws Exception {
		DadosVendas.cenario();
		JSONArray formas = ClienteTeste.logado().logica("ListarFormasDePagamentos").getJSONObject("dados").getJSONArray("formasDePagamento");
		// Lists each distinct card text once, sorted alphabetically and taken from both stores.
		assertEquals("[\"CREDITO\",\"DEBITO\",\"DINHEIRO\",\"VALE REFEICAO\"]", formas.toString());
	}
}
