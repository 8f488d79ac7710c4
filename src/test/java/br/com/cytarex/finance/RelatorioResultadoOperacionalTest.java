/*
 * Runs the operating result for store 1 over March 2026 on the financial seed and compares the
 * running total of each result line, for accounted and unaccounted plans. It checks the refusal
 * for store 7 and the PDF rendered from a returned report.
 */
package br.com.cytarex.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelatorioResultadoOperacionalTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosFinanceiros.semeia();
	}

	/**
	 * periodo is month/year; tipoPlanoDeContas takes CONTABILIZADOS or NAO_CONTABILIZADOS.
	 */
	private JSONObject chama(String nLoja, String tipo) throws Exception {
		return cliente.logica("RelatorioResultadoOperacionalLogic", "nLoja", nLoja, "periodo", "03/2026", "tipoPlanoDeContas", tipo);
	}

	private JSONObject relatorio(String tipo) throws Exception {
		JSONObject resposta = chama("1", tipo);
		assertTrue(resposta.getBoolean("status"), resposta.toString());
		return resposta.getJSONObject("dados").getJSONObject("relatorio");
	}

	/** totalResultado de cada linha, na ordem do relatório. */
	private static List<Double> totais(JSONObject relatorio) {
		// The list keeps the response order, so running totals compare by position.
		List<Double> totais = new ArrayList<>();
		JSONArray resultados = relatorio.getJSONArray("resultados");
		for (int i = 0; i < resultados.length(); i++) {
			totais.add(resultados.getJSONObject(i).getDouble("totalResultado"));
		}
		return totais;
	}

	@Test
	void resultadoDescontaAsDespesasDoMesDaVendaConferida() throws Exception {
		// Conta 7 counts at its full 250 though only 100 was paid; conta 6 stays out because its
		// competence month comes from its April due date; the unconferred, store 2 and April maps
		// add nothing.
		JSONObject contabilizados = relatorio("CONTABILIZADOS");
		// receita 6.000 + 4.000 conferidos; - imposto 300, custo 1.000; - administrativas 500 + 250;
		// - financeiras 120
		assertEquals(List.of(10000.0, 8700.0, 7950.0, 7830.0, 7830.0), totais(contabilizados));
		JSONObject receita = contabilizados.getJSONArray("resultados").getJSONObject(0);
		// 1300 = the 300 tax plus the 1000 purchase deducted in the first line.
		assertEquals(1300, receita.getDouble("totalDespesa"), 0.001);
		JSONObject custo = receita.getJSONArray("despesas").getJSONObject(1);
		assertEquals("(-) Custo de Aquisição", custo.getString("descricao"));
		assertEquals("COMPRA DE MERCADORIAS", custo.getJSONArray("totaisPlanos").getJSONObject(0).getString("descricao"));
		JSONObject administrativas = contabilizados.getJSONArray("resultados").getJSONObject(1).getJSONArray("despesas").getJSONObject(0);
		assertEquals(750, administrativas.getDouble("total"), 0.001);
		// Conta 2 (500) and conta 7 (250) both sit under plan 1.1, making the 750.
		assertEquals(2, administrativas.getJSONArray("totaisPlanos").getJSONObject(0).getJSONArray("contas").length());

		// só as contas de energia e água (plano não contabilizado), 200 + 150
		assertEquals(List.of(10000.0, 10000.0, 9650.0, 9650.0, 9650.0), totais(relatorio("NAO_CONTABILIZADOS")));
		// the RN's own refusal passes through its catch (Exception), as written
		assertEquals("Ocorreu uma falha no sistema!", chama("7", "CONTABILIZADOS").getString("mensagem"));
	}

	@Test
	void pdfDoResultado() throws Exception {
		// The PDF is rendered from the accounted report passed as a parameter.
		byte[] pdf = cliente.get("/restrict/pdf", "logic", "PdfRelatorioResultadoOperacional", "relatorio", relatorio("CONTABILIZADOS").toString()).body();
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(documento);
			assertTrue(texto.contains("PERÍODO: 03/2026"), texto);
			assertTrue(texto.contains("LOJA 1 - LOJA 1"), texto);
			assertTrue(texto.contains("(=) Lucro Final"), texto);
			assertTrue(texto.contains("7.830,00"), texto);
			// 78.30% is 7830 / 10000 and uses a dot, while money values use a comma.
			assertTrue(texto.contains("78.30%"), texto);
		}
	}
}
