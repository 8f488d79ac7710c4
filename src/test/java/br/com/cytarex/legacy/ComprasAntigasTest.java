/*
 * Checks the older reports on incoming notes for October and November 2019 against the seeded
 * legacy data. These are purchases per supplier or for all suppliers, a supplier's notes by CFOP,
 * the products of one note, stock entries, purchases against sales, and purchase suggestions. Some
 * of these are then printed as PDF. Before each test it logs in and runs DadosLegado.semeia. In
 * most printing steps the JSON returned by a report is passed back unchanged as a request
 * parameter to the matching print servlet, whose PDF text is then searched. texto and compras wrap
 * the plain GET calls; the other reports are read through the client's json call.
 */
package br.com.cytarex.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Relatórios antigos sobre as notas de entrada (central.compras e compraprodutos): compras por
 * fornecedor ou de todos, notas de um fornecedor, produtos de uma nota, entradas em estoque, compras
 * e vendas e sugestão de compras, com os seus PDFs.
 */
class ComprasAntigasTest {

	/**
	 * Set anew before every test.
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

	private String compras(String fornecedor, boolean todos, String movimentacao, String tipos, String lojas) throws Exception {
		return texto("relatoriodecompras", "data1", "01/10/2019", "data2", "30/11/2019", "fornecedor", fornecedor, "movimentacao", movimentacao, "markup", "false",
				"tiposNotas", tipos, "nLojas", lojas, "checkTodosFornecedores", String.valueOf(todos));
	}

	@Test
	void relatorioDeComprasDeUmFornecedorPorLojaEImprime() throws Exception {
		String dados = compras("FORNECEDOR LEGADO", false, "TODAS", "[\"PNF\",\"NFE\"]", "[1,2]");
		JSONObject retorno = new JSONObject(dados);
		assertTrue(retorno.getBoolean("achou"));
		// loja 1: 125,40 + 10,00 (a nota não finalizada fica de fora); loja 2: 999,00
		assertEquals(1134.4, retorno.getDouble("total"), 0.001);
		JSONObject loja1 = retorno.getJSONArray("lojas").getJSONObject(0);
		// Store 1 totals 125,40 + 10,00 = 135,40 across its two notes.
		assertEquals(135.4, loja1.getDouble("total"), 0.001);
		assertEquals(2, loja1.getJSONArray("compras").length());

		// The report's JSON text goes back unchanged as the dados parameter of the print servlet.
		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirRelatorioCompras", "dados", dados, "data1", "01/10/2019", "data2",
				"30/11/2019", "todosFornecedores", "false").body());
		assertTrue(pdf.contains("FORNECEDOR - FORNECEDOR LEGADO"), pdf);
		assertTrue(pdf.contains("9301 02/10/2019 02/10/2019 5001 COMPRA 125,40"), pdf);
		assertTrue(pdf.contains("COMPRA 1.124,40"), pdf);

		// só a movimentação COMPRA e o tipo PNF; um fornecedor desconhecido não é achado
		JSONObject soCompra = new JSONObject(compras("FORNECEDOR LEGADO", false, "COMPRA", "[\"PNF\"]", "[1]"));
		assertEquals(125.4, soCompra.getDouble("total"), 0.001);
		// An unknown supplier name yields achou false rather than an error.
		assertFalse(new JSONObject(compras("NINGUEM", false, "TODAS", "[\"PNF\"]", "[1]")).getBoolean("achou"));
	}

	@Test
	void relatorioDeComprasDeTodosOsFornecedoresFiltraOsTiposDeNota() throws Exception {
		JSONObject retorno = new JSONObject(compras("", true, "TODAS", "[\"PNF\",\"NFE\"]", "[1]"));
		JSONArray fornecedores = retorno.getJSONArray("lojas").getJSONObject(0).getJSONArray("fornecedores");
		assertEquals(2, fornecedores.length());
		// Both suppliers count at store 1. The other supplier's NFE note adds 175,40 - 135,40 =
		// 40,00.
		assertEquals(175.4, retorno.getDouble("total"), 0.001);
		// sem o tipo NFE a nota do OUTRO FORNECEDOR não entra
		assertEquals(135.4, new JSONObject(compras("", true, "TODAS", "[\"PNF\"]", "[1]")).getDouble("total"), 0.001);
	}

	@Test
	void notasDoFornecedorSomamPorCfopEMovimentacao() throws Exception {
		JSONObject dados = cliente.json("/restrict/relatorios/buscarnotasfornecedor", "nLoja", "1", "codFornecedor", "9101", "data1", "01/10/2019", "data2",
				"31/10/2019").getJSONObject("dados");
		// Supplier 9101 at store 1 in October totals 135,40, the same two notes as the purchase
		// report.
		assertEquals(135.4, dados.getDouble("totalGeral"), 0.001);
		// Note 9301 is the second entry; the first holds the 10,00 note checked below.
		JSONObject nota9301 = dados.getJSONArray("compras").getJSONObject(1);
		assertEquals(9301, nota9301.getInt("nCompra"));
		JSONObject cfop1102 = nota9301.getJSONArray("cfops").getJSONObject(0);
		assertEquals(80, cfop1102.getDouble("baseCalc"), 0.001);
		// The credited tax is 14,40 on a base of 80, that is 18%.
		assertEquals(14.4, cfop1102.getDouble("impostoCred"), 0.001);
		// 1910 soma o total menos a base em IIouNN
		assertEquals(10, dados.getJSONArray("compras").getJSONObject(0).getJSONArray("cfops").getJSONObject(0).getDouble("IIouNN"), 0.001);
	}

	@Test
	void produtosDaNotaComMarkupOuMargem() throws Exception {
		// Store, purchase and note pairs that identify note 9301, passed element by element into
		// the varargs call.
		String[] nota = { "nLoja", "1", "nCompra", "9301", "nNota", "5001" };
		JSONObject arroz = cliente.json("/restrict/relatorios/buscarprodutoscompra", nota[0], nota[1], nota[2], nota[3], nota[4], nota[5], "markup", "false")
				.getJSONArray("produtos").getJSONObject(0);
		assertEquals(1.6, arroz.getDouble("custo"), 0.001);
		// markup sobre o custo: 20,00 / 1,60 = 1150%; preço sugerido com o markup de 25%: 2,00
		assertEquals(1150, arroz.getDouble("margemReal"), 0.001);
		assertEquals(2, arroz.getDouble("precoSugerido"), 0.001);
		JSONObject margem = cliente.json("/restrict/relatorios/buscarprodutoscompra", nota[0], nota[1], nota[2], nota[3], nota[4], nota[5], "markup", "true")
				.getJSONArray("produtos").getJSONObject(0);
		// margem sobre o preço: (20 - 1,60) / 20 = 92%; preço com margem de 25%: 1,60 / 0,75
		assertEquals(92, margem.getDouble("margemReal"), 0.001);
		assertEquals(2.1333, margem.getDouble("precoSugerido"), 0.001);
	}

	@Test
	void entradasEmEstoquePorFornecedorPorItemEPorAmbos() throws Exception {
		// The period and the selected store, shared by each stock-entry call below.
		String[] periodo = { "data1", "01/10/2019", "data2", "30/11/2019", "radioLojaSelecionado", "1" };
		JSONObject porFornecedor = cliente.json("/restrict/relatorios/entradaemestoque", periodo[0], periodo[1], periodo[2], periodo[3], periodo[4], periodo[5],
				"fornecedorDigitado", "FORNECEDOR LEGADO", "itemDigitado", "").getJSONObject("dados");
		// notas PNF da loja 1, inclusive a não finalizada (9305): 80 + 45,40 + 10 + 777
		assertEquals(912.4, porFornecedor.getJSONObject("fornecedor").getDouble("custoTotal"), 0.001);
		// The supplier's entries cover 2 distinct items.
		assertEquals(2, porFornecedor.getJSONObject("fornecedor").getInt("totalItensDistintos"));

		JSONObject porItem = cliente.json("/restrict/relatorios/entradaemestoque", periodo[0], periodo[1], periodo[2], periodo[3], periodo[4], periodo[5],
				"fornecedorDigitado", "", "itemDigitado", "ARROZ LEGADO").getJSONObject("dados");
		// Searched by item, rice has 440 units of entries, and its supplier list starts with the
		// supplier used above.
		assertEquals(440, porItem.getJSONObject("item").getDouble("totalEntradas"), 0.001);
		assertEquals("FORNECEDOR LEGADO", porItem.getJSONArray("fornecedores").getJSONObject(0).getString("nome"));

		JSONObject ambos = cliente.json("/restrict/relatorios/entradaemestoque", periodo[0], periodo[1], periodo[2], periodo[3], periodo[4], periodo[5],
				"fornecedorDigitado", "FORNECEDOR LEGADO", "itemDigitado", "CERVEJA LEGADO").getJSONObject("dados");
		// Both filters together leave one entry of beer, 24 units.
		assertEquals(1, ambos.getJSONArray("entradas").length());
		assertEquals(24, ambos.getJSONObject("item").getDouble("totalEntradas"), 0.001);

		JSONObject semFiltro = cliente.json("/restrict/relatorios/entradaemestoque", periodo[0], periodo[1], periodo[2], periodo[3], periodo[4], periodo[5],
				"fornecedorDigitado", "", "itemDigitado", "");
		// At least one of supplier or item is needed; with neither, sucesso is false.
		assertFalse(semFiltro.getBoolean("sucesso"));
		JSONObject desconhecido = cliente.json("/restrict/relatorios/entradaemestoque", periodo[0], periodo[1], periodo[2], periodo[3], periodo[4], periodo[5],
				"fornecedorDigitado", "NINGUEM", "itemDigitado", "");
		// An unknown supplier yields a mensagem that names it.
		assertEquals("Não foi possível localizar o fornecedor NINGUEM!", desconhecido.getString("mensagem"));
	}

	@Test
	void comprasEVendasDoPeriodoEImprime() throws Exception {
		// Shared request pairs. The last call passes only the first eight of them so it can send
		// soComprasAssociadas as true itself.
		String[] parametros = { "data1", "01/10/2019", "data2", "30/11/2019", "loja", "1", "itens", "[]", "soComprasAssociadas", "false" };
		JSONObject dados = cliente.json("/restrict/relatorios/scompasevendas", parametros[0], parametros[1], parametros[2], parametros[3], parametros[4],
				parametros[5], parametros[6], parametros[7], parametros[8], parametros[9], "fornecedor", "", "tipoItens", "TODOS_OS_ITENS").getJSONObject("dados");
		JSONArray itens = dados.getJSONArray("itens");
		assertEquals(3, itens.length());
		JSONObject arroz = itens.getJSONObject(0);
		assertEquals("ARROZ LEGADO", arroz.getString("descricao"));
		// entradas COMPRA da loja 1 (a bonificação não entra): 50 + 385 un; vendidas 6
		assertEquals(435, arroz.getJSONObject("compra").getDouble("qtdEntradaEstoque"), 0.001);
		// 435 units came in and 6 were sold, so 435 - 6 = 429.
		assertEquals(429, arroz.getDouble("diferencaQtd"), 0.001);

		// só o fornecedor 9102 (FEIJAO), só com ICMS (sem o FEIJAO FF)
		JSONObject outro = cliente.json("/restrict/relatorios/scompasevendas", parametros[0], parametros[1], parametros[2], parametros[3], parametros[4],
				parametros[5], parametros[6], parametros[7], parametros[8], parametros[9], "fornecedor", "OUTRO FORNECEDOR LEGADO", "tipoItens", "TODOS_OS_ITENS");
		// Filtering by the other supplier leaves 1 item.
		assertEquals(1, outro.getJSONObject("dados").getJSONArray("itens").length());
		JSONObject icms = cliente.json("/restrict/relatorios/scompasevendas", parametros[0], parametros[1], parametros[2], parametros[3], parametros[4],
				parametros[5], parametros[6], parametros[7], parametros[8], parametros[9], "fornecedor", "", "tipoItens", "COM_ICMS");
		// COM_ICMS drops the item without ICMS, leaving 2 of the 3.
		assertEquals(2, icms.getJSONObject("dados").getJSONArray("itens").length());
		JSONObject desconhecido = cliente.json("/restrict/relatorios/scompasevendas", parametros[0], parametros[1], parametros[2], parametros[3], parametros[4],
				parametros[5], parametros[6], parametros[7], parametros[8], parametros[9], "fornecedor", "NINGUEM", "tipoItens", "TODOS_OS_ITENS");
		// An unknown supplier yields status false.
		assertFalse(desconhecido.getBoolean("status"));

		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirComprasEVendas", "cabecalho", dados.getJSONObject("cabecalho").toString(),
				"itens", itens.toString()).body());
		// The printed rice line carries 857,00 / 435 ≈ 1,97 per unit, 6 sold for 120,00 at 20,00
		// each, 429 left and 857,00 - 120,00 = 737,00.
		assertTrue(pdf.contains("7896100000011 ARROZ LEGADO 435.00 857,00 1,97 6.00 120,00 20,00 429.00 737,00 15.00"), pdf);

		// só as compras associadas ao fornecedor: uma nota de ARROZ do OUTRO FORNECEDOR (9306) fica de fora
		DadosLegado.compra(9306, 1, 9102, "2019-11-10", "COMPRA", "NFE", "F", "102.00");
		DadosLegado.linha(9306, 1, DadosLegado.ARROZ, "2019-11-10", "1102", "UN", "20", "1", "20", "5,10", "102,00", "0", "0");
		JSONObject associadas = cliente.json("/restrict/relatorios/scompasevendas", parametros[0], parametros[1], parametros[2], parametros[3], parametros[4],
				parametros[5], parametros[6], parametros[7], "soComprasAssociadas", "true", "fornecedor", "FORNECEDOR LEGADO", "tipoItens", "TODOS_OS_ITENS");
		JSONObject compraArroz = associadas.getJSONObject("dados").getJSONArray("itens").getJSONObject(0).getJSONObject("compra");
		assertEquals(435, compraArroz.getDouble("qtdEntradaEstoque"), 0.001);
		assertEquals(857, compraArroz.getDouble("valorTotal"), 0.001);
	}

	@Test
	void sugestaoDeComprasPeloGiroEImprime() throws Exception {
		// Purchase suggestion for supplier 9101 at store 1 with a 100-day restock horizon.
		String dados = texto("relatoriosugestaodecompras", "estoque", "false", "fornecedor", "9101", "data1", "01/10/2019", "data2", "30/11/2019", "soTributados",
				"false", "nLoja", "1", "reposicao", "100", "idVendedor", "0");
		JSONObject retorno = new JSONObject(dados).getJSONObject("dados");
		assertEquals(2, retorno.getInt("totalItens"));
		JSONObject cerveja = retorno.getJSONArray("itens").getJSONObject(1);
		assertEquals("CERVEJA LEGADO", cerveja.getString("descricao"));
		// giro de 61 dias (8 vendidas); para 100 dias, 14 unidades = 2 caixas de 12
		assertEquals(2, cerveja.getJSONObject("ultimaEntrada").getJSONObject("sugestaoCompra").getDouble("sugestao"), 0.001);
		// The first item, rice, has its last bonus note at 10,00.
		assertEquals(10, retorno.getJSONArray("itens").getJSONObject(0).getJSONObject("ultimaBonificacao").getDouble("total"), 0.001);

		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirsugestaocompra", "dadoBruto", retorno.toString()).body());
		assertTrue(pdf.contains("LOJA 1 - LOJA LEGADO CENTRO"), pdf);
		assertTrue(pdf.contains("7896100000035 CERVEJA LEGADO 02/10/2019 CX/12 2 24 8,00"), pdf);
		// Rice is suggested as 1 pack of 5 units.
		assertTrue(pdf.contains("7896100000011 ARROZ LEGADO 20/10/2019 FD/5 1 5"), pdf);

		String invertido = texto("relatoriosugestaodecompras", "estoque", "false", "fornecedor", "9101", "data1", "30/11/2019", "data2", "01/10/2019",
				"soTributados", "false", "nLoja", "1", "reposicao", "0", "idVendedor", "0");
		// A start date after the end date is rejected with this message.
		assertEquals("Datas inválidas!", new JSONObject(invertido).getString("mensagem"));
		String semFornecedor = texto("relatoriosugestaodecompras", "estoque", "false", "fornecedor", "9999", "data1", "01/10/2019", "data2", "30/11/2019",
				"soTributados", "false", "nLoja", "1", "reposicao", "0", "idVendedor", "0");
		// A supplier code with no registry entry yields its own message.
		assertEquals("Fornecedor não cadastrado!", new JSONObject(semFornecedor).getString("mensagem"));
	}
}
