/*
 * Checks sales grouped by sector, subsector and section for March 2021, first as JSON and then as
 * the PDF and Excel exports in the GERAL, SUBSETOR and SESSAO types. Every test logs in and runs
 * semeia first. The exports take the filtros object and build the report again from it. porCodigo
 * walks the nested groups by their integer code keys.
 */
package br.com.cytarex.itemsales;

import static br.com.cytarex.itemsales.DadosItensVendas.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Vendas por setor, subsetor e seção: o relatório em JSON e as suas exportações em PDF e Excel, em
 * cada TIPO_EXPORTACAO.
 */
public class VendasPorSetorTest {

	@Test
	void agrupaAsVendasPorSetorSubsetorESecao() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = relatorio(cliente.logica("RelatorioVendasSetoresLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021"));
		assertEquals(85.0, relatorio.getDouble("valorTotal"), 0.001);
		assertEquals(60.0, relatorio.getDouble("custoTotal"), 0.001);
		assertEquals(59.0, relatorio.getDouble("custoTotalUltimoCusto"), 0.001);
		// The average profit percentage is (85 - 60) / 85 = 29.412%.
		assertEquals(29.412, relatorio.getDouble("percMedioLucro"), 0.001);
		JSONObject mercearia = porCodigo(relatorio.getJSONArray("grupos"), "codGrupo", MERCEARIA);
		assertEquals(45.0, mercearia.getDouble("valorTotal"), 0.001);
		// Grocery's share is 45 / 85 = 52.941% of the store total.
		assertEquals(52.941, mercearia.getDouble("percParticipacao"), 0.001);
		JSONObject graos = porCodigo(mercearia.getJSONArray("subGrupos"), "codSubGrupo", GRAOS);
		JSONObject leguminosas = porCodigo(graos.getJSONArray("gruposMarca"), "codMarca", LEGUMES);
		// Beans make up 15 of the 45 sold in grains, which is 33.333%.
		assertEquals(33.333, leguminosas.getDouble("percParticipacao"), 0.001);
		// o feijão sem custo no cupom custa 3 x 4,00 (último custo); a linha cancelada fica fora
		JSONObject feijao = leguminosas.getJSONArray("itens").getJSONObject(0);
		assertEquals(3.0, feijao.getDouble("qtdTotalVendida"), 0.001);
		assertEquals(12.0, feijao.getDouble("custoTotalNoCupom"), 0.001);
		// Beans sell 15 at a cost of 12, so the profit percentage is (15 - 12) / 15 = 20%.
		assertEquals(20.0, leguminosas.getDouble("percMedioLucro"), 0.001);

