/*
 * Checks the analytic item-sales report through the RelatorioItensVendidosAnaliticoLogic logic on
 * the March 2021 seed that semeia writes. It covers paging, the period totals, filtering by
 * description, the unknown-item error and the spreadsheet export.
 */
package br.com.cytarex.itemsales;

import static br.com.cytarex.itemsales.DadosItensVendas.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.cytarex.ClienteTeste;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Relatório analítico de itens vendidos: linhas de cupom paginadas, totais, filtro por item e a planilha.
 */
public class ItensVendidosAnaliticoTest {

	@Test
	void listaAsLinhasDoPeriodoComTotaisPaginaEFiltroPorItem() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		// An empty item list means every item; start 0 and length 4 ask for the first page.
		JSONObject relatorio = relatorio(cliente.logica("RelatorioItensVendidosAnaliticoLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "itens", "[]", "start", "0", "length", "4"));
		// Six store-1 lines fall in March 2021 while the page holds 4, so the totals cover every
		// line. Gross is 20 + 10 + 15 + 5 + 40 + 3 = 93, cancelled is 5 + 3 = 8, and net is 85.
		assertEquals(6, relatorio.getInt("totalLinhas"));
		assertEquals(4, relatorio.getJSONArray("itens").length());
		assertEquals(93.0, relatorio.getDouble("totalVendidoBruto"), 0.001);
		assertEquals(8.0, relatorio.getDouble("totalCancelamentos"), 0.001);
		assertEquals(85.0, relatorio.getDouble("totalVendidoLiquido"), 0.001);
		assertEquals(5.0, relatorio.getJSONArray("itens").getJSONObject(0).getJSONObject("custoLoja").getDouble("custo"), 0.001);

		// um item, pela descrição: também soma a quantidade líquida (a linha cancelada fica fora)
		relatorio = relatorio(cliente.logica("RelatorioItensVendidosAnaliticoLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "itens", "[\"FEIJAO IS\"]", "start", "0", "length", "10"));
		// Both FEIJAO lines count, but the net quantity of 3 leaves out the cancelled unit.
		assertEquals(2, relatorio.getInt("totalLinhas"));
		assertEquals(3.0, relatorio.getDouble("qtdTotalVendidoLiquido"), 0.001);
		assertEquals(15.0, relatorio.getDouble("totalVendidoLiquido"), 0.001);

		JSONObject erro = cliente.logica("RelatorioItensVendidosAnaliticoLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "itens", "[\"7899999999999\"]", "start", "0", "length", "10");
		// An unknown barcode fails the whole request instead of returning an empty list.
		assertFalse(erro.getBoolean("status"));
		assertEquals("Item 7899999999999 não encontrado!", erro.getString("mensagem"));
	}

	@Test
	void planilhaTrazAsLinhasDaLojaETotais() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = relatorio(cliente.logica("RelatorioItensVendidosAnaliticoLogic", "nLoja", "2", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "itens", "[]", "start", "0", "length", "10"));
		// The export still finds the ARROZ line after the lines are removed, so it does not read
		// this array.
		relatorio.remove("itens");
		String planilha = excel(cliente, "ExcelRelatorioItensVendidosAnalitico", relatorio);
		assertTrue(planilha.contains("TOTAL LÍQUIDO: 50,00"), planilha);
		// The quantity is shown with a dot and the total with a comma.
		assertTrue(planilha.contains(ARROZ + " ARROZ IS 5.00 50,00"), planilha);
		assertFalse(planilha.contains("FEIJAO IS"), planilha);
	}
}
