/*
 * Runs the payments statement for store 1 over March 2026 on the financial seed, once for
 * accounted and once for unaccounted plans, checking totals and the per-plan payment lines. It
 * also checks the plan filter and its refusal, and renders a returned report as Excel. @BeforeEach
 * reseeds the data before each test, so inserts made by one test do not reach the next.
 */
package br.com.cytarex.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelatorioDemonstrativoDePagamentosTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosFinanceiros.semeia();
	}

	/**
	 * contabilizado "1" or "2" matches the plan Tipo in the seed; planosGruposESubs is a JSON
	 * array of [group, sub] pairs, and "[]" leaves every plan in.
	 */
	private JSONObject chama(String contabilizado, String planos) throws Exception {
		return cliente.logica("RelatorioDemonstrativoDePagamentosLogic", "nLoja", "1", "dataInicial", "01/03/2026", "dataFinal", "31/03/2026",
				"contabilizado", contabilizado, "planosGruposESubs", planos);
	}

	/**
	 * The whole response is the assertion message, so a failed call shows the server's reply.
	 */
	private JSONObject relatorio(String contabilizado, String planos) throws Exception {
		JSONObject resposta = chama(contabilizado, planos);
		assertTrue(resposta.getBoolean("status"), resposta.toString());
		return resposta.getJSONObject("dados").getJSONObject("relatorio");
	}

	/** Pagamentos de um plano como "órgão fornecedor realizado". */
	private static List<String> pagamentos(JSONObject relatorio, String plano) {
		// An empty fornecedor leaves two spaces in the string, as in the MOV and TES entries.
		List<String> pagamentos = new ArrayList<>();
		JSONArray lista = relatorio.getJSONObject("pagamentosPorPlanoDeContas").getJSONObject(plano).getJSONArray("pagamentos");
		for (int i = 0; i < lista.length(); i++) {
			JSONObject p = lista.getJSONObject(i);
			pagamentos.add(p.getString("orgao") + " " + p.getString("fornecedor") + " " + p.getDouble("realizado"));
		}
		return pagamentos;
	}

	@Test
	void demonstrativoJuntaPagamentosEmDinheiroContaChequesTesourariaEBanco() throws Exception {
		// 2045 = conta 1's cash parcels 600 + 400, conta 2's debit 500, conta 3's third-party
		// cheque 300, conta 7's partial 100, the treasury 80 + 20 and the reconciled bank movement
		// 45.
		JSONObject contabilizados = relatorio("1", "[]");
		// loja 2, grupo 6 e movimento não conciliado (0) não somam
		assertEquals(2045, contabilizados.getDouble("totalGeral"), 0.001);
		// Conta 7 contributes only the 100 actually paid, not its 250 value.
		assertEquals(List.of("CAP IMOBILIARIA BETA 100.0", "CAP IMOBILIARIA BETA 500.0"), pagamentos(contabilizados, "1.1"));
		assertEquals(List.of("CAP DISTRIBUIDORA ALFA 300.0"), pagamentos(contabilizados, "2.1"));
		// The unreconciled movement still appears, with realizado 0.0, and the treasury cash and
		// cheques form one TES line of 100.
		assertEquals(List.of("MOV  45.0", "MOV  0.0", "TES  100.0"), pagamentos(contabilizados, "3.1"));
		// Conta 1's two parcels stay as separate lines instead of a single 1000.
		assertEquals(List.of("CAP DISTRIBUIDORA ALFA 600.0", "CAP DISTRIBUIDORA ALFA 400.0"), pagamentos(contabilizados, "4.1"));
		assertFalse(contabilizados.getJSONObject("pagamentosPorPlanoDeContas").has("6.1"));

		// o cheque próprio compensado paga a conta 8, de plano não contabilizado
		JSONObject naoContabilizados = relatorio("2", "[]");
		// 150 is conta 8 (plan 1.2, Tipo 2), paid through cheque 900 linked in contasapagarcheque.
		assertEquals(150, naoContabilizados.getDouble("totalGeral"), 0.001);
		JSONObject cheque = naoContabilizados.getJSONObject("pagamentosPorPlanoDeContas").getJSONObject("1.2").getJSONArray("pagamentos").getJSONObject(0);
		// The payment date is the compensation date of cheque 900, and the forecast is conta 8's
		// due date.
		assertEquals("22/03/2026", cheque.getString("dataPagamento"));
		assertEquals("21/03/2026", cheque.getString("dataPrevisao"));
	}

	@Test
	void planosSelecionadosRestringemOuRecusamODemonstrativo() throws Exception {
		// 600 = conta 2's 500 + conta 7's 100, both under plan 1.1.
		JSONObject aluguel = relatorio("1", "[[1,1]]");
		assertEquals(600, aluguel.getDouble("totalGeral"), 0.001);
		assertEquals("ALUGUEL", aluguel.getJSONArray("planosDeContaSelecionados").getString(0));
		// One unknown pair refuses the whole request even next to a valid one, so chama is used
		// because relatorio would fail on status.
		assertEquals("Não foi possível localizar todos os planos selecionados!", chama("1", "[[1,1],[9,9]]").getString("mensagem"));
	}

	@Test
	void excelDoDemonstrativo() throws Exception {
		// The Excel logic receives the report itself as a parameter, with nLoja added to it.
		JSONObject relatorio = relatorio("1", "[]").put("nLoja", 1);
		byte[] xlsx = cliente.get("/restrict/excel", "logic", "ExcelRelatorioDemonstrativoDePagamentos", "relatorio", relatorio.toString()).body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			// Cells are joined with " | ", so the row check below matches consecutive cells: due
			// date, payment date, origin, supplier, history, value.
			String texto = Planilhas.texto(wb.getSheetAt(0));
			assertTrue(texto.contains("DEMONSTRATIVO DE PAGAMENTOS - CONTABILIZADO"), texto);
			assertTrue(texto.contains("TOTAL GERAL: 2.045,00"), texto);
			assertTrue(texto.contains("DESPESAS ADMINISTRATIVAS / ALUGUEL"), texto);
			assertTrue(texto.contains("15/03/2026 | 14/03/2026 | CAP | IMOBILIARIA BETA | ALUGUEL MARCO | 500,00"), texto);
			// Among accounted plans only 4.1 sums to 1.000,00 (600 + 400).
			assertTrue(texto.contains("TOTAL: 1.000,00"), texto);
		}
	}
}
