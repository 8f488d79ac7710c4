/*
 * Checks the legacy accounts-payable report (by due or launch date), its five-year and date-type
 * checks, the legacy operating-result report with its PDF, and the Excel export of an accounts
 * report sent in by the caller. Before each test a new logged-in client is made and DadosLegado
 * reseeds the data, so every count and sum asserted here follows from that scenario. The
 * operating-result JSON is passed back unchanged as dadoBruto to the print endpoint, so the PDF is
 * checked against the same figures the JSON returned.
 */
package br.com.cytarex.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Contas a pagar antigas (loja20045.contasapagar) por vencimento ou lançamento, o limite de cinco
 * anos do período, e o resultado operacional antigo (mapas resumo e contas da competência) com o
 * seu PDF.
 */
class ContasAntigasTest {

	/**
	 * Logged-in HTTP client, replaced before every test.
	 */
	private ClienteTeste cliente;

	/**
	 * Both seeders delete their own rows before inserting, so each test starts from the same state
	 * whatever the previous test wrote.
	 */
	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosLegado.semeia();
		DadosLegado.semeiaFinanceiro();
	}

	/**
	 * Returns the raw body as UTF-8 text, not parsed JSON, because a rejected request is expected
	 * to come back empty, and an empty string cannot be parsed by JSONObject.
	 */
	private String contas(String data1, String data2, String tipoData) throws Exception {
		return new String(cliente.get("/restrict/relatorios/contas", "data1", data1, "data2", data2, "loja", "1", "tipodata", tipoData).body(),
				StandardCharsets.UTF_8);
	}

	@Test
	void contasPorVencimentoOuLancamentoComAFormaDePagamento() throws Exception {
		// dataV filters on DataVencto, so 9401 to 9404 (due 10/10, 20/10, 25/10 and 28/10) all
		// fall inside October.
		JSONObject vencimento = new JSONObject(contas("01/10/2019", "31/10/2019", "dataV"));
		JSONArray contas = vencimento.getJSONArray("contas");
		// as quatro da loja 1, pela data de vencimento (a 9405 é da loja 2)
		assertEquals(4, contas.length());
		// Index 1 is 9402 (due 20/10), paid through contasapagarbaixa, which the report labels
		// Tesouraria.
		assertEquals("Tesouraria", contas.getJSONObject(1).getString("banco"));
		// Index 2 is 9403 (due 25/10), paid through contasapagarbaixaconta, so the label joins the
		// bank name from banco 901 with the agency and the account.
		assertEquals("BANCO LEGADO - Agência : 1234 - Conta : 5678-9", contas.getJSONObject(2).getString("banco"));
		assertEquals("ALUGUEL LEGADO", contas.getJSONObject(2).getString("tipoPagamento"));
		// The label is compared exactly, including its doubled spaces.
		assertEquals(" Data de vencimento  entre 01/10/2019 e 31/10/2019", vencimento.getString("periodo"));
		// pela data de lançamento a 9403 (lançada em setembro) sai
		JSONArray lancamento = new JSONObject(contas("01/10/2019", "31/10/2019", "dataL")).getJSONArray("contas");
		// Left are 9401, 9402 and 9404, so index 2 is 9404, the 50,00 of interest.
		assertEquals(3, lancamento.length());
		assertEquals(50, lancamento.getJSONObject(2).getDouble("valor"), 0.001);
	}

	@Test
	void periodoDeContasAteCincoAnosETipoDeDataObrigatorio() throws Exception {
		// só os anos contam: de 2014 a 2019 passa, de 2013 a 2019 não
		assertEquals(4, new JSONObject(contas("01/01/2014", "31/12/2019", "dataV")).getJSONArray("contas").length());
		// 2013 to 2019 is six years by year number, although the dates are less than six years
		// apart; the rejection shows as an empty body.
		assertEquals("", contas("31/12/2013", "31/10/2019", "dataV"));
		// A tipodata other than dataV or dataL also gives an empty body.
		assertEquals("", contas("01/10/2019", "31/10/2019", "dataX"));
	}

	@Test
	void resultadoOperacionalDaCompetenciaEImprime() throws Exception {
		// Kept as text because it is sent back unchanged as dadoBruto to the print endpoint below.
		String dados = new String(cliente.get("/restrict/relatorios/resultadooperacional", "periodo", "10/2019", "loja", "1").body(), StandardCharsets.UTF_8);
		JSONObject resultado = new JSONObject(dados);
		// receita: mapas conferidos da loja 1 (1.000,00 + 500,00); custo de aquisição: plano 4/1
		assertEquals(1500, resultado.getDouble("receitaVendas"), 0.001);
		// 600 is 9401 (plan 4/1); 9405 belongs to store 2 and is left out.
		assertEquals(600, resultado.getDouble("custoAquisicao"), 0.001);
		// Imposto comes from 9402 (plan 51/1), administrative expenses from 9403 (51/2), financial
		// expenses from 9404 (51/3).
		assertEquals(100, resultado.getDouble("imposto"), 0.001);
		assertEquals(200, resultado.getDouble("despAdministrativas"), 0.001);
		assertEquals(50, resultado.getDouble("despFinanceiras"), 0.001);
		// 1500 - 600 - 100 = 800; - 200 = 600; - 50 = 550
		assertEquals(800, resultado.getDouble("margemContribuicao"), 0.001);
		assertEquals(600, resultado.getDouble("resultadoOperacional"), 0.001);
		assertEquals(550, resultado.getDouble("lucroFinal"), 0.001);
		// 600 / 1500 = 40%.
		assertEquals(40, resultado.getDouble("custoAquisicaoPerc"), 0.001);

		String pdf = DadosLegado.textoPdf(cliente.get("/restrict/relatorios/imprimirresultadooperacional", "periodo", "10/2019", "nLoja", "1", "dadoBruto", dados)
				.body());
		assertTrue(pdf.contains("RECEITA DE VENDAS ........................................ 1.500,00 100%"), pdf);
		// 550 / 1500 = 36.666…, which prints rounded as 36,67%.
		assertTrue(pdf.contains("(=) Lucro Final ........................................ 550,00 36,67%"), pdf);

		// sem mapas nem contas, os percentuais ficam em 0
		JSONObject vazio = cliente.json("/restrict/relatorios/resultadooperacional", "periodo", "09/2019", "loja", "1");
		assertEquals(0, vazio.getDouble("receitaVendas"), 0.001);
		assertEquals(0, vazio.getDouble("lucroFinalPerc"), 0.001);
	}

	@Test
	void excelContasListaAsContasDoRelatorioRecebido() throws Exception {
		// The report is built by hand and passed as a parameter, so this export renders what it is
		// given and reads no seeded accounts.
		JSONObject conta = new JSONObject().put("dataVencimento", "10/10/2019 00:00:00").put("dataLancamento", "01/10/2019 00:00:00")
				.put("valor", 150.5).put("historico", "ENERGIA OUTUBRO").put("nDoc", "123").put("bancoContasAPagarBaixa", "CAIXA").put("valorPagoContasAPagarBaixa", 150.5);
		// pagas por baixa em conta compensada e por cheque de terceiro: as datas vêm no mesmo formato
		JSONObject compensada = new JSONObject(conta.toString()).put("historico", "AGUA OUTUBRO").put("bancoContasAPagarBaixa", (Object) null)
				.put("nomeBancoContasAPagarBaixaContaBanco", "BANCO DO BRASIL").put("valorPagoContasAPagarBaixaConta", 150.5).put("dataCompensadoContasAPagarBaixaConta", "06/10/2019 00:00:00");
		// The third variant is paid only through the third-party fields.
		JSONObject terceiros = new JSONObject(conta.toString()).put("historico", "GAS OUTUBRO").put("bancoContasAPagarBaixa", (Object) null)
				.put("valorBaixaContasAPagarBaixaTerceiros", 150.5).put("dataPagamentoContasAPagarBaixaTerceiros", "06/10/2019 00:00:00");
		JSONObject relatorio = new JSONObject().put("opcaoData", "DATA_VENCIMENTO").put("contas", new JSONArray().put(conta).put(compensada).put(terceiros));
		byte[] xlsx = cliente.get("/restrict/relatorios/excelcontas", "relatorio", relatorio.toString()).body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			// The first account is read from row index 1 of the first sheet.
			Row linha = wb.getSheetAt(0).getRow(1);
			assertEquals("10/10/2019", linha.getCell(0).getStringCellValue());
			// The value 150.5 comes out as a currency string with a comma decimal.
			assertEquals("R$ 150,50", linha.getCell(1).getStringCellValue());
			assertEquals("ENERGIA OUTUBRO", linha.getCell(2).getStringCellValue());
			assertEquals("CAIXA", linha.getCell(4).getStringCellValue());
			// Column 6 holds the payment status; the next two rows show the other two payment
			// paths also count as PAGO.
			assertEquals("PAGO", linha.getCell(6).getStringCellValue());
			assertEquals("AGUA OUTUBRO PAGO", wb.getSheetAt(0).getRow(2).getCell(2).getStringCellValue() + " " + wb.getSheetAt(0).getRow(2).getCell(6).getStringCellValue());
			assertEquals("GAS OUTUBRO PAGO", wb.getSheetAt(0).getRow(3).getCell(2).getStringCellValue() + " " + wb.getSheetAt(0).getRow(3).getCell(6).getStringCellValue());
		}
	}
}
