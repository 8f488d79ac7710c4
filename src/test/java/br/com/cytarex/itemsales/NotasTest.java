/*
 * Exercises the notes report over March 2021 for COMPRA and DEVOLUCAO movements with NFE and DEV
 * notes. It also covers the three PDFs built from that report and the sales-by-NF-e report. The
 * notas helper appends the supplier, store list, type and Simples Nacional flag to the fixed
 * FILTROS pairs, so every notes call shares the same period, movements and note types. The PDF
 * test takes apart a report it has just generated to build each PDF payload, so those payloads
 * follow the report's JSON layout.
 */
package br.com.cytarex.itemsales;

import static br.com.cytarex.itemsales.DadosItensVendas.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Relatório de notas (por loja e fornecedor, ou de um fornecedor), os seus três PDFs e as vendas por
 * NF-e.
 */
public class NotasTest {

	/**
	 * These are flat name/value pairs in order. notas copies them first and then appends four more
	 * pairs.
	 */
	private static final String[] FILTROS = { "dataInicial", "01/03/2021", "dataFinal", "31/03/2021", "movimentacoes",
			"[\"COMPRA\",\"DEVOLUCAO\"]", "tiposNota", "[\"NFE\",\"DEV\"]" };

	@Test
	void notasDasLojasPorFornecedorComFiltros() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		// a venda NF-e (movimentação VENDA) fica fora
		JSONObject relatorio = relatorio(notas(cliente, "", "[1,2]", "TODAS", "false"));
		// Three notes total 249. The NF-e sale falls outside because VENDA is not among the
		// movements.
		assertEquals(3, relatorio.getInt("qtdNotas"));
		assertEquals(249.0, relatorio.getDouble("totalNotas"), 0.001);
		// This overall difference is the single note whose products sum 10,00 against a note total
		// of 12,00.
		assertEquals(-2.0, relatorio.getDouble("diferencaTotalProdutosTotalNota"), 0.001);
		JSONObject loja1 = relatorio.getJSONArray("lojas").getJSONObject(0);
		assertEquals(2, loja1.getJSONArray("fornecedores").length());

		// TOTAIS_DIFERENTES keeps only the note whose totals differ, so 1 note of 12,00 remains.
		relatorio = relatorio(notas(cliente, "", "[1,2]", "TOTAIS_DIFERENTES", "false"));
		assertEquals(1, relatorio.getInt("qtdNotas"));
		assertEquals(12.0, relatorio.getDouble("totalNotas"), 0.001);
		// The Simples-only flag removes that same 12,00 note: 249 - 12 = 237.
		relatorio = relatorio(notas(cliente, "", "[1,2]", "TODAS", "true"));
		assertEquals(237.0, relatorio.getDouble("totalNotas"), 0.001);

		// um fornecedor, pelo código
		relatorio = relatorio(notas(cliente, String.valueOf(FORNEC_UM), "[2,1]", "TODAS", "false"));
		assertEquals("DISTRIBUIDORA IS", relatorio.getJSONObject("fornecedor").getString("nome"));
		assertEquals(2, relatorio.getInt("qtdNotas"));
		assertEquals(60.0, relatorio.getJSONArray("lojas").getJSONObject(1).getDouble("totalNotas"), 0.001);
		// Asking for a supplier outside Simples Nacional with the flag on gives an error mensagem
		// instead of a report.
		assertEquals("Fornecedor 'ATACADO IS' não é Simples Nacional!", notas(cliente, "ATACADO IS", "[1]", "TODAS", "true").getString("mensagem"));
	}

	@Test
	void pdfsDeUmaNotaDasNotasDoFornecedorEDosTotais() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = relatorio(notas(cliente, "ATACADO IS", "[1]", "TODAS", "false"));
		JSONObject loja = relatorio.getJSONArray("lojas").getJSONObject(0);
		JSONArray compras = loja.getJSONArray("compras");
		// compras is removed before the store goes into the header, so each PDF payload adds back
		// only the note part it needs.
		loja.remove("compras");
		JSONObject cabecalho = new JSONObject().put("dataInicial", relatorio.get("dataInicial")).put("dataFinal", relatorio.get("dataFinal"))
				.put("movimentacoes", relatorio.get("movimentacoes")).put("tiposNota", relatorio.get("tiposNota")).put("tipo", "TODAS")
				.put("fornecedor", relatorio.get("fornecedor")).put("loja", loja);

		// Each payload is a fresh parse of the header text, so putting nota or compras on it
		// leaves the shared header untouched for the next PDF.
		String nota = pdf(cliente, "PdfRelatorioNotasFornecedorNotaLogic", new JSONObject(cabecalho.toString()).put("nota", compras.get(0)));
		assertTrue(nota.contains("NOTA N° 8802"), nota);
		assertTrue(nota.contains("FORNECEDOR: ATACADO IS"), nota);
		assertTrue(nota.contains("ARROZ IS"), nota);

		String notas = pdf(cliente, "PdfRelatorioNotasFornecedorNotasLogic", new JSONObject(cabecalho.toString()).put("compras", compras));
		assertTrue(notas.contains("8802"), notas);
		assertTrue(notas.contains("12,00"), notas);

		// The totals PDF gets the report without lojas, and with the store list as nLojas instead.
		relatorio.remove("lojas");
		relatorio.put("nLojas", new JSONArray("[1]"));
		String totais = pdf(cliente, "PdfRelatorioNotasTotaisLogic", relatorio);
		// The difference is products minus notes: 10,00 - 12,00 = -2,00.
		assertTrue(totais.contains("QTD NOTAS: 1 VAL TOT PRODS: 10,00 VAL TOT NOTAS: 12,00 DIF: -2,00"), totais);
		assertTrue(totais.contains("DEVOLUCAO 1 10,00 12,00 -2,00"), totais);
	}

	@Test
	void vendasPorNfeSomamAsNotasDeVendaDaLoja() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		semeia();
		JSONObject relatorio = relatorio(cliente.logica("RelatorioVendasNfeLogic", "nLoja", "1", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021"));
		// Store 1 has one NF-e sale: soda, 3 units, 36 in total. Store 2 has none, so its total is
		// 0.
		assertEquals(36.0, relatorio.getDouble("valorTotal"), 0.001);
		assertEquals(1, relatorio.getJSONArray("itens").length());
		JSONObject refri = relatorio.getJSONArray("itens").getJSONObject(0);
		assertEquals(REFRI, refri.getString("codigoBarra"));
		assertEquals(3.0, refri.getDouble("qtdEntradaEstoqueTotal"), 0.001);
		assertEquals(0.0, relatorio(cliente.logica("RelatorioVendasNfeLogic", "nLoja", "2", "dataInicial", "01/03/2021",
				"dataFinal", "31/03/2021")).getDouble("valorTotal"), 0.001);
	}

	private static JSONObject notas(ClienteTeste cliente, String fornecedor, String nLojas, String tipo, String apenasSimples) throws Exception {
		// The array has room for the FILTROS pairs plus the four appended name/value pairs (8
		// strings).
		String[] parametros = new String[FILTROS.length + 8];
		System.arraycopy(FILTROS, 0, parametros, 0, FILTROS.length);
		System.arraycopy(new String[] { "nomeOuCodFornec", fornecedor, "nLojas", nLojas, "tipo", tipo, "apenasSimplesNacional", apenasSimples },
				0, parametros, FILTROS.length, 8);
		return cliente.logica("RelatorioNotasLogic", parametros);
	}
}
