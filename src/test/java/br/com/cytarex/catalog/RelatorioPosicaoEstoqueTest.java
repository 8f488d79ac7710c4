/*
 * Checks the stock-position report for store 1: filtering by stock sign and by presence in the
 * last balance, cost totals, item and supplier filters, and the spreadsheet export. Expectations
 * follow the seed: rice has 10 units and is in the balance, beans has -2, cola has 0, and neither
 * beans nor cola is in the balance.
 */
package br.com.cytarex.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelatorioPosicaoEstoqueTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosCatalogo.semeia();
	}

	private JSONObject relatorio(String... parametros) throws Exception {
		String[] todos = new String[parametros.length + 2];
		todos[0] = "nLoja";
		todos[1] = "1";
		System.arraycopy(parametros, 0, todos, 2, parametros.length);
		return cliente.logica("RelatorioPosicaoEstoqueLogic", todos).getJSONObject("dados").getJSONObject("relatorio");
	}

	/**
	 * Same as ItensTest.codigos, but reads itens straight from the report, with no dados wrapper.
	 */
	private static List<String> codigos(JSONObject relatorio) {
		return StreamSupport.stream(relatorio.getJSONArray("itens").spliterator(), false).map(i -> ((JSONObject) i).getString("codigoBarra")).sorted().collect(Collectors.toList());
	}

	@Test
	void filtraPorPosicaoEParticipacaoNoBalanco() throws Exception {
		assertEquals(List.of(DadosCatalogo.ARROZ, DadosCatalogo.FEIJAO, DadosCatalogo.COLA), codigos(relatorio("tipoBalanco", "TODOS", "tipoPosicao", "TODOS")));
		assertEquals(List.of(DadosCatalogo.ARROZ), codigos(relatorio("tipoBalanco", "TODOS", "tipoPosicao", "ESTOQUE_POSITIVO")));
		assertEquals(List.of(DadosCatalogo.FEIJAO), codigos(relatorio("tipoBalanco", "TODOS", "tipoPosicao", "ESTOQUE_NEGATIVO")));
		assertEquals(List.of(DadosCatalogo.COLA), codigos(relatorio("tipoBalanco", "TODOS", "tipoPosicao", "ESTOQUE_ZERADO")));
		// PARTICIPOU keeps only items listed in the balance, which is rice alone. Combined with
		// negative stock, nothing is left.
		assertEquals(List.of(DadosCatalogo.ARROZ), codigos(relatorio("tipoBalanco", "PARTICIPOU", "tipoPosicao", "TODOS")));
		assertEquals(List.of(), codigos(relatorio("tipoBalanco", "PARTICIPOU", "tipoPosicao", "ESTOQUE_NEGATIVO")));
		// NAO_PARTICIPOU is the complement: beans and cola, narrowed to cola when zero stock is
		// also required.
		assertEquals(List.of(DadosCatalogo.FEIJAO, DadosCatalogo.COLA), codigos(relatorio("tipoBalanco", "NAO_PARTICIPOU", "tipoPosicao", "TODOS")));
		assertEquals(List.of(DadosCatalogo.COLA), codigos(relatorio("tipoBalanco", "NAO_PARTICIPOU", "tipoPosicao", "ESTOQUE_ZERADO")));
	}

	@Test
	void somaCustosDoEstoqueEUsaOsTotaisDoBalanco() throws Exception {
		JSONObject relatorio = relatorio("tipoBalanco", "TODOS", "tipoPosicao", "TODOS");
		// 10 x 15,50 - 2 x 5,20 + 0 x 4,10
		assertEquals(144.6, relatorio.getDouble("custoTotal"), 0.001);
		// This total comes from the stored balance row (186), not from current stock, which for
		// rice would give 10 x 15.50 = 155.
		assertEquals(186, relatorio.getDouble("custoTotalItensParticiparamBalanco"), 0.001);
		// The date stored as year-month-day is returned as day/month/year.
		assertEquals("30/11/2026", relatorio.getJSONObject("ultimoBalanco").getString("data"));
	}

	@Test
	void filtraPorItemEFornecedor() throws Exception {
		// The exact description finds beans alone even when no balance or position filter is sent.
		assertEquals(List.of(DadosCatalogo.FEIJAO), codigos(relatorio("codOuDescItem", "FEIJAO CARIOCA 1KG")));
		// Supplier 100 selects the items linked to it in fornecedoritens: rice and beans.
		assertEquals(List.of(DadosCatalogo.ARROZ, DadosCatalogo.FEIJAO), codigos(relatorio("tipoBalanco", "TODOS", "tipoPosicao", "TODOS", "codOuNomeFornecedor", "100")));
	}

	@Test
	void excelDaPosicaoDeEstoque() throws Exception {
		// This export takes its filters as one JSON object. Negative stock keeps only beans.
		byte[] xlsx = cliente.get("/restrict/excel", "logic", "ExcelRelatorioPosicaoEstoque", "relatorio", "{\"nLoja\":1,\"tipoBalanco\":\"TODOS\",\"tipoPosicao\":\"ESTOQUE_NEGATIVO\"}").body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			String texto = RelatorioCadastroDeItensTest.PlanilhaTeste.texto(wb.getSheetAt(0));
			assertTrue(texto.contains("FEIJAO CARIOCA 1KG"), texto);
			assertTrue(!texto.contains("ARROZ"), texto);
		}
		// a linha do balanço conta o arroz; a dos itens fora do balanço, o feijão e a cola
		xlsx = cliente.get("/restrict/excel", "logic", "ExcelRelatorioPosicaoEstoque", "relatorio", "{\"nLoja\":1,\"tipoBalanco\":\"TODOS\",\"tipoPosicao\":\"TODOS\"}").body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			String texto = RelatorioCadastroDeItensTest.PlanilhaTeste.texto(wb.getSheetAt(0));
			// Counts are numeric cells and therefore print as 1.0 and 2.0. The leading newline
			// anchors each label at the start of a row.
			assertTrue(texto.contains("\nBALANÇO | 1.0 | ") && texto.contains("\nITENS FORA DO BALANÇO | 2.0 | "), texto);
		}
	}
}
