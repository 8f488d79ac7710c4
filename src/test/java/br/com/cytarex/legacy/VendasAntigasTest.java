/*
 * Checks the legacy sales reports built from the payment rows that DadosLegado.semeia writes:
 * monthly by payment type with a prior-year comparison, general by start and end day, one month
 * with the share of each type, and day-by-day evolution, plus their PDFs and the rejection of bad
 * periods. Before each test a new logged-in client is made and the data is reseeded. Report JSON
 * is passed unchanged as dadoBruto to the matching print endpoint. The helpers turn payment arrays
 * into sorted strings or maps so assertions do not depend on array order. The month list behind
 * the periods is also checked directly on ControlePeriodoRelatorioVendas.
 */
package br.com.cytarex.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Relatórios antigos sobre os pagamentos (vendas.relatoriofecl<loja>): vendas por forma de
 * pagamento e mês, vendas gerais por dia inicial e final, vendas de um mês e evolução diária, com os
 * PDFs, e as checagens de período que fazem.
 */
class VendasAntigasTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosLegado.semeia();
	}

	/**
	 * Raw text, because rejected periods come back as a message or an empty body, not JSON.
	 */
	private String texto(String servlet, String... parametros) throws Exception {
		return new String(cliente.get("/restrict/relatorios/" + servlet, parametros).body(), StandardCharsets.UTF_8);
	}

	/** "forma valor" de cada venda, em ordem alfabética. */
	private static List<String> formas(JSONArray vendas) {
		List<String> formas = new ArrayList<>();
		for (int i = 0; i < vendas.length(); i++) {
			// get rather than getDouble keeps the value as sent, so "50.00" and "0" are compared
			// as text.
			formas.add(vendas.getJSONObject(i).getString("forma") + " " + vendas.getJSONObject(i).get("valor"));
		}
		Collections.sort(formas);
		return formas;
	}

	/** O valor (na chave dada) de cada forma. */
	private static Map<String, Double> totais(JSONArray formas, String chave) {
		Map<String, Double> totais = new HashMap<>();
		for (int i = 0; i < formas.length(); i++) {
			// A repeated forma keeps the last value read.
			totais.put(formas.getJSONObject(i).getString("forma"), formas.getJSONObject(i).getDouble(chave));
		}
		return totais;
	}

	@Test
	void relatorioDeVendasPorMesComparaComOAnoPassadoEImprime() throws Exception {
		String dados = texto("relatoriovendas", "data1", "10/2019", "data2", "11/2019", "comparacao", "true", "nLojas", "[1,2]");
		JSONObject loja1 = new JSONArray(dados).getJSONObject(0);
		// 50 cash + 50 credit in October + 70 cash in November = 170.
		assertEquals(170, loja1.getDouble("totalArrecadado"), 0.001);
		JSONObject outubro = loja1.getJSONArray("periodo").getJSONObject(0);
		assertEquals("Outubro", outubro.getString("nomeMes"));
		// dinheiro só com tipo 98/99 (o fundo de troco e o tipo 77 ficam de fora); o débito cancelado dá 0
		assertEquals(List.of("CREDITO 50.00", "DEBITO 0", "DINHEIRO 50.00"), formas(outubro.getJSONArray("vendas")));
		// The 40,00 cash row of 20/10/2018.
		assertEquals(40, outubro.getJSONObject("periodoAnoPassado").getDouble("totalVendido"), 0.001);
		// (50 + 50 − 40) / 40 = 150%.
		assertEquals("150,0000", outubro.getString("crescimentoRelacaoAnoPassado"));
		// November's 70 against October's 100 is −30%.
		assertEquals("-30,0000", loja1.getJSONArray("periodo").getJSONObject(1).getString("crescimento"));
		assertEquals(Map.of("CREDITO", 50.0, "DINHEIRO", 120.0, "DEBITO", 0.0), totais(loja1.getJSONArray("totaisFormas"), "valor"));

		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirrelatoriovendas", "lojas", "[1,2]", "data1", "10/2019", "data2", "11/2019",
				"dadoBruto", dados).body());
		assertTrue(pdf.contains("Novembro/2019 TOTAL : 70,00"), pdf);
		// 170 from store 1 plus 22 from store 2.
		assertTrue(pdf.contains("TOTAL GERAL : 192,00"), pdf);
	}

	@Test
	void relatorioDeVendasGeraisCortaODiaInicialEFinalEImprime() throws Exception {
		// 12/10 to 04/11 leaves out the payments of 10/10 and 05/11.
		String dados = texto("relatoriovendasgeral", "data1", "12/10/2019", "data2", "04/11/2019", "nLojas", "[1,2]");
		JSONObject retorno = new JSONObject(dados);
		// de 12/10 a 04/11: só o crédito de 15/10 na loja 1; nada na loja 2
		assertEquals(50, retorno.getDouble("totalGeral"), 0.001);
		JSONObject loja1 = retorno.getJSONArray("lojas").getJSONObject(0);
		// The first period starts on the requested day, not on the first of the month.
		assertEquals("12", loja1.getJSONArray("periodo").getJSONObject(0).getString("diaInicio"));
		// o dinheiro do período só tem o tipo 77, que não conta
		assertEquals(Map.of("CREDITO", 50.0, "DINHEIRO", 0.0, "DEBITO", 0.0), totais(loja1.getJSONArray("formas"), "total"));
		assertEquals(0, retorno.getJSONArray("lojas").getJSONObject(1).getDouble("totalGeral"), 0.001);

		String todo = texto("relatoriovendasgeral", "data1", "05/10/2019", "data2", "10/11/2019", "nLojas", "[1,2]");
		// Every payment of both stores is inside 05/10 to 10/11: 170 + 22 = 192.
		assertEquals(192, new JSONObject(todo).getDouble("totalGeral"), 0.001);
		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirrelatoriovendasgerais", "data1", "05/10/2019", "data2", "10/11/2019", "lojas",
				"[1,2]", "dadoBruto", todo).body());
		// The October part ends on its last day: 50 + 50 = 100.
		assertTrue(pdf.contains("05/10/2019 até 31/10/2019 TOTAL : 100,00"), pdf);
		// Cash 50 + 70 + 22 = 142; 142 / 192 = 73,958…, printed as 73.96%.
		assertTrue(pdf.contains("DINHEIRO 142,00 73.96%"), pdf);
	}

	@Test
	void vendasDoMesDaoAParticipacaoDeCadaForma() throws Exception {
		JSONArray vendas = cliente.json("/restrict/relatorios/buscarvendasperiodo", "mes", "10", "ano", "2019", "id_loja", "1").getJSONArray("vendas");
		assertEquals(List.of("CREDITO 50.00", "DEBITO 0", "DINHEIRO 50.00"), formas(vendas));
		// Credit and cash are each 50 of the 100 of October, so the first entry has 50%.
		assertEquals(50, vendas.getJSONObject(0).getDouble("porcentagem"), 0.001);
		// Store 2 has only its 22,00 cash payment.
		assertEquals(22, new JSONObject(texto("buscarvendasperiodo", "mes", "10", "ano", "2019", "id_loja", "2")).getJSONArray("vendas").getJSONObject(0)
				.getDouble("valor"), 0.001);
	}

	@Test
	void evolucaoNasVendasAcumulaPorDiaEImprime() throws Exception {
		String dados = texto("evolucaonasvendas", "loja", "1", "data1", "01/10/2019", "data2", "30/11/2019");
		JSONObject retorno = new JSONObject(dados);
		assertEquals(170, retorno.getDouble("totalVendas"), 0.001);
		JSONArray datas = retorno.getJSONArray("datas");
		// Only days with payments appear: 10/10, 15/10 and 05/11.
		assertEquals(3, datas.length());
		JSONObject novembro = datas.getJSONObject(2);
		assertEquals("05/11/2019", novembro.getString("data"));
		// 70 against the previous day's 50: (70 − 50) / 50 = 40%.
		assertEquals(40, novembro.getDouble("variacao"), 0.001);
		assertEquals(170, novembro.getDouble("totalVendasAcumulado"), 0.001);

		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirevolucaonasvendas", "data1", "01/10/2019", "data2", "30/11/2019", "dadoBruto",
				dados).body());
		assertTrue(pdf.contains("05/11/2019 70,00 40,00% 170,00 1 70"), pdf);
	}

	@Test
	void periodosInvalidosNaoGeramRelatorio() throws Exception {
		// anos depois de 2020 e mês inicial depois do final são recusados com a mensagem
		assertTrue(texto("relatoriovendas", "data1", "10/2021", "data2", "11/2021", "comparacao", "false", "nLojas", "[1]").contains("maior que Data 2"));
		// A start month after the end month gets the same message.
		assertTrue(texto("relatoriovendas", "data1", "11/2019", "data2", "10/2019", "comparacao", "false", "nLojas", "[1]").contains("maior que Data 2"));
		assertTrue(texto("relatoriovendasgeral", "data1", "10/11/2019", "data2", "05/10/2019", "nLojas", "[1]").contains("maior que Data 2"));
		// The evolution report answers an inverted range with an empty body.
		assertEquals("", texto("evolucaonasvendas", "loja", "1", "data1", "30/11/2019", "data2", "01/10/2019"));
		// os meses do período atravessam o ano; um início depois do fim no mesmo ano não dá meses
		ControlePeriodoRelatorioVendas controle = new ControlePeriodoRelatorioVendas();
		// 11/2018 to 2/2019 runs through the year end; months come without zero padding.
		assertEquals(List.of("11/2018", "12/2018", "1/2019", "2/2019"),
				controle.geraListaDeDatasParaRelatorio(11, 2018, 2, 2019).stream().map(m -> m.getMes() + "/" + m.getAno()).collect(Collectors.toList()));
		assertEquals(0, controle.geraListaDeDatasParaRelatorio(5, 2019, 3, 2019).size());
	}
}
