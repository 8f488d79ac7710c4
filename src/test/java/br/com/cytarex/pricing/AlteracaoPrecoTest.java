/*
 * Checks the price-forming and price-change logic end to end. Each test logs in a client, reseeds
 * with DadosPrecos.semeia, calls the logic, and then reads the central database directly. It
 * asserts what each call wrote to itens, logpreco2, custoloja1/2 and compraprodutos, and that
 * refused calls leave every seeded value as it was. The client is set up before semeia in every
 * test, so the seeded rows are the last ones written before the logic runs.
 */
package br.com.cytarex.pricing;

import static br.com.cytarex.pricing.DadosPrecos.ARROZ;
import static br.com.cytarex.pricing.DadosPrecos.FEIJAO;
import static br.com.cytarex.pricing.DadosPrecos.INTEGRAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;
import br.com.cytarex.setups.VerificadorBancoDeDados;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Formação e troca de preço: o que gravam em itens, logpreco2, custoloja e compraprodutos, e quando
 * recusam.
 */
class AlteracaoPrecoTest {

	/**
	 * Store 1 gets a full retail and wholesale price, while store 2 gets all zeros. The first test
	 * reads this back as P2 = 0,00 with L2 = 1, while store 1 keeps L1 = 0.
	 */
	private static final String PRECOS = "[{\"nLoja\":1,\"precoVarejo\":12.5,\"precoAtacado\":11.9,\"qtdAtacado\":6},"
			+ "{\"nLoja\":2,\"precoVarejo\":0,\"precoAtacado\":0,\"qtdAtacado\":0}]";

	/**
	 * Beyond the arguments, every call also sends fixed values: family and registration-margin
	 * update on, margin 25, note 9101, and a store 1 formation cost of 10. That is why the tests
	 * expect M1 = 25, custoloja1 custoFormacao "10,0" and the formacaoPreco mark on note 9101.
	 */
	private static JSONObject formaPreco(ClienteTeste cliente, String precos, String itensFamilia, String usuario) throws Exception {
		return cliente.logica("FormarPreco", "codigoBarra", ARROZ, "precos", precos, "itensFamilia", itensFamilia, "atualizarFamilia", "true",
				"atualizarMargemDeCadastro", "true", "margem", "25", "nNota", "9101", "usuarioUtilizando", usuario, "custosLojas", "{\"1\":10}");
	}

	/**
	 * The columns are spliced into the SQL text and only the barcode is bound. CONCAT_WS joins
	 * them with '|' so one assertion covers several columns; it skips NULL columns, which would
	 * shift the later positions.
	 */
	private static String item(String colunas, String codigoBarra) throws Exception {
		return BancoTeste.valor("central", "SELECT CONCAT_WS('|', " + colunas + ") FROM itens WHERE codigoBarra = ?", codigoBarra);
	}

	/**
	 * Counts log rows across all stores. One row per store whose price changed gives 2 for two
	 * stores.
	 */
	private static int logs(String codigoBarra) throws Exception {
		return BancoTeste.conta("central", "SELECT COUNT(*) FROM logpreco2 WHERE CodigoBarras = ?", codigoBarra);
	}

