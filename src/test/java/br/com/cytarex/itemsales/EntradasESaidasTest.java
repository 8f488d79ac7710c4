package br.com.cytarex.itemsales;

import static br.com.cytarex.itemsales.DadosItensVendas.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Entradas (notas de CFOP 1/2) e saídas (cupons e notas de CFOP 5/6) de estoque por item, com o
 * balanço e a marca de item novo; o relatório, o PDF e a planilha.
 */
public class EntradasESaidasTest {

	@Test
	void juntaEntradasESaidasDeCadaItemDaLoja() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		// o log de preço da loja 2 não marca o arroz como novo na loja 1
		BancoTeste.executa("central", "INSERT INTO logpreco2 (nLoja, Data, Hora, CodigoBarras, PrecoAnt, PrecoNovo) VALUES "
				+ "(2, '2021-03-02', '08:00:00', ?, '0', '5,50')", ARROZ);
		// Only arroz, feijão and refri move in store 1 in March. The vinagre's only sale is
		// cancelled and the sabão never moves.
		JSONObject relatorio = relatorio(cliente.logica("RelatorioEntradasESaidasLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "formatoBuscaItens", "TODOS"));
		assertEquals(3, relatorio.getJSONArray("itens").length());
		// arroz: entrada de 10 a 5,00; saídas dos cupons (2 + 1) e da devolução (2); balanço 7 + 1
		JSONObject arroz = item(relatorio.getJSONArray("itens"), ARROZ);
		assertEquals(10.0, arroz.getDouble("qtdEntradas"), 0.001);
		assertEquals(5.0, arroz.getDouble("qtdSaidas"), 0.001);
		// 40 = 20,00 + 10,00 from coupons plus 10,00 from return 8802.
		assertEquals(40.0, arroz.getDouble("valorTotalSaidas"), 0.001);
		assertEquals(8.0, arroz.getDouble("qtdBalanco"), 0.001);
		assertFalse(arroz.getBoolean("novo"));
		// refri: o log de preço com preço anterior zero o marca como novo; a venda NF-e é saída
		JSONObject refri = item(relatorio.getJSONArray("itens"), REFRI);
		assertTrue(refri.getBoolean("novo"));
		// 4 come from the coupon and 3 from note 8803; the April sale stays out.
		assertEquals(7.0, refri.getDouble("qtdSaidas"), 0.001);
		// feijão: a linha cancelada não é saída
		assertEquals(3.0, item(relatorio.getJSONArray("itens"), FEIJAO).getDouble("qtdSaidas"), 0.001);
		// 36 = 10 + 6 + 20 from note 8801; note 8804 belongs to store 2.
		assertEquals(36.0, relatorio.getDouble("qtdEntradas"), 0.001);

		relatorio = relatorio(cliente.logica("RelatorioEntradasESaidasLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "formatoBuscaItens", "ITEM", "codigoBarra", FEIJAO));
		assertEquals(1, relatorio.getJSONArray("itens").length());
		// 6 × 4,50 = 27.
		assertEquals(27.0, item(relatorio.getJSONArray("itens"), FEIJAO).getDouble("valorTotalEntradas"), 0.001);
		assertEquals(3.0, item(relatorio.getJSONArray("itens"), FEIJAO).getDouble("qtdBalanco"), 0.001);
		relatorio = relatorio(cliente.logica("RelatorioEntradasESaidasLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "formatoBuscaItens", "ITEM", "codigoBarra", ARROZ));
		assertFalse(item(relatorio.getJSONArray("itens"), ARROZ).getBoolean("novo"));

		// One unknown code fails the whole request.
		JSONObject erro = cliente.logica("RelatorioEntradasESaidasLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "formatoBuscaItens", "VARIOS_ITENS", "codigosBarras", "[\"" + ARROZ + "\", \"7899999999999\"]");
		assertEquals("Itens inválidos!", erro.getString("mensagem"));
	}

	@Test
	void pdfEPlanilhaDosItensEscolhidos() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = relatorio(cliente.logica("RelatorioEntradasESaidasLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021", "formatoBuscaItens", "VARIOS_ITENS", "codigosBarras", "[\"" + ARROZ + "\", \"" + REFRI + "\"]"));
		// The item list is dropped before the request, so the PDF and the sheet must rebuild the
		// items from the filters.
		relatorio.remove("itens");
		String pdf = pdf(cliente, "PdfRelatorioEntradasESaidas", relatorio);
		// The columns are balance, entries and exits. Refri has no balance row, hence 0.00.
		assertTrue(pdf.contains(ARROZ + " ARROZ IS 8.00 10.00 5.00"), pdf);
		assertTrue(pdf.contains(REFRI + " REFRI IS 0.00 20.00 7.00"), pdf);
		assertFalse(pdf.contains("FEIJAO"), pdf);
		String planilha = excel(cliente, "ExcelRelatorioEntradasESaidas", relatorio);
		assertTrue(planilha.contains(ARROZ + " ARROZ IS 8.00 10.00 5.00"), planilha);
		assertFalse(planilha.contains("FEIJAO"), planilha);
	}

	/**
	 * Finds an item by codigoBarra and fails with the whole array when it is absent.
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
