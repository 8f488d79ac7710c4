/*
 * Checks the ICMS apportionment of store 1 against fiscal data reseeded before each test. The
 * synthetic report groups invoices by CFOP and adds the ECF summary maps; the analytic one adds
 * items and works out coupon tax by rate. A PDF and a spreadsheet are built from the synthetic
 * JSON. Both reports refuse periods that cross a month. confere compares the five value columns of
 * one line; the tax key is impostoCred on entries and impostoDeb on exits.
 */
package br.com.cytarex.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Apuração de ICMS sintética e analítica da loja 1 em agosto de 2017, seu PDF e sua planilha.
 */
class ApuracaoIcmsTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosFiscais.semeia();
	}

	private JSONObject sintetica() throws Exception {
		// The synthetic endpoint names the store "nLoja"; the analytic one uses "loja".
		return cliente.json("/restrict/relatorios/apuracaoicms", "data1", "01/08/2017", "data2", "31/08/2017", "nLoja", "1");
	}

	/** Confere valor contábil, base, imposto, isentos/não tributados e outros de uma linha. */
	static void confere(JSONObject linha, String imposto, double valorContabil, double baseCalc, double valorImposto, double iiOuNn, double outros) {
		// imposto selects the tax key of the line, and the line's own JSON is the failure message
		// for every column.
		assertEquals(valorContabil, linha.getDouble("valorContabil"), 0.001, linha.toString());
		assertEquals(baseCalc, linha.getDouble("baseCalc"), 0.001, linha.toString());
		assertEquals(valorImposto, linha.getDouble(imposto), 0.001, linha.toString());
		assertEquals(iiOuNn, linha.getDouble("IIouNN"), 0.001, linha.toString());
		assertEquals(outros, linha.getDouble("outros"), 0.001, linha.toString());
	}

	@Test
	void apuracaoSinteticaSomaAsNotasPorCfopEOsMapasResumo() throws Exception {
		JSONObject relatorio = sintetica();
		assertEquals("LOJA FISCAL CENTRO", relatorio.getJSONObject("loja").getString("nome"));

		// notas 801 e 802 (não o pedido 804, a nota 805 sem protocolo, a loja 2 nem julho)
		JSONArray entradas = relatorio.getJSONObject("entrada").getJSONArray("entradas");
		assertEquals(3, entradas.length());
		assertEquals("1102", entradas.getJSONObject(0).getString("cfop"));
		confere(entradas.getJSONObject(0), "impostoCred", 1040, 1000, 180, 5, 0);
		confere(entradas.getJSONObject(1), "impostoCred", 80, 0, 0, 0, 72);
		confere(entradas.getJSONObject(2), "impostoCred", 200, 200, 14, 0, 0);
		// The first subtotal adds the first two lines: 1040 + 80 = 1120 value, 1000 base, 180 tax,
		// 5 exempt, 0 + 72 others. The totals add the third: 1320, 1200, 180 + 14 = 194.
		confere(relatorio.getJSONObject("entrada").getJSONArray("subTotais").getJSONObject(0), "impostoCred", 1120, 1000, 180, 5, 72);
		confere(relatorio.getJSONObject("entrada").getJSONObject("totais"), "impostoCred", 1320, 1200, 194, 5, 72);

		// a 5949 fica fora dos grupos e dos totais
		JSONObject saidas = relatorio.getJSONObject("saidaNotasFiscais");
		// 10.80 is 18% of 60 and 1.05 is 7% of 15; the totals are 60 + 15 = 75 and 10.80 + 1.05 =
		// 11.85.
		confere(saidas.getJSONArray("saidasAgrupadas").getJSONObject(0), "impostoDeb", 60, 60, 10.80, 0, 0);
		confere(saidas.getJSONArray("saidasAgrupadas").getJSONObject(1), "impostoDeb", 15, 15, 1.05, 0, 0);
		confere(saidas.getJSONObject("totais"), "impostoDeb", 75, 75, 11.85, 0, 0);

		// só o mapa conferido da loja 1
		JSONArray ecf = relatorio.getJSONObject("saidaEcf").getJSONArray("saidasAgrupadas");
		// Synthetic ECF lines: the 50 line goes entirely to others; in the second, 1200 value is
		// 1180 base plus 20 exempt.
		confere(ecf.getJSONObject(0), "impostoDeb", 50, 0, 0, 0, 50);
		confere(ecf.getJSONObject(1), "impostoDeb", 1200, 1180, 209.10, 20, 0);

		JSONObject resumo = relatorio.getJSONObject("resumoApuracaoImposto");
		// Debit from exits 11.85 + 209.10 = 220.95, credit 194, so 220.95 − 194 = 26.95 is payable
		// and the credit balance is 0.
		assertEquals(220.95, resumo.getJSONObject("debitoImposto").getJSONObject("porSaidas").getDouble("total"), 0.001);
		assertEquals(194, resumo.getJSONObject("creditoImposto").getJSONObject("porEntradas").getDouble("total"), 0.001);
		assertEquals(26.95, resumo.getJSONObject("apuracaoSaldo").getJSONObject("impostoRecolher").getDouble("total"), 0.001);
		assertEquals(0, resumo.getJSONObject("apuracaoSaldo").getJSONObject("saldoCredorApuracao").getDouble("total"), 0.001);

		// julho só tem a nota 807 (crédito de 55,00): nada a recolher e 55,00 de saldo credor
		JSONObject julho = cliente.json("/restrict/relatorios/apuracaoicms", "data1", "01/07/2017", "data2", "31/07/2017", "nLoja", "1")
				.getJSONObject("resumoApuracaoImposto").getJSONObject("apuracaoSaldo");
		assertEquals(0, julho.getJSONObject("impostoRecolher").getDouble("total"), 0.001);
		assertEquals(55, julho.getJSONObject("saldoCredorApuracao").getDouble("total"), 0.001);
	}

	@Test
	void apuracaoAnaliticaDetalhaItensECalculaOIcmsDosCupons() throws Exception {
		// The analytic report reads the store from "loja", not "nLoja".
		JSONObject relatorio = cliente.json("/restrict/relatorios/apuracaoicmsanalitico", "data1", "01/08/2017", "data2", "31/08/2017", "loja", "1");

		// a analítica não filtra o protocolo: a nota 805 entra na 1102
		JSONObject cfop1102 = relatorio.getJSONObject("entrada").getJSONArray("entradas").getJSONObject(0);
		// Against the synthetic 1040, the value rises by 100 while base, tax and exempt stay put,
		// so the extra invoice adds only to the accounting value.
		confere(cfop1102, "impostoCred", 1140, 1000, 180, 5, 0);
		JSONArray itens = cfop1102.getJSONArray("itens");
		assertEquals(DadosFiscais.ARROZ, itens.getJSONObject(0).getString("codigoBarra"));
		assertEquals(DadosFiscais.LEITE, itens.getJSONObject(1).getString("codigoBarra"));
		assertEquals(100, itens.getJSONObject(1).getDouble("valorContabil"), 0.001);

		// cupons: FF em 5405; 18T1800 a 18%, lAlq07 a 7% e II em isentos na 5102
		JSONArray ecf = relatorio.getJSONObject("saidaEcf").getJSONArray("saidasAgrupadas");
		// The same 50 that the synthetic report put into others has no column here besides the
		// accounting value.
		confere(ecf.getJSONObject(0), "impostoDeb", 50, 0, 0, 0, 0);
		// Base 180 is 150 at 18% (27.00) plus 30 at 7% (2.10), so tax is 29.10; the exempt 20
		// completes 200. The item key reads impostoCred even on this exit line.
		confere(ecf.getJSONObject(1), "impostoDeb", 200, 180, 29.10, 20, 0);
		JSONObject arroz = ecf.getJSONObject(1).getJSONArray("itens").getJSONObject(0);
		assertEquals("ARROZ FISCAL", arroz.getString("descricao"));
		assertEquals(3, arroz.getDouble("qtd"), 0.001);
		assertEquals(27, arroz.getDouble("impostoCred"), 0.001);

		JSONObject resumo = relatorio.getJSONObject("resumoApuracaoImposto");
		// 11.85 from invoices plus 29.10 from coupons; against the 194 credit the remainder 194 −
		// 40.95 = 153.05 becomes the credit balance.
		assertEquals(40.95, resumo.getJSONObject("debitoImposto").getJSONObject("porSaidas").getDouble("total"), 0.001);
		// o crédito passa do débito: nada a recolher e o excesso fica como saldo credor
		JSONObject saldo = resumo.getJSONObject("apuracaoSaldo");
		assertEquals(0, saldo.getJSONObject("saldoDevedor").getDouble("total"), 0.001);
		assertEquals(0, saldo.getJSONObject("impostoRecolher").getDouble("total"), 0.001);
		assertEquals(153.05, saldo.getJSONObject("saldoCredorApuracao").getDouble("total"), 0.001);
	}

	@Test
	void apuracoesRecusamPeriodoQueAtravessaOMes() throws Exception {
		// Endpoint name and its store parameter. 25/07 to 05/08 crosses a month, and every
		// endpoint must answer with an empty body.
		String[][] chamadas = { { "apuracaoicms", "nLoja" }, { "apuracaoicmsanalitico", "loja" }, { "apuracaopiscofinssintetico", "nLoja" },
				{ "apuracaopiscofinsanalitico", "loja" } };
		for (String[] chamada : chamadas) {
			byte[] corpo = cliente.get("/restrict/relatorios/" + chamada[0], "data1", "25/07/2017", "data2", "05/08/2017", chamada[1], "1").body();
			assertEquals("", new String(corpo, StandardCharsets.UTF_8), chamada[0]);
		}
	}

	@Test
	void pdfDaApuracao() throws Exception {
		// The PDF endpoint gets the synthetic JSON untouched as dadoBruto plus a header; amounts
		// print in Brazilian format, such as 1.040,00.
		JSONObject cabecalho = new JSONObject().put("data1", "01/08/2017").put("data2", "31/08/2017").put("nLoja", "1").put("tipoRelatorio", "SINTÉTICO");
		byte[] pdf = cliente.get("/restrict/relatorios/imprimirapuracaoicms", "dadoBruto", sintetica().toString(), "dadosCabecalho", cabecalho.toString()).body();
		String texto = DadosFiscais.textoPdf(pdf);
		assertTrue(texto.contains("LOJA 1 - LOJA FISCAL CENTRO"), texto);
		assertTrue(texto.contains("APURAÇÃO DO ICMS (SINTÉTICO)"), texto);
		assertTrue(texto.contains("1.040,00"), texto);
		assertTrue(texto.contains("209,10"), texto);
		assertTrue(texto.contains("26,95"), texto);
	}

	@Test
	void planilhaDaApuracaoTrazOTitulo() throws Exception {
		// Here nLoja goes as a number; the sheet is named "Loja 1" and its first cell holds the
		// title with store and period.
		JSONObject cabecalho = new JSONObject().put("data1", "01/08/2017").put("data2", "31/08/2017").put("nLoja", 1);
		byte[] xlsx = cliente.get("/restrict/relatorios/planilhaapuracaoicms", "dadoBruto", sintetica().toString(), "dadosCabecalho", cabecalho.toString()).body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			assertEquals("Loja 1", wb.getSheetAt(0).getSheetName());
			String titulo = wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue();
			assertTrue(titulo.contains("LOJA 1"), titulo);
			assertTrue(titulo.contains("01/08/2017 ATÉ 31/08/2017"), titulo);
		}
	}
}
