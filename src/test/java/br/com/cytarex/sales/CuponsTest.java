/*
 * Checks the coupon report, which groups one store's sales by ECF within a period, and the two
 * coupon PDFs. The tests cover totals computed from both item and payment records, filters by ECF,
 * COO and store, the validation messages, and PDFs built either from a month's item base or from a
 * small JSON key. Every test rebuilds the common scenario first.
 */
package br.com.cytarex.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CuponsTest {

	@Test
	void relatorioDeCuponsAgrupaAsVendasDaLojaNoPeriodoPorEcf() throws Exception {
		DadosVendas.cenario();
		// Gross 98.5 = sale A 48 (25 + 8 + 15) + sale B 42.5 + sale C 8. Payments gross 100.5 = 50
		// + 42.5 + 8, and net 92.5 drops sale C's 8. The 10.0 of change is sale A's.
		JSONObject relatorio = ClienteTeste.logado().logica("RelatorioCuponsLogic", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "nLoja", "1")
				.getJSONObject("dados").getJSONObject("relatorio");
		// ECF 1 holds only sale A; ECF 2 holds sales B and C, ordered by COO.
		JSONArray ecfs = relatorio.getJSONArray("ecfs");
		// the change fund (cash, tipo1 76) is not a sale; May and the other store are left out
		assertEquals(2, ecfs.length());
		assertEquals(1, ecfs.getJSONObject(0).getJSONArray("vendas").length());
		JSONArray vendasEcf2 = ecfs.getJSONObject(1).getJSONArray("vendas");
		assertEquals(200, vendasEcf2.getJSONObject(0).getInt("coo"));
		assertEquals(201, vendasEcf2.getJSONObject(1).getInt("coo"));
		assertEquals(98.5, relatorio.getDouble("totalBruto"), 0.001);
		// the cancelled item of sale A and the whole cancelled sale C
		assertEquals(16.0, relatorio.getDouble("totalCancelado"), 0.001);
		// Net 82.5 is the gross 98.5 less the 16.0 cancelled.
		assertEquals(82.5, relatorio.getDouble("totalLiquido"), 0.001);
		assertEquals(100.5, relatorio.getDouble("totalPagamentosBruto"), 0.001);
		assertEquals(92.5, relatorio.getDouble("totalPagamentosLiquido"), 0.001);
		assertEquals(10.0, relatorio.getDouble("totalTrocos"), 0.001);
		JSONObject vendaA = ecfs.getJSONObject(0).getJSONArray("vendas").getJSONObject(0);
		assertEquals("ANA", vendaA.getString("operador"));
		// Sale A still lists all three items, including the cancelled feijão.
		assertEquals(3, vendaA.getJSONArray("itens").length());
	}

	@Test
	void filtrosDeEcfECooEscolhemAVendaDaLojaPedida() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		// without dates: store 2 has a sale with the numbers of store 1's sale A
		JSONObject relatorio = cliente.logica("RelatorioCuponsLogic", "necf", "1", "coo", "100", "nLoja", "2").getJSONObject("dados").getJSONObject("relatorio");
		JSONObject venda = relatorio.getJSONArray("ecfs").getJSONObject(0).getJSONArray("vendas").getJSONObject(0);
		assertEquals("ACUCAR 1KG", venda.getJSONArray("itens").getJSONObject(0).getString("descricao"));
		assertEquals(2, venda.getJSONArray("pagamentos").length());
		// a coo on its own, in the period, across every ECF of the store
		relatorio = cliente.logica("RelatorioCuponsLogic", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "nLoja", "1", "coo", "201")
				.getJSONObject("dados").getJSONObject("relatorio");
		// With sale C alone, the whole 8.0 is cancelled and nothing is left as net.
		assertEquals(8.0, relatorio.getDouble("totalCancelado"), 0.001);
		assertEquals(0.0, relatorio.getDouble("totalLiquido"), 0.001);
		// an ECF in a period that holds none of its sales
		relatorio = cliente.logica("RelatorioCuponsLogic", "dataInicial", "01/04/2023", "dataFinal", "30/04/2023", "nLoja", "1", "necf", "1")
				.getJSONObject("dados").getJSONObject("relatorio");
		// An ECF with no sale in the period yields no entry at all, rather than an ECF with an
		// empty sales list.
		assertEquals(0, relatorio.getJSONArray("ecfs").length());
	}

	@Test
	void relatorioDeCuponsRecusaFiltrosInvalidos() throws Exception {
		DadosVendas.cenario();
		ClienteTeste cliente = ClienteTeste.logado();
		// The store number alone is not enough of a filter, so the call fails with status false.
		JSONObject semFiltro = cliente.logica("RelatorioCuponsLogic", "nLoja", "1");
		assertFalse(semFiltro.getBoolean("status"));
		assertEquals("Dados inválidos!", semFiltro.getString("mensagem"));
		JSONObject invertido = cliente.logica("RelatorioCuponsLogic", "dataInicial", "30/04/2023", "dataFinal", "01/03/2023", "nLoja", "1");
		assertEquals("A data inicial não pode ser posterior a data final!", invertido.getString("mensagem"));
		JSONObject lojaDesconhecida = cliente.logica("RelatorioCuponsLogic", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "nLoja", "9");
		assertEquals("Loja inválida!", lojaDesconhecida.getString("mensagem"));
		JSONObject ecfZero = cliente.logica("RelatorioCuponsLogic", "dataInicial", "01/03/2023", "dataFinal", "30/04/2023", "nLoja", "1", "necf", "0");
		// ECF number 0 is refused.
		assertEquals("NECF inválida!", ecfZero.getString("mensagem"));
	}

	@Test
	void pdfDeAuditoriaListaOsItensDoCupomNaBaseDoMes() throws Exception {
		DadosVendas.cenario();
		// The date 10/03/2023 selects the March item base of store 1. Açúcar lives in store 2's
		// base under the same numbers, so its absence shows the store was honoured.
		byte[] pdf = ClienteTeste.logado().get("/restrict/pdf", "logic", "PdfCupomAuditoriaCupons", "data", "10/03/2023", "coo", "100", "necf", "1",
				"nLoja", "1", "ccf", "10").body();
		String texto = DadosVendas.textoPdf(pdf);
		assertTrue(texto.contains("COO - 100"), texto);
		assertTrue(texto.contains("FEIJAO 1KG"), texto);
		assertTrue(texto.contains("CAFE 500G"), texto);
		assertFalse(texto.contains("ACUCAR"), texto);
		// a coupon that does not exist answers the error message instead of the PDF
		byte[] erro = ClienteTeste.logado().get("/restrict/pdf", "logic", "PdfCupomAuditoriaCupons", "data", "10/03/2023", "coo", "999", "necf", "1",
				"nLoja", "1", "ccf", "10").body();
		assertTrue(new String(erro, StandardCharsets.UTF_8).contains("carregamento do pdf para o cupom"));
	}

	@Test
	void pdfDeItensDoCupomMostraOsTotaisDaVenda() throws Exception {
		DadosVendas.cenario();
		// The key is passed as JSON. The gross 48,00 = 25 + 8 + 15 still includes the cancelled
		// 8,00, and the payment names are printed in quotes.
		byte[] pdf = ClienteTeste.logado().get("/restrict/pdf", "logic", "PdfItensRelatorioCupons", "relatorio",
				"{\"nLoja\": 1, \"coo\": 100, \"necf\": 1, \"ccf\": 10}").body();
		String texto = DadosVendas.textoPdf(pdf);
		assertTrue(texto.contains("TOTAL BRUTO:  48,00"), texto);
		assertTrue(texto.contains("TOTAL CANCELAMENTOS:  8,00"), texto);
		assertTrue(texto.contains("PAGAMENTO(S):  \"DINHEIRO\""), texto);
		assertTrue(texto.contains("ARROZ 5KG"), texto);
	}
}
