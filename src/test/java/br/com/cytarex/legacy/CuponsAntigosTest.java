/*
 * Checks the older reports over coupon items, run against legacy data reseeded before each test.
 * texto calls a report servlet and reads its body as UTF-8, com joins the shared period with
 * further name/value pairs, and campo extracts one key from each object of an array as text. Most
 * tests take the JSON from a query and pass it unchanged to the matching PDF or spreadsheet
 * endpoint, then search the extracted text. The last test shows that a bad period yields an empty
 * body rather than an error.
 */
package br.com.cytarex.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Relatórios antigos sobre os itens de cupom (ln<loja>mes<MM>.zcupomitens) de outubro e novembro
 * de 2019, com os seus PDFs e planilhas: mais vendidos, vendas por hora, por setor, itens vendidos
 * (analítico), auditoria de cupons, acompanhantes e análise de itens.
 */
class CuponsAntigosTest {

	/**
	 * Shared period in name/value pairs; endpoints that read "data" instead of "data1" spell their
	 * parameters out inline.
	 */
	private static final String[] PERIODO = { "data1", "01/10/2019", "data2", "30/11/2019" };

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosLegado.semeia();
	}

	/**
	 * An empty string means the servlet wrote nothing, which is how refused periods show up.
	 */
	private String texto(String servlet, String... parametros) throws Exception {
		return new String(cliente.get("/restrict/relatorios/" + servlet, parametros).body(), StandardCharsets.UTF_8);
	}

	/**
	 * Copies inicio and then resto into one array; both hold name/value pairs, so the pairs stay
	 * aligned.
	 */
	private static String[] com(String[] inicio, String... resto) {
		String[] todos = new String[inicio.length + resto.length];
		System.arraycopy(inicio, 0, todos, 0, inicio.length);
		System.arraycopy(resto, 0, todos, inicio.length, resto.length);
		return todos;
	}

	/**
	 * Values go through toString, so numbers compare as text: a codSetor of 82 becomes "82".
	 */
	private static List<String> campo(JSONArray itens, String chave) {
		List<String> valores = new ArrayList<>();
		for (int i = 0; i < itens.length(); i++) {
			valores.add(itens.getJSONObject(i).get(chave).toString());
		}
		return valores;
	}

	@Test
	void maisVendidosPorQuantidadeEmCadaLojaEImprime() throws Exception {
		// nLojas is a JSON array of store numbers and nItens caps each store's ranking, here at 2.
		String dados = texto("maisvendidos", com(PERIODO, "ordenacao", "quantidade", "nLojas", "[1,2]", "nItens", "2"));
		JSONObject loja1 = new JSONObject(dados).getJSONArray("lojas").getJSONObject(0);
		// o FEIJAO cancelado fica de fora: CERVEJA 8, ARROZ 6, FEIJAO 1
		assertEquals(List.of("CERVEJA LEGADO", "ARROZ LEGADO"), campo(loja1.getJSONArray("itens"), "descricao"));
		// os itens vendidos em vários cupons mantêm o seu setor
		assertEquals(List.of("82", "81"), campo(loja1.getJSONArray("itens"), "codSetor"));
		// The period total of 170 includes the 10 outside the top two; the share printed below is
		// 160 / 170 = 94,12%.
		assertEquals(170, loja1.getDouble("totalVendidoPeriodo"), 0.001);
		assertEquals(160, loja1.getDouble("totalVendidoItens"), 0.001);
		// Ranked by value with one item, ARROZ comes first, even though CERVEJA leads by quantity.
		JSONObject porValor = new JSONObject(texto("maisvendidos", com(PERIODO, "ordenacao", "valor", "nLojas", "[1]", "nItens", "1")));
		assertEquals(List.of("ARROZ LEGADO"), campo(porValor.getJSONArray("lojas").getJSONObject(0).getJSONArray("itens"), "descricao"));

		// The PDF is rendered from the JSON returned above, passed back as dadoBruto together with
		// the item count.
		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirmaisvendidos", com(PERIODO, "dadoBruto", dados, "qtdItens", "2")).body());
		assertTrue(pdf.contains("CERVEJA LEGADO 8,00 40,00"), pdf);
		assertTrue(pdf.contains("PART: 94,12% | TOT PERÍODO: 170,00 | TOT ITENS: 160,00"), pdf);
	}

	@Test
	void vendasPorHoraSeparamSetoresEImprime() throws Exception {
		String dados = texto("vendasporhora", "data", "01/10/2019", "data2", "30/11/2019", "loja", "1");
		JSONObject retorno = new JSONObject(dados);
		JSONArray horarios = retorno.getJSONArray("horarios");
		// Only hours with sales appear, keyed by their start hour in "de".
		assertEquals(List.of("9", "14"), campo(horarios, "de"));
		JSONObject nove = horarios.getJSONObject(0);
		// às 9h: COO 8100 (50,00) e COO 8200 (70,00)
		assertEquals(120, nove.getDouble("totalVendido"), 0.001);
		assertEquals(2, nove.getInt("totalCupons"));
		// Average ticket is total over coupons: 120 / 2 = 60.
		assertEquals(60, nove.getDouble("ticketMedio"), 0.001);
		JSONObject mercearia = nove.getJSONArray("setores").getJSONObject(0);
		assertEquals("MERCEARIA LEGADO", mercearia.getString("nomeSetor"));
		JSONObject arroz = mercearia.getJSONArray("subSetores").getJSONObject(0).getJSONArray("cupons").getJSONObject(0);
		assertEquals(5, arroz.getDouble("qtd"), 0.001);
		// custo da loja (8,00) vezes a quantidade somada
		assertEquals(40, arroz.getDouble("custoUltimoCusto"), 0.001);
		assertEquals(3, retorno.getInt("totalGeralCupons"));

		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirvendashorario", com(PERIODO, "nLoja", "1", "dadoBruto", dados)).body());
		assertTrue(pdf.contains("09:00 as 10:00"), pdf);
		assertTrue(pdf.contains("MERCEARIA LEGADO 110"), pdf);
		assertTrue(pdf.contains("GRAOS LEGADO 100,00"), pdf);
	}

	@Test
	void vendasPorSetorComCustoDaNotaOuDoCadastroComPdfEPlanilha() throws Exception {
		JSONObject retorno = new JSONObject(texto("vendassetores", "data", "01/10/2019", "data2", "30/11/2019", "loja", "1"));
		assertEquals(170, retorno.getDouble("totalGeral"), 0.001);
		// ARROZ 16 + 8 + 24; FEIJAO sem custo no cupom: último custo 4,00 x 1; CERVEJA 12 + 4
		assertEquals(68, retorno.getDouble("custoTotal"), 0.001);
		JSONObject mercearia = retorno.getJSONArray("setores").getJSONObject(0);
		assertEquals("MERCEARIA LEGADO", mercearia.getString("nome"));
		assertEquals(130, mercearia.getDouble("total"), 0.001);
		JSONObject graos = mercearia.getJSONArray("subSetores").getJSONObject(0);
		assertEquals("GRAOS LEGADO", graos.getString("nome"));
		// Profit percent over cost: the group sold 120 at a cost of 48, so (120 − 48) / 48 = 150%.
		assertEquals(150, graos.getDouble("porcentagemLucro"), 0.001);

		String itens = graos.getJSONArray("itens").toString();
		// The same parameters feed the PDF and the spreadsheet; quantity prints as 6.00 in the PDF
		// and 6,000 in the sheet.
		String[] parametros = com(PERIODO, "itens", itens, "loja", "1", "setor", "MERCEARIA LEGADO", "subSetor", "GRAOS LEGADO");
		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirItensVendasSetor", parametros).body());
		assertTrue(pdf.contains("7896100000011 ARROZ LEGADO 6.00 120,00 48,00 150,00%"), pdf);
		String planilha = DadosLegado.textoPlanilha(cliente.get("/restrict/relatorios/excelItensVendasSetores", parametros).body());
		assertTrue(planilha.contains("7896100000011 | ARROZ LEGADO | 6,000 | 120,00 | 48,00 | 150,00%"), planilha);
	}

	@Test
	void itensVendidosAnaliticoCalculaOIcmsComPlanilha() throws Exception {
		JSONObject retorno = new JSONObject(texto("itensVendidosAnalitico", com(PERIODO, "loja", "1")));
		assertEquals(6, retorno.getJSONArray("cupons").length());
		assertEquals(170, retorno.getDouble("totalVendido"), 0.001);
		// 18% de 160,00 (ARROZ e CERVEJA); o FEIJAO FF não tem ICMS
		assertEquals(28.8, retorno.getDouble("totalIcms"), 0.001);
		JSONObject primeiro = retorno.getJSONArray("cupons").getJSONObject(0);
		assertEquals(7.2, primeiro.getDouble("valorIcms"), 0.001);
		assertEquals(8, primeiro.getDouble("custoUnitario"), 0.001);

		String planilha = DadosLegado.textoPlanilha(cliente.get("/restrict/relatorios/excelItensVendidosAnalitico", "relatorio",
				new JSONObject().put("data1", "01/10/2019").put("data2", "30/11/2019").put("loja", 1).toString()).body());
		assertTrue(planilha.contains("10/10/2019 | 09:15:00 | 7896100000011 | ARROZ LEGADO | 2,000 | 40,00 | 8,00 | 18.0 | 7,20"), planilha);
		assertTrue(planilha.contains("05/11/2019"), planilha);
	}

	@Test
	void auditoriaDeCuponsAgrupaPorEcfECoo() throws Exception {
		// With necf and coo at 0 and a date range, all October coupons of store 1 are returned
		// under their single ECF.
		JSONObject retorno = new JSONObject(texto("buscarcupons", "data", "01/10/2019", "data2", "31/10/2019", "loja", "1", "necf", "0", "coo", "0"));
		JSONArray ecfs = retorno.getJSONArray("dados");
		assertEquals(1, ecfs.length());
		JSONArray coos = ecfs.getJSONObject(0).getJSONArray("listaCoo");
		assertEquals(List.of("8100", "8101"), campo(coos, "nCoo"));
		JSONObject coo8101 = coos.getJSONObject(1);
		// o item cancelado entra no bruto e não no líquido
		assertEquals(149, coo8101.getDouble("totalBruto"), 0.001);
		assertEquals(50, coo8101.getDouble("totalLiquido"), 0.001);
		assertEquals("15/10/2019", coo8101.getString("data"));
		assertEquals(18, coo8101.getJSONArray("itens").getJSONObject(0).getDouble("alq"), 0.001);

		// por ECF e COO, sem datas
		JSONObject porCoo = new JSONObject(texto("buscarcupons", "data", "", "data2", "", "loja", "1", "necf", "1", "coo", "8100"));
		// Blank dates with a given ECF and COO select that single coupon.
		assertEquals(50, porCoo.getJSONArray("dados").getJSONObject(0).getDouble("totalLiquido"), 0.001);

		// quantidade e valor com separador de milhar ("1.200,000" e "1.250,00")
		DadosLegado.cupom(1, "2019-10-20", "11:00:00", 1, 8052, 8102, 1, DadosLegado.ARROZ, "1.200,000", "1.250,00", "18T1800", "N", 81, 811, 0);
		JSONObject milhar = new JSONObject(texto("buscarcupons", "data", "", "data2", "", "loja", "1", "necf", "1", "coo", "8102"));
		// "1.250,00" is read as 1250, so thousands dots are removed before the decimal comma is
		// converted.
		assertEquals(1250, milhar.getJSONArray("dados").getJSONObject(0).getDouble("totalLiquido"), 0.001);

		// sem o coo a consulta falha e responde com erro
		assertEquals(500, cliente.get("/restrict/relatorios/buscarcupons", "data", "", "data2", "", "loja", "1", "necf", "1").statusCode());
	}

	@Test
	void acompanhantesMaisVendidosDosCuponsDoItem() throws Exception {
		JSONArray acompanhantes = new JSONArray(texto("acompanhantesmaisvendidos", com(PERIODO, "codigoBarra", DadosLegado.ARROZ, "nLoja", "1")));
		// cupons com ARROZ: FEIJAO 10,00 + 99,00 (o cancelado também conta) e CERVEJA 30,00 + 10,00
		assertEquals(List.of("FEIJAO LEGADO", "CERVEJA LEGADO"), campo(acompanhantes, "descricao"));
		// FEIJAO at 109 ranks ahead of CERVEJA at 40, so companions are ordered by total value.
		assertEquals(109, acompanhantes.getJSONObject(0).getDouble("valorTotal"), 0.001);
		assertEquals(8, acompanhantes.getJSONObject(1).getDouble("qtd"), 0.001);
	}

	@Test
	void analiseDeItensSemVendaPorFaixaEPorCodigoComPdf() throws Exception {
		String[] loja = com(PERIODO, "loja", "1");
		// qtd1 and qtd2 both 0 select items with no sales in the period: SABAO appears and ARROZ
		// does not.
		String semVenda = texto("analisaritens", com(loja, "qtd1", "0", "qtd2", "0", "codsBarras", "[]"));
		List<String> codigos = campo(new JSONObject(semVenda).getJSONArray("itens"), "codigoBarra");
		assertTrue(codigos.contains(DadosLegado.SABAO), semVenda);
		assertFalse(codigos.contains(DadosLegado.ARROZ), semVenda);

		String faixa = texto("analisaritens", com(loja, "qtd1", "2", "qtd2", "7", "codsBarras", "[]"));
		JSONObject faixaJson = new JSONObject(faixa);
		// A quantity-range query answers with tipo 2, and each item brings its stock and sector.
		assertEquals(2, faixaJson.getInt("tipo"));
		// só o ARROZ (6) está entre 2 e 7; a CERVEJA vendeu 8 e o FEIJAO 1
		assertEquals(List.of("ARROZ LEGADO"), campo(faixaJson.getJSONArray("itens"), "descricao"));
		assertEquals(15, faixaJson.getJSONArray("itens").getJSONObject(0).getDouble("estoque"), 0.001);
		assertEquals(81, faixaJson.getJSONArray("itens").getJSONObject(0).getInt("codSetor"));

		JSONArray porCodigo = new JSONObject(texto("analisaritens", com(loja, "qtd1", "0", "qtd2", "0", "codsBarras",
				new JSONArray().put(DadosLegado.CERVEJA).put(DadosLegado.SABAO).toString()))).getJSONArray("itens");
		assertEquals(2, porCodigo.length());
		// The order of items queried by code isn't fixed, so CERVEJA is picked out by its barcode.
		double qtdCerveja = DadosLegado.CERVEJA.equals(porCodigo.getJSONObject(0).getString("codigoBarra")) ? porCodigo.getJSONObject(0).getDouble("qtd")
				: porCodigo.getJSONObject(1).getDouble("qtd");
		assertEquals(8, qtdCerveja, 0.001);

		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirAnaliseItem", com(loja, "qtd1", "2", "qtd2", "7", "jsonItens", faixa)).body());
		// The PDF takes the JSON from the earlier query as jsonItens and prints the store header
		// and the item lines.
		assertTrue(pdf.contains("Lj 1 - CONTRIBUINTE 1"), pdf);
		assertTrue(pdf.contains("7896100000011 ARROZ LEGADO 6 120"), pdf);
		pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirAnaliseItem", com(loja, "qtd1", "0", "qtd2", "0", "jsonItens", semVenda)).body());
		assertTrue(pdf.contains("7896100000042 SABAO LEGADO 3"), pdf);
	}

	@Test
	void periodoInvertidoOuIncompletoNaoGeraRelatorio() throws Exception {
		// Each servlet gives an empty body for a start date after the end date, and vendassetores
		// also for the day written as "1" instead of "01".
		String[] invertido = { "data1", "30/11/2019", "data2", "01/10/2019" };
		assertEquals("", texto("maisvendidos", com(invertido, "ordenacao", "valor", "nLojas", "[1]", "nItens", "5")));
		assertEquals("", texto("itensVendidosAnalitico", com(invertido, "loja", "1")));
		assertEquals("", texto("vendasporhora", "data", "30/11/2019", "data2", "01/10/2019", "loja", "1"));
		assertEquals("", texto("vendassetores", "data", "1/10/2019", "data2", "30/11/2019", "loja", "1"));
	}
}
