/*
 * Tests the accounts-payable report logic and its Excel export over financial data reseeded before
 * each test. filtros builds the default filter set (March 2026, store 1, by due date, accounted
 * plans, both situations, no supplier, notes or plan filter) and applies name/value overrides.
 * relatorio sends those filters, fails the test unless status is true, and returns
 * dados.relatorio. nRegs reduces a report to its account numbers in report order, which most
 * assertions compare. Other tests add rows directly in the store schema to change discounts,
 * surcharges and payments.
 */
package br.com.cytarex.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelatorioContasAPagarTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosFinanceiros.semeia();
	}

	/** Filtros do relatório em pares nome, valor: março de 2026 na loja 1, com os padrões trocados pelos dados. */
	private static String[] filtros(String... trocas) {
		// A flat list of alternating names and values, so the value of a name is at indexOf(name)
		// + 1.
		List<String> filtros = new ArrayList<>(List.of("dataInicial", "01/03/2026", "dataFinal", "31/03/2026", "nLoja", "1", "opcaoData", "DATA_VENCIMENTO",
				"tipoPlanoDeContas", "CONTABILIZADOS", "situacaoConta", "AMBAS", "fornecedor", "", "termosObservacao", "", "planosGruposESubs", "[]"));
		// Overrides go in pairs. For ("situacaoConta", "PAGAS"), indexOf gives 10 and index 11 is
		// set to PAGAS. A name that isn't in the list gives -1 and overwrites index 0, the
		// "dataInicial" name itself. An odd count throws on trocas[i + 1].
		for (int i = 0; i < trocas.length; i += 2) {
			filtros.set(filtros.indexOf(trocas[i]) + 1, trocas[i + 1]);
		}
		return filtros.toArray(new String[0]);
	}

	private JSONObject relatorio(String... trocas) throws Exception {
		JSONObject resposta = cliente.logica("RelatorioContasAPagarLogic", filtros(trocas));
		// The whole response is the failure message, so a refused filter shows the server's
		// mensagem.
		assertTrue(resposta.getBoolean("status"), resposta.toString());
		return resposta.getJSONObject("dados").getJSONObject("relatorio");
	}

	/**
	 * Package-visible so other finance tests can reuse it; it keeps the report's order, so
	 * comparing lists checks both membership and order.
	 */
	static List<Integer> nRegs(JSONObject relatorio) {
		List<Integer> nRegs = new ArrayList<>();
		JSONArray contas = relatorio.getJSONArray("contas");
		for (int i = 0; i < contas.length(); i++) {
			nRegs.add(contas.getJSONObject(i).getInt("nReg"));
		}
		return nRegs;
	}

	/** Acréscimo de 6,00 na conta 1 e desconto de 10,00 na conta 2. */
	private static void acrescimoEDesconto() throws Exception {
		// Updates every row of the store schema: accounts other than 1 and 2 get zero surcharge
		// and discount, so the totals equal exactly 6 and 10.
		BancoTeste.executa("loja20045", "UPDATE contasapagar SET acrescimo = IF(nReg = 1, 6, 0), desconto = IF(nReg = 2, 10, 0)");
	}

	@Test
	void relatorioTrazAsContasContabilizadasQueVencemNoPeriodoComSuasBaixas() throws Exception {
		acrescimoEDesconto();
		JSONObject relatorio = relatorio();
		assertEquals(List.of(1, 2, 3, 7, 9), nRegs(relatorio));
		// Amount owed is expected minus paid: 2170 − 1900 = 270.
		assertEquals(2170, relatorio.getDouble("totalPrevisto"), 0.001);
		assertEquals(1900, relatorio.getDouble("totalRealizado"), 0.001);
		assertEquals(270, relatorio.getDouble("totalDevedor"), 0.001);
		// pagas: 2 dias depois, 1 dia antes e no vencimento
		assertEquals(1 / 3d, relatorio.getDouble("prazoMedioDeAtraso"), 0.001);
		// Only account 1 has a surcharge and only account 2 a discount, so these totals show the
		// two values are summed apart and not netted.
		assertEquals(6, relatorio.getDouble("totalAcrescimo"), 0.001);
		assertEquals(10, relatorio.getDouble("totalDesconto"), 0.001);

		JSONArray contas = relatorio.getJSONArray("contas");
		// Payment fields come flat on each account, suffixed by the payment table:
		// ContasAPagarBaixa for cash, ContasAPagarBaixaConta for bank debit,
		// ContasAPagarBaixaTerceiros for third parties. Dates use dd/MM/yyyy HH:mm:ss.
		JSONObject dinheiro = contas.getJSONObject(0);
		assertEquals(1000, dinheiro.getDouble("valorPagoContasAPagarBaixa"), 0.001);
		assertEquals("DISTRIBUIDORA ALFA", dinheiro.getJSONObject("fornecedor").getString("nome"));
		assertEquals("COMPRA DE MERCADORIAS", dinheiro.getString("tipoPagamento"));
		JSONObject banco = contas.getJSONObject(1);
		assertEquals("BANCO DO BRASIL", banco.getString("nomeBancoContasAPagarBaixaContaBanco"));
		assertEquals("14/03/2026 00:00:00", banco.getString("dataCompensadoContasAPagarBaixaConta"));
		assertEquals("20/03/2026 00:00:00", contas.getJSONObject(2).getString("dataPagamentoContasAPagarBaixaTerceiros"));
		assertTrue(contas.getJSONObject(2).getBoolean("paga"));
		// Index 3 is account 7, which has a partial payment: "paga" is false here although the
		// PAGAS filter does include it.
		assertFalse(contas.getJSONObject(3).getBoolean("paga"));
		assertEquals(150, contas.getJSONObject(3).getDouble("totalDevedor"), 0.001);
	}

	@Test
	void baixasDeTabelasDiferentesSomamCadaPagamentoUmaVez() throws Exception {
		// a conta 7 tem uma baixa em dinheiro (100) e duas por débito em conta (50 e 40)
		BancoTeste.executa("loja20045", "INSERT INTO contasapagarbaixaconta (nReg, nBanco, nAgencia, nConta, Valor, dataCompensado, conciliado) "
				+ "VALUES (7, '104', '1', '2', 50, '2026-03-30', 1), (7, '104', '1', '2', 40, '2026-03-31', 1)");
		JSONObject relatorio = relatorio();
		// Account 7 is found by its position in nRegs, so the check holds even if other accounts
		// move.
		JSONObject conta7 = relatorio.getJSONArray("contas").getJSONObject(nRegs(relatorio).indexOf(7));
		// If the two payment tables were joined row by row, the single cash payment would repeat
		// once per bank row (100 × 2 = 200) and the bank rows once per cash row. 100 and 50 + 40 =
		// 90 show each table is summed on its own.
		assertEquals(100, conta7.getDouble("valorPagoContasAPagarBaixa"), 0.001);
		assertEquals(90, conta7.getDouble("valorPagoContasAPagarBaixaConta"), 0.001);
		assertEquals(1900, relatorio.getDouble("totalRealizado"), 0.001);
	}

	@Test
	void situacaoTipoEDataEscolhidaFiltramAsContas() throws Exception {
		// paga é a conta com alguma baixa, mesmo parcial (7); em aberto, a que não tem nenhuma
		assertEquals(List.of(1, 2, 3, 7), nRegs(relatorio("situacaoConta", "PAGAS")));
		// With no paid account in the result, the average delay comes out as 0.
		JSONObject emAberto = relatorio("situacaoConta", "EM_ABERTO");
		assertEquals(List.of(9), nRegs(emAberto));
		assertEquals(0, emAberto.getDouble("prazoMedioDeAtraso"), 0.001);
		// 8 comes before 4, so report order is not by account number.
		assertEquals(List.of(8, 4), nRegs(relatorio("tipoPlanoDeContas", "NAO_CONTABILIZADOS")));
		// pela data de lançamento entram a 6 (vence em abril) e sai a 2 (lançada em fevereiro)
		assertEquals(List.of(1, 7, 9, 3, 6), nRegs(relatorio("opcaoData", "DATA_LANCAMENTO")));
	}

	@Test
	void fornecedorObservacaoEPlanosRestringemERecusasDoRelatorio() throws Exception {
		// Supplier filters by exact name; the plan filter is a JSON array of two-number arrays; an
		// unknown supplier and a start date after the end date are refused with a message instead
		// of a report.
		assertEquals(List.of(1, 3), nRegs(relatorio("fornecedor", "DISTRIBUIDORA ALFA")));
		assertEquals(List.of(2), nRegs(relatorio("termosObservacao", "aluguel")));
		assertEquals(List.of(2, 7), nRegs(relatorio("planosGruposESubs", "[[1,1]]")));
		assertEquals("Fornecedor não encontrado!", cliente.logica("RelatorioContasAPagarLogic", filtros("fornecedor", "NINGUEM")).getString("mensagem"));
		assertEquals("A data inicial não pode ser depois da data final!",
				cliente.logica("RelatorioContasAPagarLogic", filtros("dataInicial", "01/04/2026")).getString("mensagem"));
	}

	@Test
	void excelDoRelatorio() throws Exception {
		acrescimoEDesconto();
		// The Excel endpoint takes every filter as one JSON object in the "relatorio" parameter,
		// with nLoja as a number and the plan filter as a JSON string.
		JSONObject relatorio = new JSONObject().put("dataInicial", "01/03/2026").put("dataFinal", "31/03/2026").put("nLoja", 1).put("opcaoData", "DATA_VENCIMENTO")
				.put("tipoPlanoDeContas", "CONTABILIZADOS").put("situacaoConta", "AMBAS").put("fornecedor", "").put("termosObservacao", "").put("planosGruposESubs", "[]");
		byte[] xlsx = cliente.get("/restrict/excel", "logic", "ExcelRelatorioContasAPagar", "relatorio", relatorio.toString()).body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			// The sheet is flattened to text, with cells of a row joined by " | " as the row check
			// below shows.
			String texto = Planilhas.texto(wb.getSheetAt(0));
			assertTrue(texto.contains("CONTAS A PAGAR - VENCIMENTO ENTRE 01/03/2026 E 31/03/2026"), texto);
			assertTrue(texto.contains("TOTAL PREVISTO: 2.170,00"), texto);
			assertTrue(texto.contains("TOTAL ACRÉSCIMO: 6,00") && texto.contains("TOTAL DESCONTO: 10,00"), texto);
			// A partly paid row reads 250,00 expected, 100,00 paid and 150,00 owing, in Brazilian
			// number format.
			assertTrue(texto.contains("29/03/2026 | 250,00 | 100,00 | 150,00"), texto);
			assertTrue(texto.contains("BANCO DO BRASIL - Agência : 1234 - Conta : 5678-9"), texto);
			assertTrue(texto.contains("CHEQUE CLIENTE"), texto);
			assertFalse(texto.contains("ALUGUEL LOJA 2"), texto);
		}
	}
}
