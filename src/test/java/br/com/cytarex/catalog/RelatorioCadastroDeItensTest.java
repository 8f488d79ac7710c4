/*
 * Builds the item-registration report for sector 1 in store 1 and checks it three ways: as JSON,
 * as a PDF rendered from that JSON, and as a spreadsheet built from the same filters. PDFBox and
 * POI extract the text that the assertions search. The last test sends unknown logic names to the
 * file routes.
 */
package br.com.cytarex.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelatorioCadastroDeItensTest {

	/**
	 * Asks for the sale price, registration margin and PIS/COFINS columns. Last cost is not
	 * requested, and the report echoes this as mostraUltimoCusto false.
	 */
	private static final String INFORMACOES = "[\"PRECO_VENDA\",\"MARGEM_DE_CADASTRO\",\"PISCOFINS\"]";
	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosCatalogo.semeia();
	}

	private JSONObject relatorio() throws Exception {
		// An empty itens array together with setor 1 selects the whole sector: rice and beans, but
		// not cola.
		return cliente.logica("RelatorioCadastroDeItensLogic", "nLojas", "[1]", "itens", "[]", "setor", "1", "informacoes", INFORMACOES)
				.getJSONObject("dados").getJSONObject("relatorio");
	}

	@Test
	void relatorioTrazOsItensDoSetorComAsInformacoesPedidas() throws Exception {
		JSONObject relatorio = relatorio();
		assertEquals("Mercearia", relatorio.getString("setor"));
		// Wraps the report under dados so the shared barcode helper can read its itens array.
		assertEquals(List.of(DadosCatalogo.ARROZ, DadosCatalogo.FEIJAO), ItensTest.codigos(new JSONObject().put("dados", relatorio), "itens"));
		assertTrue(relatorio.getBoolean("mostraPrecoVenda"));
		assertTrue(!relatorio.getBoolean("mostraUltimoCusto"));
	}

	@Test
	void pdfDoRelatorio() throws Exception {
		// The PDF logic takes an already built report JSON as one parameter, so the JSON report is
		// fetched first.
		byte[] pdf = cliente.get("/restrict/pdf", "logic", "PdfRelatorioCadastroDeItens", "relatorio", relatorio().toString()).body();
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(documento);
			assertTrue(texto.contains("ARROZ TIPO 1 5KG"), texto);
			// Prices appear comma-formatted, as 22,90 for rice.
			assertTrue(texto.contains("22,90"), texto);
			// PIS/COFINS de saída 06 corresponde ao de entrada 73
			assertTrue(texto.contains("73"), texto);
		}
	}

	@Test
	void excelDoRelatorio() throws Exception {
		// Unlike the PDF route, the spreadsheet logic receives the raw filters instead of a built
		// report.
		byte[] xlsx = cliente.get("/restrict/excel", "logic", "ExcelRelatorioCadastroDeItens", "nLojas", "[1]", "itens", "[]", "setor", "1", "informacoes", INFORMACOES).body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			String texto = PlanilhaTeste.texto(wb.getSheetAt(0));
			assertTrue(texto.contains("FEIJAO CARIOCA 1KG"), texto);
			assertTrue(texto.contains("7,99"), texto);
			// Cola is in sector 2, so no REFRIGERANTE row may appear.
			assertTrue(!texto.contains("REFRIGERANTE"), texto);
		}
	}

	@Test
	void logicaDePdfOuExcelDesconhecidaRespondeErroEmJson() throws Exception {
		for (String caminho : new String[] { "/restrict/pdf", "/restrict/pdfnovo", "/restrict/excel" }) {
			// Each route answers an unknown logic with the generic failure message in JSON instead
			// of a file.
			assertEquals("Ocorreu uma falha no sistema!", cliente.json(caminho, "logic", "NaoExiste").getString("mensagem"));
		}
	}

	/** Texto de todas as células de uma planilha, uma linha por linha da planilha. */
	static class PlanilhaTeste {
		/**
		 * Each cell is followed by " | " and each row ends with a newline. A row holding BALANÇO
		 * and the number 1 reads "BALANÇO | 1.0 | ", because numeric cells print through
		 * Cell.toString as doubles.
		 */
		static String texto(Sheet planilha) {
			StringBuilder texto = new StringBuilder();
			planilha.forEach(linha -> {
				linha.forEach(celula -> texto.append(celula.toString()).append(" | "));
				texto.append('\n');
			});
			return texto.toString();
		}
	}
}
