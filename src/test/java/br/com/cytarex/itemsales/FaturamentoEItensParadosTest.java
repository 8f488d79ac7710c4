package br.com.cytarex.itemsales;

import static br.com.cytarex.itemsales.DadosItensVendas.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.cytarex.ClienteTeste;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Faturamento do mês (até a data, previsão e ano anterior) e itens parados (ativos sem venda).
 */
public class FaturamentoEItensParadosTest {

	@Test
	void faturamentoMensalSomaOMesAteADataComPrevisaoEAnoAnterior() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = relatorio(cliente.logica("RelatorioFaturamentoMensalLogic", "nLoja", "1", "dataRelatorio", "15/03/2021",
				"previsao", "true", "comparativo", "true"));
		// 1 a 15/03: arroz 20,00 + 10,00 e feijão 15,00 (o cancelado e o refri de 20/03 ficam fora)
		assertEquals(45.0, relatorio.getDouble("vendaLiquida"), 0.001);
		// 18 = 12 + 6 + 0, since the feijão line carries cost 0.
		assertEquals(18.0, relatorio.getDouble("custoTotal"), 0.001);
		// 3,00 por dia nos 16 dias que faltam
		assertEquals(93.0, relatorio.getDouble("previsaoVendaLiquidaMesAno"), 0.001);
		// The cost uses the same daily rate: 18 / 15 = 1,20 per day, and 18 + 16 × 1,20 = 37,20.
		assertEquals(37.2, relatorio.getDouble("previsaoCustoMesAno"), 0.001);
		// 1 a 15/03/2020: só a venda de 03/03 (a de 25/03 fica fora)
		assertEquals(9.0, relatorio.getDouble("vendaLiquidaMesAnoAnterior"), 0.001);
		assertEquals(5.0, relatorio.getDouble("custoTotalMesAnoAnterior"), 0.001);

		// MM/yyyy vale o mês inteiro; sem os parâmetros não há previsão nem comparação
		relatorio = relatorio(cliente.logica("RelatorioFaturamentoMensalLogic", "nLoja", "1", "dataRelatorio", "03/2021"));
		// 20 + 10 + 15 + 40 = 85. The 2020 rows in the same base stay out.
		assertEquals(85.0, relatorio.getDouble("vendaLiquida"), 0.001);
		assertEquals(0.0, relatorio.getDouble("previsaoVendaLiquidaMesAno"), 0.001);
		assertEquals(0.0, relatorio.getDouble("vendaLiquidaMesAnoAnterior"), 0.001);
		// Store 2 has only the 50,00 arroz sale.
		assertEquals(50.0, relatorio(cliente.logica("RelatorioFaturamentoMensalLogic", "nLoja", "2", "dataRelatorio", "03/2021"))
				.getDouble("vendaLiquida"), 0.001);
	}

	@Test
	void itensParadosSaoOsAtivosSemVendaValidaNoPeriodoDaLoja() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = cliente.logica("RelatorioItensParadosLogic", "nLoja", "1", "dataInicial", "01/03/2021", "dataFinal", "31/03/2021")
				.getJSONObject("dados");
		List<String> parados = codigos(relatorio.getJSONArray("itensParados"));
		// o vinagre só teve venda cancelada; o sabão está desativado
		assertTrue(parados.contains(VINAGRE));
		assertFalse(parados.contains(ARROZ) || parados.contains(FEIJAO) || parados.contains(REFRI) || parados.contains(SABAO), parados.toString());
		JSONObject vinagre = item(relatorio.getJSONArray("itensParados"), VINAGRE);
		// Stock 12 comes from estoquen1, and the value is 12 × 2,50.
		assertEquals(12.0, vinagre.getDouble("estoque"), 0.001);
		assertEquals(30.0, vinagre.getDouble("valorTotal"), 0.001);
		assertEquals("Loja 1", relatorio.getJSONObject("loja").getString("fantasia"));

		// em abril só o refri vendeu; o arroz parado vale 30 x 5,00
		relatorio = cliente.logica("RelatorioItensParadosLogic", "nLoja", "1", "dataInicial", "01/04/2021", "dataFinal", "30/04/2021")
				.getJSONObject("dados");
		parados = codigos(relatorio.getJSONArray("itensParados"));
		// Feijão counts as idle even without a stock row.
		assertTrue(parados.contains(ARROZ) && parados.contains(FEIJAO) && !parados.contains(REFRI), parados.toString());
		assertEquals(150.0, item(relatorio.getJSONArray("itensParados"), ARROZ).getDouble("valorTotal"), 0.001);
		// na loja 2 o arroz vendeu em março
		parados = codigos(cliente.logica("RelatorioItensParadosLogic", "nLoja", "2", "dataInicial", "01/03/2021", "dataFinal", "31/03/2021")
				.getJSONObject("dados").getJSONArray("itensParados"));
		assertTrue(parados.contains(FEIJAO) && !parados.contains(ARROZ), parados.toString());
	}

	/**
	 * These reports key the code as codigoDeBarras, not codigoBarra.
	 */
	private static List<String> codigos(JSONArray itens) {
		List<String> codigos = new ArrayList<>();
		for (int i = 0; i < itens.length(); i++) {
			codigos.add(itens.getJSONObject(i).getString("codigoDeBarras"));
		}
		return codigos;
	}

	private static JSONObject item(JSONArray itens, String codigo) {
		for (int i = 0; i < itens.length(); i++) {
			if (itens.getJSONObject(i).getString("codigoDeBarras").equals(codigo)) {
				return itens.getJSONObject(i);
			}
		}
		throw new AssertionError(codigo + " fora de " + itens);
	}
}
