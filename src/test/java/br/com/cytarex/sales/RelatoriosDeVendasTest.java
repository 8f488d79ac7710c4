/*
 * Checks the sales report by store and month, the daily sales evolution report and its PDF, all
 * over the common scenario. The tests work through payment totals, comparison with an earlier
 * period, and a filter by barcode.
 */
package br.com.cytarex.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class RelatoriosDeVendasTest {

	/**
	 * Finds a finalizer entry by name and returns the value under the given key. It throws an
	 * AssertionError carrying the name when none matches, which fails the test.
	 */
	private static double totalDa(JSONArray finalizadoras, String nome, String chave) throws Exception {
		for (int i = 0; i < finalizadoras.length(); i++) {
			if (finalizadoras.getJSONObject(i).getString("nome").equals(nome)) {
				return finalizadoras.getJSONObject(i).getDouble(chave);
			}
		}
		throw new AssertionError(nome);
	}

	@Test
	void relatorioDeVendasSomaAsFinalizadorasPorLojaEMes() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		// Months are passed as MM/yyyy and the stores as a JSON array.
		JSONObject relatorio = cliente.logica("RelatorioDeVendasLogic", "dataInicial", "03/2023", "dataFinal", "04/2023", "nLojas", "[1,2]",
				"comparaComPeriodoAnterior", "false").getJSONObject("dados").getJSONObject("relatorio");
		// the change fund, the cancelled sale and May are left out
		assertEquals(127.5, relatorio.getDouble("totalVendas"), 0.001);
		JSONArray meses = relatorio.getJSONObject("vendasPorLoja").getJSONArray("1");
		assertEquals(2, meses.length());
		assertEquals(50.0, meses.getJSONObject(0).getDouble("totalVendas"), 0.001);
		assertEquals(42.5, meses.getJSONObject(1).getDouble("totalVendas"), 0.001);
		JSONArray finalizadoras = relatorio.getJSONArray("totaisFinalizadoras");
		// DINHEIRO 70 = 50 + 20. The voucher is stored as "VALE REFEICAO" but reported as "VALE",
		// so the name does not come from the card text.
		assertEquals(70.0, totalDa(finalizadoras, "DINHEIRO", "totalVendas"), 0.001);
		assertEquals(15.0, totalDa(finalizadoras, "VALE", "totalVendas"), 0.001);
		assertEquals(0.0, relatorio.getDouble("totalVendasPeriodoAnterior"), 0.001);

		JSONObject comparado = cliente.logica("RelatorioDeVendasLogic", "dataInicial", "03/2023", "dataFinal", "04/2023", "nLojas", "[1,2]",
				"comparaComPeriodoAnterior", "true").getJSONObject("dados").getJSONObject("relatorio");
		// The 30,00 credit sale of 15/03/2022 is the only one the earlier period picks up.
		assertEquals(30.0, comparado.getDouble("totalVendasPeriodoAnterior"), 0.001);
		assertEquals(30.0, totalDa(comparado.getJSONArray("totaisFinalizadoras"), "CREDITO", "totalVendasPeriodoAnterior"), 0.001);

		// A single store without a record fails the whole request.
		JSONObject lojaSemCadastro = cliente.logica("RelatorioDeVendasLogic", "dataInicial", "03/2023", "dataFinal", "04/2023", "nLojas", "[1,9]",
				"comparaComPeriodoAnterior", "false");
		assertEquals("Não foi possível encontrar o cadastro das lojas selecionadas!", lojaSemCadastro.getString("mensagem"));
	}

	@Test
	void evolucaoNasVendasAcompanhaCadaDiaComVendaDaLoja() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		// Only 10/03 and 05/04 have sales in store 1 within the period.
		JSONObject relatorio = cliente.logica("RelatorioEvolucaoNasVendasLogic", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "nLoja", "1",
				"mostraTotalVendidoNfe", "false").getJSONObject("dados").getJSONObject("relatorio");
		JSONArray datas = relatorio.getJSONArray("datas");
		assertEquals(2, datas.length());
		assertEquals(40.0, datas.getJSONObject(0).getDouble("totalVendasCupom"), 0.001);
		// the cancelled sale C of that day is left out
		assertEquals(1, datas.getJSONObject(1).getInt("totalClientesCupom"));
		// The accumulated total is 40 + 42.5 = 82.5. The change 6.25 is the percentage (42.5 − 40)
		// / 40 × 100.
		assertEquals(82.5, datas.getJSONObject(1).getDouble("totalVendasAcumuladasCupom"), 0.001);
		assertEquals(6.25, datas.getJSONObject(1).getDouble("variacaoVendasCupom"), 0.001);

		JSONObject doArroz = cliente.logica("RelatorioEvolucaoNasVendasLogic", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "nLoja", "1",
				"mostraTotalVendidoNfe", "false", "codigoBarra", DadosVendas.ARROZ).getJSONObject("dados").getJSONObject("relatorio");
		// For rice only: 25 + 12.5 = 37.5 and 2 + 1 = 3 units. The May sale is outside the period.
		assertEquals(37.5, doArroz.getDouble("totalVendidoCupomFiscal"), 0.001);
		assertEquals(3.0, doArroz.getDouble("qtdVendida"), 0.001);
	}

	@Test
	void pdfDeEvolucaoDasVendasMostraOsDiasDoPeriodo() throws Exception {
		DadosVendas.cenario();
		// The PDF logic takes the same filters as the JSON report, not a ready report.
		String texto = DadosVendas.textoPdf(ClienteTeste.logado().get("/restrict/pdf", "logic", "PdfRelatorioEvolucaoVendasLogic", "dataInicial", "01/03/2023",
				"dataFinal", "30/04/2023", "nLoja", "1", "mostraTotalVendidoNfe", "false", "codigoBarra", DadosVendas.ARROZ).body());
		assertTrue(texto.contains("ARROZ 5KG"), texto);
		assertTrue(texto.contains("10/03/2023"), texto);
		assertTrue(texto.contains("05/04/2023"), texto);
		assertTrue(texto.contains("37,50"), texto);
	}
}