		// sem itens os totais continuam
		relatorio = relatorio(cliente.logica("RelatorioVendasSetoresLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "trazerItens", "false"));
		leguminosas = porCodigo(porCodigo(porCodigo(relatorio.getJSONArray("grupos"), "codGrupo", MERCEARIA).getJSONArray("subGrupos"),
				"codSubGrupo", GRAOS).getJSONArray("gruposMarca"), "codMarca", LEGUMES);
		// With trazerItens false the item arrays come back empty, while each group keeps its
		// totals.
		assertEquals(0, leguminosas.getJSONArray("itens").length());
		assertEquals(15.0, leguminosas.getDouble("valorTotal"), 0.001);
		// Store 2 is reported on its own and totals 50.
		assertEquals(50.0, relatorio(cliente.logica("RelatorioVendasSetoresLogic", "nLoja", "2", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021")).getDouble("valorTotal"), 0.001);
	}

	@Test
	void pdfEmCadaTipoDeExportacao() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		String geral = pdf(cliente, "PdfVendasPorSetor", filtros("GERAL"));
		assertTrue(geral.contains("VENDAS POR SETOR"), geral);
		// The grains line shows 45 sold, cost 30, last cost 27, a profit of (45 - 30) / 45 =
		// 33.33%, and 100% share within its sector.
		assertTrue(geral.contains("GRAOS IS 45,00 30,00 27,00 33,33% 100,00%"), geral);
		// a linha de total do setor, com o custo pelo último custo na sua coluna
		assertTrue(geral.contains("45,00 30,00 27,00 33,33% 52,94%"), geral);

		// SUBSETOR needs a nested subSetor object with both codGrupo and codSubGrupo.
		String subsetor = pdf(cliente, "PdfVendasPorSetor", filtros("SUBSETOR")
				.put("subSetor", new JSONObject().put("codGrupo", MERCEARIA).put("codSubGrupo", GRAOS)));
		assertTrue(subsetor.contains("SUBSETOR: GRAOS IS"), subsetor);
		assertTrue(subsetor.contains("SESSAO CEREAIS IS") && subsetor.contains("SESSAO LEGUMINOSAS IS"), subsetor);
		// Rice shows 3 units, 30 sold, cost 18, last cost 15 and (30 - 18) / 30 = 40%. Quantities
		// and percentages print with a dot, while money prints with a comma.
		assertTrue(subsetor.contains(ARROZ + " ARROZ IS 3.00 30,00 18,00 15,00 40.00%"), subsetor);
		assertFalse(subsetor.contains("REFRI"), subsetor);

		// SESSAO instead takes codSubGrupo and codMarca at the top level of the filters.
		String sessao = pdf(cliente, "PdfVendasPorSetor", filtros("SESSAO").put("codSubGrupo", GRAOS).put("codMarca", LEGUMES));
		assertTrue(sessao.contains(FEIJAO + " FEIJAO IS 3.00 15,00 12,00 12,00 20.00%"), sessao);
		assertFalse(sessao.contains("ARROZ"), sessao);
	}

	@Test
	void planilhaEmCadaTipoDeExportacao() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		String geral = excel(cliente, "ExcelVendasPorSetor", filtros("GERAL"));
		assertTrue(geral.contains("VALOR TOTAL: 85,00"), geral);
		// Soda shows 40 sold, cost 30, last cost 32, (40 - 30) / 40 = 25%, and the full share of
		// its sector.
		assertTrue(geral.contains("REFRIGERANTES IS 40,00 30,00 32,00 25,00% 100,00%"), geral);

		String subsetor = excel(cliente, "ExcelVendasPorSetor", filtros("SUBSETOR")
				.put("subSetor", new JSONObject().put("codGrupo", BEBIDAS).put("codSubGrupo", REFRIGERANTES)));
		assertTrue(subsetor.contains("SUBSETOR: REFRIGERANTES IS"), subsetor);
		assertTrue(subsetor.contains(REFRI + " REFRI IS 4.00 40,00 30,00 32,00 25.00%"), subsetor);
		assertFalse(subsetor.contains("ARROZ"), subsetor);

		String sessao = excel(cliente, "ExcelVendasPorSetor", filtros("SESSAO").put("codSubGrupo", GRAOS).put("codMarca", CEREAIS));
		// The Excel heading is checked with the accented SESSÃO.
		assertTrue(sessao.contains("SESSÃO: CEREAIS IS"), sessao);
		assertTrue(sessao.contains(ARROZ + " ARROZ IS 3.00 30,00 18,00 15,00 40.00%"), sessao);
		assertFalse(sessao.contains("FEIJAO"), sessao);
	}

	/** O relatório que as exportações recebem: a loja, o período e o tipo (elas o geram de novo). */
	private static JSONObject filtros(String tipo) {
		// The store is a nested object holding nLoja, and both dates carry a time part.
		return new JSONObject().put("loja", new JSONObject().put("nLoja", 1)).put("dataInicial", "01/03/2021 00:00:00")
				.put("dataFinal", "31/03/2021 00:00:00").put("tipo", tipo);
	}

	/**
	 * Linear search on an integer key that returns the first match. A missing code throws
	 * AssertionError with the key, the code and the list.
	 */
	private static JSONObject porCodigo(JSONArray lista, String chave, int codigo) {
		for (int i = 0; i < lista.length(); i++) {
			if (lista.getJSONObject(i).getInt(chave) == codigo) {
				return lista.getJSONObject(i);
			}
		}
		throw new AssertionError(chave + " " + codigo + " fora de " + lista);
	}
}