	@Test
	void formarPrecoGravaPrecosMargensLogsCustoEMarcaANota() throws Exception {
		ClienteTeste cliente = DadosPrecos.administrador();
		DadosPrecos.semeia();
		// semeia leaves no custoloja1 row for INTEGRAL, so this one must come after it. It starts
		// at 8,00 so the test can show it is overwritten by the family's formation cost.
		BancoTeste.executa("central", "INSERT INTO custoloja1 (codigoBarra, custo, custoFormacao) VALUES (?, '9,00', '8,00')", INTEGRAL);

		// INTEGRAL is passed as a family item, so it receives the same prices as ARROZ. FEIJAO is
		// outside the family and is not touched.
		JSONObject resposta = formaPreco(cliente, PRECOS, "[\"" + INTEGRAL + "\"]", "Maria");
		assertTrue(resposta.getBoolean("status"), resposta.toString());

		// varejo, atacado, quantidade, margem e carga (preço zero pede carga) da loja 1 e da loja 2
		assertEquals("12,50|11,90|6|25|0|0,00|25|1|Usuário Teste (BI)", item("P1, A1, Q1, M1, L1, P2, M2, L2, nomeAlteracao", ARROZ));
		assertEquals("12,50|11,90|6|25|0|0,00|25|1", item("P1, A1, Q1, M1, L1, P2, M2, L2", INTEGRAL));
		// These are exactly FEIJAO's seeded values (P1 9,00, M1 20, P2 9,50).
		assertEquals("9,00|20|9,50", item("P1, M1, P2", FEIJAO));

		// PrecoAnt 15,00 is ARROZ's seeded P1. Description and group/sub/brand codes 3|4|5 are
		// copied from the item row written by DadosPrecos.item. Nome is the usuarioUtilizando
		// value with " (BI)" appended.
		assertEquals("15,00|12,50|Maria (BI)|ARROZ TESTE PRECO|3|4|5", BancoTeste.valor("central",
				"SELECT CONCAT_WS('|', PrecoAnt, PrecoNovo, Nome, Descricao, CodGrupo, CodSub, CodMarca) FROM logpreco2 WHERE CodigoBarras = ? AND nLoja = 1", ARROZ));
		// The old price 14,00 is INTEGRAL's seeded P2, and the new price is the zero sent for
		// store 2.
		assertEquals("14,00|0,00", BancoTeste.valor("central",
				"SELECT CONCAT_WS('|', PrecoAnt, PrecoNovo) FROM logpreco2 WHERE CodigoBarras = ? AND nLoja = 2", INTEGRAL));
		// Two log rows each for ARROZ and INTEGRAL, one per store, and none for FEIJAO.
		assertEquals(2, logs(ARROZ));
		assertEquals(2, logs(INTEGRAL));
		assertEquals(0, logs(FEIJAO));

		// Seeded as '10,00'; reading back "10,0" shows the value was rewritten from custosLojas
		// {"1":10}.
		assertEquals("10,0", BancoTeste.valor("central", "SELECT custoFormacao FROM custoloja1 WHERE codigoBarra = ?", ARROZ));
		// Store 2 is not in custosLojas, so its seeded 9,80 stays.
		assertEquals("9,80", BancoTeste.valor("central", "SELECT custoFormacao FROM custoloja2 WHERE codigoBarra = ?", ARROZ));
		// o item da família recebe o custo de formação da loja que o informou
		assertEquals("10,0", BancoTeste.valor("central", "SELECT custoFormacao FROM custoloja1 WHERE codigoBarra = ?", INTEGRAL));
		// Only the formed barcode's line in note 9101 is marked. The FEIJAO line of the same note
		// stays 0.
		assertEquals("1", BancoTeste.valor("central", "SELECT formacaoPreco FROM compraprodutos WHERE nNota = 9101 AND codigoBarra = ?", ARROZ));
		assertEquals("0", BancoTeste.valor("central", "SELECT formacaoPreco FROM compraprodutos WHERE nNota = 9101 AND codigoBarra = ?", FEIJAO));
	}

	@Test
	void formarPrecoRecusaDadosInvalidosSemGravarNada() throws Exception {
		ClienteTeste cliente = DadosPrecos.administrador();
		DadosPrecos.semeia();

		// An empty usuarioUtilizando is refused even with valid prices.
		JSONObject semNome = formaPreco(cliente, PRECOS, "[]", "");
		assertEquals("Informe seu nome!", semNome.getString("mensagem"));

		// One unknown barcode in the family list refuses the whole call.
		JSONObject familiaDesconhecida = formaPreco(cliente, PRECOS, "[\"" + INTEGRAL + "\", \"7899100000999\"]", "Maria");
		assertEquals("Existe item(s) família não cadastrado(s)!", familiaDesconhecida.getString("mensagem"));

		// Wholesale quantity 6 with a wholesale price of 0 is refused for store 1.
		JSONObject atacadoSemPreco = formaPreco(cliente, "[{\"nLoja\":1,\"precoVarejo\":12.5,\"precoAtacado\":0,\"qtdAtacado\":6}]", "[]", "Maria");
		assertEquals("O preço de atacado para a loja 1 é inválido!", atacadoSemPreco.getString("mensagem"));

		// With the wholesale fields missing altogether, the message differs from the zero-price
		// case above.
		JSONObject semAtacado = formaPreco(cliente, "[{\"nLoja\":1,\"precoVarejo\":12.5}]", "[]", "Maria");
		assertEquals("Preço de atacado para loja 1 inválido!", semAtacado.getString("mensagem"));

		// All values equal the seed, so none of the four refused calls wrote to itens, logpreco2
		// or compraprodutos.
		assertEquals("15,00|20|16,00", item("P1, M1, P2", ARROZ));
		assertEquals("14,00", item("P1", INTEGRAL));
		assertEquals(0, logs(ARROZ));
		assertEquals("0", BancoTeste.valor("central", "SELECT formacaoPreco FROM compraprodutos WHERE nNota = 9101 AND codigoBarra = ?", ARROZ));
	}

