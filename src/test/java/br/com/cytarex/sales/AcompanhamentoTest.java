/*
 * Checks three sales reports against the scenario that DadosVendas.cenario loads at the start of
 * each test: the day's till closing per ECF, the items sold together with a main item, and hourly
 * sales of chosen items. Each test calls the report logic through a freshly logged ClienteTeste
 * for store 1 and reads the relatorio object under dados. Amounts are compared as doubles with a
 * tolerance of 0.001.
 */
package br.com.cytarex.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AcompanhamentoTest {

	@Test
	void acompanhamentoDeVendasFechaOCaixaDoDiaComFundoESangria() throws Exception {
		DadosVendas.cenario();
		// a cash withdrawal of 20,00 on ECF 1 that day
		DadosVendas.pagamento(1, "2023-03-10", "12:00:00", 1, 0, 0, "DINHEIRO", "99", "20,00", "0", 0, "ANA");
		// Marks the row inserted at 12:00 as a withdrawal, so the report counts it as sangria.
		BancoTeste.executa("vendas", "UPDATE relatoriofecl1 SET statusSangria = 1 WHERE hora = '12:00:00'");
		JSONObject relatorio = ClienteTeste.logado().logica("RelatorioAcompanhamentoDeVendasLogic", "data", "10/03/2023", "nLoja", "1")
				.getJSONObject("dados").getJSONObject("relatorio");
		JSONArray ecfs = relatorio.getJSONArray("totaisEcfs");
		// All the day's sales fall on a single ECF.
		assertEquals(1, ecfs.length());
		JSONObject dinheiro = ecfs.getJSONObject(0).getJSONArray("totaisFinalizadoras").getJSONObject(0);
		assertEquals("DINHEIRO", dinheiro.getString("finalizadora"));
		assertEquals(50.0, dinheiro.getDouble("valor"), 0.001);
		assertEquals(100.0, dinheiro.getDouble("fundo"), 0.001);
		assertEquals(20.0, dinheiro.getDouble("sangria"), 0.001);
		// The balance is worked out as value plus float minus withdrawal: 50 + 100 - 20 = 130.
		assertEquals(130.0, dinheiro.getDouble("saldo"), 0.001);
		assertEquals(1, dinheiro.getInt("qtdTickets"));
	}

	@Test
	void acompanhantesMaisVendidosContaOsCuponsQueTemOItemPrincipal() throws Exception {
		DadosVendas.cenario();
		JSONObject relatorio = ClienteTeste.logado().logica("RelatorioAcompanhantesMaisVendidosLogic", "codigoBarra", DadosVendas.ARROZ, "nLoja", "1",
				"dataInicial", "01/03/2023", "dataFinal", "31/05/2023", "ranking", "1").getJSONObject("dados").getJSONObject("relatorio");
		JSONArray itens = relatorio.getJSONArray("itensMaisVendidos");
		// Ranking 1 asks for only the top item, and coffee is that item.
		assertEquals(1, itens.length());
		JSONObject cafe = itens.getJSONObject(0);
		assertEquals(DadosVendas.CAFE, cafe.getString("codigoBarra"));
		// sales A and B (March and April) hold rice and coffee; the cancelled feijão does not count
		assertEquals(2, cafe.getInt("totalCuponsAcompanhando"));
		// The coffee quantity is summed over those two receipts.
		assertEquals(3.0, cafe.getDouble("qtdTotalVendidaAcompanhando"), 0.001);
	}

	@Test
	void vendasPorHorarioSomamOItemEmCadaHoraComVenda() throws Exception {
		DadosVendas.cenario();
		JSONObject relatorio = ClienteTeste.logado().logica("RelatorioVendasPorHorariosLogic", "codsBarras", "[\"" + DadosVendas.ARROZ + "\"]", "nLoja", "1",
				"dataInicial", "01/03/2023", "dataFinal", "30/04/2023").getJSONObject("dados").getJSONObject("relatorio");
		JSONObject arroz = relatorio.getJSONArray("itens").getJSONObject(0);
		JSONArray horarios = arroz.getJSONArray("horariosItem");
		// hours with a sale in the period: 09 (A), 14 (B), 15 (C, only the cancelled feijão)
		assertEquals(3, horarios.length());
		// Hours are listed in time order, and the 09:00 slot holds 2 units of rice from sale A.
		assertEquals("09:00", horarios.getJSONObject(0).getString("horarioInicial"));
		assertEquals(2.0, horarios.getJSONObject(0).getDouble("qtdTotalVendida"), 0.001);
		assertEquals(1, horarios.getJSONObject(1).getInt("totalCupons"));
		// The 15:00 hour is listed even though no receipt in it has rice.
		assertEquals(0, horarios.getJSONObject(2).getInt("totalCupons"));
		// The total value of rice over the whole period.
		assertEquals(37.5, arroz.getDouble("totalVendido"), 0.001);
	}
}
