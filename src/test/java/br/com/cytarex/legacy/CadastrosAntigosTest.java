/*
 * Checks the older registry lookups (supplier and item autocomplete, the full supplier and item
 * lists, ECFs by store) and the stock position spreadsheet with the last stock count. Before each
 * test it logs in and runs DadosLegado.semeia. Some tests then change central tables through
 * BancoTeste before calling the endpoint under test. texto returns a servlet's body under
 * /restrict/relatorios/ as UTF-8 text.
 */
package br.com.cytarex.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Buscas antigas do cadastro (fornecedores, itens, ECFs) e a planilha de posição de estoque com o
 * último balanço.
 */
class CadastrosAntigosTest {

	/**
	 * Set anew before every test and used by texto and by each direct call.
	 */
	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosLegado.semeia();
	}

	private String texto(String servlet, String... parametros) throws Exception {
		return new String(cliente.get("/restrict/relatorios/" + servlet, parametros).body(), StandardCharsets.UTF_8);
	}

	@Test
	void autocompletarFornecedoresEItensPeloTrecho() throws Exception {
		// The buscarfornecedores servlet takes term, while buscaritens takes termo. The fragment
		// can sit mid-name ("JAO LEG"), and the expected arrays are in alphabetical order.
		assertEquals("[\"FORNECEDOR LEGADO\",\"OUTRO FORNECEDOR LEGADO\"]", texto("buscarfornecedores", "term", "FORNECEDOR LEGADO"));
		assertEquals("[\"OUTRO FORNECEDOR LEGADO\"]", texto("buscarfornecedores", "term", "OUTRO FORN"));
		assertEquals("[\"ARROZ LEGADO\",\"CERVEJA LEGADO\",\"FEIJAO LEGADO\",\"SABAO LEGADO\"]", texto("buscaritens", "termo", "LEGADO"));
		assertEquals("[\"FEIJAO LEGADO\"]", texto("buscaritens", "termo", "JAO LEG"));
	}

	@Test
	void todosOsFornecedoresETodosOsItensAtivos() throws Exception {
		String fornecedores = new JSONObject(texto("todosFornecedores")).getJSONArray("fornecedores").toString();
		assertTrue(fornecedores.contains("{\"nome\":\"FORNECEDOR LEGADO\"}") && fornecedores.contains("{\"nome\":\"OUTRO FORNECEDOR LEGADO\"}"), fornecedores);
		BancoTeste.executa("central", "UPDATE itens SET coddesativado = TRUE WHERE codigoBarra = ?", DadosLegado.SABAO);
		String itens = new JSONObject(texto("todosItens")).getJSONArray("itens").toString();
		assertTrue(itens.contains("{\"codigoBarra\":\"" + DadosLegado.FEIJAO + "\",\"descricao\":\"FEIJAO LEGADO\"}"), itens);
		assertFalse(itens.contains("SABAO LEGADO"), itens);
	}

	@Test
	void ecfsAgrupadasPorLojaEmOrdemNumerica() throws Exception {
		// The table is emptied first so only the three rows inserted next are counted: two for
		// store 1 and one for store 2.
		BancoTeste.executa("central", "DELETE FROM ecfloja");
		BancoTeste.executa("central", "INSERT INTO ecfloja (nLoja, ecf, serie) VALUES (1, '010', 'S10'), (1, '002', 'S2'), (2, '001', 'S1')");
		JSONArray lojas = cliente.json("/restrict/relatorios/buscarecfs").getJSONObject("dados").getJSONArray("lojas");
		assertEquals(2, lojas.length());
		// The order of the stores is not assumed; store 1 is picked from whichever of the two
		// entries holds it.
		JSONObject loja1 = lojas.getJSONObject(0).getInt("nLoja") == 1 ? lojas.getJSONObject(0) : lojas.getJSONObject(1);
		JSONArray ecfs = loja1.getJSONArray("ecfs");
		// Store 1's ECFs must come back as 002 before 010.
		assertEquals("002 010", ecfs.getJSONObject(0).getString("ecf") + " " + ecfs.getJSONObject(1).getString("ecf"));
	}

	@Test
	void planilhaDePosicaoDeEstoqueComOUltimoBalanco() throws Exception {
		DadosLegado.semeiaBalanco();
		// a planilha de todos os itens lê a abreviação de cada item ativo (getString)
		BancoTeste.executa("central", "UPDATE itens SET abreviacao = LEFT(descricao, 5) WHERE abreviacao IS NULL");
		String todos = DadosLegado.textoPlanilha(cliente.get("/restrict/relatorios/planilhaposicaodeestoque", "itemDigitado", "", "checkTodosOsItens", "true",
				"nLoja", "1", "sinalEstoque", "TODOS").body());
		assertTrue(todos.contains("Loja 1 - LOJA LEGADO CENTRO"), todos);
		// ARROZ está no balanço: custo 8,00, preço 20,00, margem 150%, 12 un, 96,00 / 240,00 / 144,00
		assertTrue(todos.contains("7896100000011 | ARROZ LEGADO | ARROZ | 15.0 | 8,00 | 20,00 | 150,00 | 12,00 | 96,00 | 240,00 | 144,00 |"), todos);
		// Beans show stock -2.0 with an empty next cell.
		assertTrue(todos.contains("7896100000028 | FEIJAO LEGADO | FEIJA | -2.0 |  |"), todos);

		String negativos = DadosLegado.textoPlanilha(cliente.get("/restrict/relatorios/planilhaposicaodeestoque", "itemDigitado", "", "checkTodosOsItens", "true",
				"nLoja", "1", "sinalEstoque", "NEGATIVO").body());
		// NEGATIVO keeps the negative-stock beans and drops rice.
		assertTrue(negativos.contains("FEIJAO LEGADO") && !negativos.contains("ARROZ LEGADO"), negativos);
		// With checkTodosOsItens false the item is matched by itemDigitado, here a pattern ending
		// in %.
		String item = DadosLegado.textoPlanilha(cliente.get("/restrict/relatorios/planilhaposicaodeestoque", "itemDigitado", "CERVEJA%", "checkTodosOsItens",
				"false", "nLoja", "1", "sinalEstoque", "TODOS").body());
		assertTrue(item.contains("CERVEJA LEGADO | CERVE | 40.0") && !item.contains("ARROZ LEGADO"), item);

		JSONObject semItem = cliente.json("/restrict/relatorios/planilhaposicaodeestoque", "itemDigitado", "", "checkTodosOsItens", "false", "nLoja", "1",
				"sinalEstoque", "TODOS");
		// Without an item and without the all-items flag, the endpoint answers with status false.
		assertFalse(semItem.getBoolean("status"));
	}
}