	@Test
	void trocaPrecoGravaOsPrecosDasLojasCadastradasEOsLogs() throws Exception {
		ClienteTeste cliente = DadosPrecos.administrador();
		DadosPrecos.semeia();

		// a loja 9 não está em sefcontribuinte: o seu preço é descartado
		JSONObject resposta = cliente.logica("TrocaPrecoLogic", "codigoBarra", FEIJAO, "precos", "[{\"nLoja\":1,\"precoVarejo\":8.75,\"precoAtacado\":0,\"qtdAtacado\":0},"
				+ "{\"nLoja\":2,\"precoVarejo\":10,\"precoAtacado\":9,\"qtdAtacado\":12},{\"nLoja\":9,\"precoVarejo\":1,\"precoAtacado\":0,\"qtdAtacado\":0}]");
		// Store 1 sets retail only, with wholesale 0 and quantity 0. Store 2 sets wholesale 9,00
		// for 12 units.
		assertTrue(resposta.getBoolean("status"), resposta.toString());

		assertEquals("8,75|0|10,00|9,00|12|0|Usuário Teste (BI)", item("P1, L1, P2, A2, Q2, L2, nomeAlteracao", FEIJAO));
		// The price change touches only the given barcode. Unlike FormarPreco, ARROZ keeps its
		// seeded 15,00.
		assertEquals("15,00", item("P1", ARROZ));
		// One log row each for stores 1 and 2. The discarded store 9 leaves none.
		assertEquals(2, logs(FEIJAO));
		// PrecoAnt 9,50 is FEIJAO's seeded P2.
		assertEquals("9,50|10,00|Usuário Teste (BI)", BancoTeste.valor("central",
				"SELECT CONCAT_WS('|', PrecoAnt, PrecoNovo, Nome) FROM logpreco2 WHERE CodigoBarras = ? AND nLoja = 2", FEIJAO));

		// An unregistered barcode is refused even with an empty price list.
		JSONObject desconhecido = cliente.logica("TrocaPrecoLogic", "codigoBarra", "7899100000999", "precos", "[]");
		assertEquals("Item não cadastrado!", desconhecido.getString("mensagem"));
	}

	@Test
	void usuarioSemPermissaoDeFormacaoDePrecoNaoFormaNemTrocaPreco() throws Exception {
		// Creates stores 1 and 2 and a USUARIO login in a separate company.
		// VerificadorBancoDeDados then runs before the login, as in DadosPrecos.administrador.
		BancoTeste.lojas(1, 2);
		BancoTeste.usuario(BancoTeste.empresa("Empresa Sem Formacao", true), "sem.formacao@cytarex.com.br", "x", "USUARIO", true);
		new VerificadorBancoDeDados().run();
		ClienteTeste cliente = ClienteTeste.logado("sem.formacao@cytarex.com.br", "x");
		DadosPrecos.semeia();

		// Both calls are made before any assertion, so each is checked against the same untouched
		// seed.
		JSONObject formacao = formaPreco(cliente, PRECOS, "[]", "Maria");
		JSONObject troca = cliente.logica("TrocaPrecoLogic", "codigoBarra", FEIJAO, "precos", "[{\"nLoja\":1,\"precoVarejo\":8.75,\"precoAtacado\":0,\"qtdAtacado\":0}]");

		assertFalse(formacao.getBoolean("status"));
		assertEquals("Você não tem permissão para realizar esta operação!", formacao.getString("mensagem"));
		assertFalse(troca.getBoolean("status"));
		assertEquals("Você não tem permissão para realizar esta operação!", troca.getString("mensagem"));
		// The seeded prices, margin and note mark are unchanged, and neither item has a log row.
		assertEquals("15,00|20", item("P1, M1", ARROZ));
		assertEquals("9,00", item("P1", FEIJAO));
		assertEquals(0, logs(ARROZ) + logs(FEIJAO));
		assertEquals("0", BancoTeste.valor("central", "SELECT formacaoPreco FROM compraprodutos WHERE nNota = 9101 AND codigoBarra = ?", ARROZ));
	}
}
