/*
 * Checks the cancellation and discount reports against the common sales scenario. Each test
 * rebuilds the scenario, logs a client in and asks a JSON logic for a report under
 * "dados"/"relatorio". The PDF tests then send that same report back, as JSON text in the
 * "relatorio" parameter, and read the text of the PDF that comes back. Passing an empty string for
 * the ECF or the operator returns rows, so an empty value acts as no filter.
 */
package br.com.cytarex.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CancelamentosEDescontosTest {

	/**
	 * Always uses store 1 and March to April 2023, so only the type, ECF and operator change
	 * between calls. Returns the "relatorio" object nested under "dados".
	 */
	private static JSONObject cancelamentos(ClienteTeste cliente, String tipo, String ecf, String operador) throws Exception {
		return cliente.logica("RelatorioDeCancelamentosLogic", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "nLoja", "1", "tipo", tipo,
				"ecf", ecf, "operadorCaixa", operador).getJSONObject("dados").getJSONObject("relatorio");
	}

	@Test
	void relatorioDeCancelamentosSeparaItensCanceladosDeCuponsCancelados() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		// Item cancellations count only items marked "S" in a sale that was not cancelled as a
		// whole. Here that is sale A's feijão, which makes the total 8.0.
		JSONObject itens = cancelamentos(cliente, "CANCELAMENTOS_DE_ITENS", "", "");
		JSONArray lista = itens.getJSONArray("cancelamentos");
		// the cancelled feijão of sale A; the one of the cancelled sale C belongs to the coupons list
		assertEquals(1, lista.length());
		assertEquals("FEIJAO 1KG", lista.getJSONObject(0).getString("descricao"));
		assertEquals("ANA", lista.getJSONObject(0).getJSONObject("operador").getString("nome"));
		// The time is the item's own 09:15:10, not sale A's payment time of 09:16:00, so this row
		// comes from the coupon item record.
		assertEquals("10/03/2023 09:15:10", lista.getJSONObject(0).getString("data"));
		assertEquals(8.0, itens.getDouble("total"), 0.001);
		// Filtering by BRUNO leaves only sale C, COO 201, whose payment has indCancel 1. The
		// report echoes the operator filter back in "operador".
		JSONObject cupons = cancelamentos(cliente, "CANCELAMENTOS_DE_CUPONS", "", "BRUNO");
		assertEquals(1, cupons.getJSONArray("cancelamentos").length());
		assertEquals(201, cupons.getJSONArray("cancelamentos").getJSONObject(0).getInt("coo"));
		assertEquals("BRUNO", cupons.getString("operador"));
		// Sale C ran on ECF 2, so an ECF "1" filter empties the list of cancelled coupons.
		assertEquals(0, cancelamentos(cliente, "CANCELAMENTOS_DE_CUPONS", "1", "").getJSONArray("cancelamentos").length());
		// the operator filter keeps ANA's cancelled item out of BRUNO's list
		assertEquals(0, cancelamentos(cliente, "CANCELAMENTOS_DE_ITENS", "", "BRUNO").getJSONArray("cancelamentos").length());
	}

	@Test
	void pdfDeCancelamentosLeORelatorioQueOJsonDevolveu() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		JSONObject relatorio = cancelamentos(cliente, "CANCELAMENTOS_DE_CUPONS", "", "");
		// The PDF logic is given the finished report, so its text must match what the JSON held:
		// the type, the operator BRUNO, the 8,00 total and the period.
		String texto = DadosVendas.textoPdf(cliente.get("/restrict/pdf", "logic", "PdfRelatorioDeCancelamentos", "relatorio", relatorio.toString()).body());
		assertTrue(texto.contains("TIPO: CANCELAMENTOS DE CUPONS"), texto);
		assertTrue(texto.contains("BRUNO"), texto);
		assertTrue(texto.contains("TOTAL: 8,00"), texto);
		assertTrue(texto.contains("01/03/2023 ATÉ 30/04/2023"), texto);
	}

	@Test
	void relatorioDeDescontosSomaPorItemOuListaCadaVenda() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		// SINTETICO groups by barcode, and only coffee has discounts. Sale A's 1.5 has
		// descontoDentro true and counts as manual; sale B's 3.0 has false and counts as lot. The
		// quantity is 1 + 2 = 3, and totalDescontos is 1.5 + 3.0 = 4.5.
		JSONObject sintetico = cliente.logica("RelatorioDeDescontosLogic", "nLoja", "1", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "tipo", "SINTETICO")
				.getJSONObject("dados").getJSONObject("relatorio");
		JSONArray itens = sintetico.getJSONArray("itens");
		assertEquals(1, itens.length());
		JSONObject cafe = itens.getJSONObject(0);
		assertEquals(DadosVendas.CAFE, cafe.getString("codigoBarra"));
		assertEquals(1.5, cafe.getDouble("totalDescontoManual"), 0.001);
		assertEquals(3.0, cafe.getDouble("totalDescontoLote"), 0.001);
		assertEquals(3.0, cafe.getDouble("qtdVendida"), 0.001);
		assertEquals(4.5, sintetico.getDouble("totalDescontos"), 0.001);
		// Ending the period on 31/03 leaves only sale A, listed as its own row. The operator ANA
		// can only come from the payment record, because items carry no operator.
		JSONObject analitico = cliente.logica("RelatorioDeDescontosLogic", "nLoja", "1", "dataInicial", "01/03/2023", "dataFinal", "31/03/2023", "tipo", "ANALITICO")
				.getJSONObject("dados").getJSONObject("relatorio");
		assertEquals(1, analitico.getJSONArray("itens").length());
		assertEquals("ANA", analitico.getJSONArray("itens").getJSONObject(0).getString("operador"));
		assertEquals(100, analitico.getJSONArray("itens").getJSONObject(0).getInt("coo"));
	}

	@Test
	void pdfDeDescontosLeORelatorioQueOJsonDevolveu() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		JSONObject relatorio = cliente.logica("RelatorioDeDescontosLogic", "nLoja", "1", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "tipo", "ANALITICO")
				.getJSONObject("dados").getJSONObject("relatorio");
		// The discounts PDF needs the tipo repeated next to the report. The analytic report spans
		// both months, so BRUNO of sale B appears.
		String texto = DadosVendas.textoPdf(cliente.get("/restrict/pdf", "logic", "PdfRelatorioDeDescontos", "tipo", "ANALITICO", "relatorio", relatorio.toString()).body());
		assertTrue(texto.contains("CAFE 500G"), texto);
		assertTrue(texto.contains("BRUNO"), texto);
		JSONObject sintetico = cliente.logica("RelatorioDeDescontosLogic", "nLoja", "1", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "tipo", "SINTETICO")
				.getJSONObject("dados").getJSONObject("relatorio");
		texto = DadosVendas.textoPdf(cliente.get("/restrict/pdf", "logic", "PdfRelatorioDeDescontos", "tipo", "SINTETICO", "relatorio", sintetico.toString()).body());
		assertTrue(texto.contains("CAFE 500G"), texto);
		// 4,50 is the synthetic total 1.5 + 3.0, printed with a decimal comma.
		assertTrue(texto.contains("4,50"), texto);
	}
}
