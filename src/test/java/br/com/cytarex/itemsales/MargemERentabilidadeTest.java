/*
 * Checks the margin report for one day across stores and the per-item profitability report over
 * March 2021, as JSON and as PDF text. Each test logs in with the test client and then runs semeia
 * before calling the server logic, so every expected figure comes from that seeded data. Items are
 * found in the returned arrays by barcode with the local item helper.
 */
package br.com.cytarex.itemsales;

import static br.com.cytarex.itemsales.DadosItensVendas.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Margem dos itens vendidos num dia, por loja, e rentabilidade por item num período (JSON e PDF).
 */
public class MargemERentabilidadeTest {

	@Test
	void margemDoDiaPorLojaFiltraPelaMargemPedida() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		// 05/03: arroz a 10,00 com custo 6,00 na loja 1 e 5,00 na loja 2; feijão a 5,00 sem custo no
		// cupom, que vem da última entrada (4,50)
		JSONObject relatorio = relatorio(cliente.logica("RelatorioMargemItensLogic", "data", "05/03/2021", "tipoMargem", "MAIOR",
				"margem", "45", "markup", "false", "nLojas", "[1,2]"));
		JSONObject arroz = item(relatorio.getJSONArray("itens"), ARROZ).getJSONObject("margensRel");
		// Margin on cost for rice at store 1 is (10 - 6) / 6 = 66.667%, and at store 2 it is (10 -
		// 5) / 5 = 100%, so both pass the MAIOR filter of 45.
		assertEquals(66.667, arroz.getJSONObject("1").getDouble("margemRel"), 0.001);
		assertEquals(100.0, arroz.getJSONObject("2").getDouble("margemRel"), 0.001);
		// Only rice is left: beans at 5,00 over the last entry cost of 4,50 give (5 - 4,5) / 4,5 ≈
		// 11.1%, below 45. On failure the message prints the whole report.
		assertEquals(1, relatorio.getJSONArray("itens").length(), relatorio.toString());

		// markup é a margem sobre o preço: arroz 40% (loja 1) e 50% (loja 2), feijão 10%
		relatorio = relatorio(cliente.logica("RelatorioMargemItensLogic", "data", "05/03/2021", "tipoMargem", "MENOR",
				"margem", "45", "markup", "true", "nLojas", "[1,2]"));
		arroz = item(relatorio.getJSONArray("itens"), ARROZ).getJSONObject("margensRel");
		// With markup true the figure is taken over the price: (10 - 6) / 10 = 40%, which is under
		// 45 and so kept by MENOR. Store 2, at (10 - 5) / 10 = 50%, is dropped.
		assertEquals(40.0, arroz.getJSONObject("1").getDouble("margemRelMarkup"), 0.001);
		assertFalse(arroz.has("2"));
		JSONObject feijao = item(relatorio.getJSONArray("itens"), FEIJAO).getJSONObject("margensRel").getJSONObject("1");
		assertEquals(4.5, feijao.getDouble("custoRel"), 0.001);
		// Beans give (5 - 4,5) / 5 = 10%, so they are kept by MENOR 45.
		assertEquals(10.0, feijao.getDouble("margemRelMarkup"), 0.001);

		// Store 7 cannot be resolved, so the logic answers with an object holding mensagem. The
		// raw result is read here without relatorio.
		JSONObject erro = cliente.logica("RelatorioMargemItensLogic", "data", "05/03/2021", "tipoMargem", "MAIOR", "margem", "45",
				"markup", "false", "nLojas", "[1,7]");
		assertEquals("Não foi possível localizar todas as lojas!", erro.getString("mensagem"));
	}

	@Test
	void rentabilidadeSomaVendasCustosEMargensPorItem() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = relatorio(cliente.logica("RelatorioRentabilidadePorItemLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "codsBarras", "[]"));
		// o feijão sem custo no cupom custa 3 x 4,00 (custo da loja)
		assertEquals(85.0, relatorio.getDouble("valorTotalVendido"), 0.001);
		assertEquals(60.0, relatorio.getDouble("custoTotal"), 0.001);
		assertEquals(25.0, relatorio.getDouble("lucroTotal"), 0.001);
		assertEquals(59.0, relatorio.getDouble("custoTotalUltimoCusto"), 0.001);
		JSONObject arroz = item(relatorio.getJSONArray("itens"), ARROZ);
		assertEquals(3.0, arroz.getDouble("qtdTotalVendida"), 0.001);
		assertEquals(6.0, arroz.getDouble("custoMedio"), 0.001);
		assertEquals(10.0, arroz.getDouble("precoMedio"), 0.001);
		// With 3 units at an average price of 10 and an average cost of 6, margemDeLucro is (10 -
		// 6) / 10 = 40% and the markup is (10 - 6) / 6 = 66.667%.
		assertEquals(40.0, arroz.getDouble("margemDeLucro"), 0.001);
		assertEquals(66.667, arroz.getDouble("margemDeLucroMarkup"), 0.001);
		// A last-cost total of 15 over 3 units is 5,00 each, less than the 6,00 average cost on
		// the coupons.
		assertEquals(15.0, arroz.getDouble("custoTotalUltimoCusto"), 0.001);

		// itens pedidos: o vinagre (só venda cancelada) não aparece
		relatorio = relatorio(cliente.logica("RelatorioRentabilidadePorItemLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "codsBarras", "[\"" + FEIJAO + "\", \"" + VINAGRE + "\"]"));
		// Two barcodes are asked for, but only beans come back.
		assertEquals(1, relatorio.getJSONArray("itens").length());
		// Beans sell 15 at a cost of 12, so the margin is (15 - 12) / 15 = 20%. custoTotal now
		// covers beans alone.
		assertEquals(20.0, item(relatorio.getJSONArray("itens"), FEIJAO).getDouble("margemDeLucro"), 0.001);
		assertEquals(12.0, relatorio.getDouble("custoTotal"), 0.001);
	}

	@Test
	void pdfDaRentabilidade() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		// The PDF filters are a JSON object whose dates carry a time part and whose barcode list
		// is a JSON-encoded string.
		JSONObject filtros = new JSONObject().put("markup", true).put("nLoja", 1).put("dataInicial", "01/03/2021 00:00:00")
				.put("dataFinal", "31/03/2021 00:00:00").put("codsBarras", "[\"" + ARROZ + "\", \"" + REFRI + "\"]");
		String texto = pdf(cliente, "PdfRelatorioRentabilidadePorItem", filtros);
		assertTrue(texto.contains("RENTABILIDADE POR ITEM"), texto);
		// Rice and soda sum to 30 + 40 = 70 in sales and (30 - 18) + (40 - 30) = 22 in profit.
		// Beans stay out because they were not requested.
		assertTrue(texto.contains("VAL TOT: 70,00 LUCRO: 22,00"), texto);
		// The soda figures match 30 / 4, 32 / 4, 40 / 4 and 10,00 - 7,50 for its 4 units.
		assertTrue(texto.contains(REFRI + " - REFRI IS 7,50 8,00 10,00 2,50"), texto);
		assertFalse(texto.contains("FEIJAO"), texto);
	}

	/**
	 * Linear search by codigoBarra that returns the first match. A missing code throws
	 * AssertionError with the code and the array, so the test fails instead of getting null.
	 */
	private static JSONObject item(JSONArray itens, String codigo) {
		for (int i = 0; i < itens.length(); i++) {
			if (itens.getJSONObject(i).getString("codigoBarra").equals(codigo)) {
				return itens.getJSONObject(i);
			}
		}
		throw new AssertionError(codigo + " fora de " + itens);
	}
}
