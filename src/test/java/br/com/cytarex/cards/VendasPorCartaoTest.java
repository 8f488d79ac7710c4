/*
 * Exercises the card-sales report and its companion logics against payment rows seeded in
 * vendas.relatoriofecl1 and relatoriofecl2 and rates seeded in central. prepara builds one
 * fixture, described in its javadoc, and keeps the nReg of each payment a test refers to. The
 * relatorio helper calls the report logic with every filter and fails at once when status is
 * false. Tests check grouping and totals, and the rate and due date taken from the card's rate in
 * the sale's store. They also check audits that change a sale's card for the report only, marking
 * and cancelling payment, and the spreadsheet export, which rebuilds the report from a JSON of
 * filters.
 */
package br.com.cytarex.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Vendas pagas com cartão (VendasPorCartaoRN, AuditoriaPagamentoRN): auditoria da forma de
 * pagamento, marcação e cancelamento do pagamento, o relatório e a sua planilha.
 */
class VendasPorCartaoTest {

	private ClienteTeste cliente;
	/**
	 * nReg keys of the seeded payments. The cancelled VISA payment gets no field, as no test
	 * points at it.
	 */
	private int visa1, elo1, dinheiro1, master1, abril1, visa2;

	/**
	 * VISA crédito: 2,5% em 30 dias na loja 1 e 4% em 10 dias na loja 2; ELO débito: 1% em 1 dia na
	 * loja 1; MASTER sem cadastro. Loja 1, em 03/2024: VISA 100,00 (01/03), ELO 50,00 (02/03), dinheiro
	 * 20,00, VISA 40,00 cancelado e MASTER 60,00 (05/03); VISA 80,00 em 10/04. Loja 2: VISA 200,00
	 * (01/03).
	 */
	@BeforeEach
	void prepara() throws Exception {
		DadosCartoes.limpa();
		cliente = ClienteTeste.logado();
		int visa = DadosCartoes.cartao("VISA CREDITO", "VISA", 2, true);
		int elo = DadosCartoes.cartao("ELO DEBITO", "ELO", 1, true);
		DadosCartoes.taxaLoja(visa, 1, 2.5, 30);
		DadosCartoes.taxaLoja(visa, 2, 4.0, 10);
		DadosCartoes.taxaLoja(elo, 1, 1.0, 1);
		// The nsu values 111 to 666 identify each sale in the assertions on report order.
		visa1 = DadosCartoes.pagamento(1, "2024-03-01", "10:00:00", "VISA", "02", "100,00", "111", 0);
		elo1 = DadosCartoes.pagamento(1, "2024-03-02", "11:00:00", "ELO", "01", "50,00", "222", 0);
		dinheiro1 = DadosCartoes.pagamento(1, "2024-03-02", "12:00:00", "DINHEIRO", "99", "20,00", "", 0);
		// indCancel 1 marks this payment as cancelled, which keeps it out of the report.
		DadosCartoes.pagamento(1, "2024-03-03", "09:00:00", "VISA", "02", "40,00", "444", 1);
		master1 = DadosCartoes.pagamento(1, "2024-03-05", "15:00:00", "MASTER", "02", "60,00", "333", 0);
		abril1 = DadosCartoes.pagamento(1, "2024-04-10", "10:00:00", "VISA", "02", "80,00", "555", 0);
		visa2 = DadosCartoes.pagamento(2, "2024-03-01", "10:00:00", "VISA", "02", "200,00", "666", 0);
	}

	private JSONObject relatorio(String nLoja, String formas, String situacao, String filtroData, String dataInicial, String dataFinal, String tipo, boolean trazerComoPago)
			throws Exception {
		JSONObject resposta = cliente.logica("RelatorioVendasPorCartaoLogic", "dataInicial", dataInicial, "dataFinal", dataFinal, "nLoja", nLoja, "formasDePagamento", formas,
				"situacao", situacao, "filtroData", filtroData, "trazerComoPago", String.valueOf(trazerComoPago), "tipo", tipo);
		// The full reply is the failure message, so a refusal shows its text.
		assertTrue(resposta.getBoolean("status"), resposta.toString());
		return resposta.getJSONObject("dados").getJSONObject("relatorio");
	}

	/**
	 * Collects each sale's nsu in reply order.
	 */
	private static List<String> nsus(JSONArray vendas) {
		List<String> nsus = new ArrayList<>();
		for (int i = 0; i < vendas.length(); i++) {
			nsus.add(vendas.getJSONObject(i).getString("nsu"));
		}
		return nsus;
	}

	@Test
	void relatorioSinteticoAgrupaAsVendasDaLojaPorCartaoETipo() throws Exception {
		// Whole of March in store 1, every form and situation, grouped (SINTETICO).
		JSONObject relatorio = relatorio("1", "[\"TODOS\"]", "TODAS", "DATA_VENDA", "01/03/2024", "31/03/2024", "SINTETICO", false);
		JSONArray grupos = relatorio.getJSONArray("vendasCartao");
		// cash, the cancelled payment, April and store 2 are left out; an unregistered form keeps its name
		assertEquals(3, grupos.length());
		// A group label is card name and type. A registered card uses its registered name;
		// unregistered MASTER keeps the form name. Groups come sorted by label.
		assertEquals("ELO DEBITO - DEBITO", grupos.getJSONObject(0).getString("cartao"));
		assertEquals("MASTER - CREDITO", grupos.getJSONObject(1).getString("cartao"));
		assertEquals("VISA CREDITO - CREDITO", grupos.getJSONObject(2).getString("cartao"));
		// The VISA group holds only sale 111, since the cancelled one and the April one are out.
		assertEquals(List.of("111"), nsus(grupos.getJSONObject(2).getJSONArray("vendas")));
		// 100.00 + 50.00 + 60.00 = 210.00 for VISA, ELO and MASTER.
		assertEquals(210.0, relatorio.getDouble("totalVendido"), 0.001);
		// 2.5% of 100 is 2.5 and 1% of 50 is 0.5. MASTER has no rate and adds nothing, giving 3.0.
		assertEquals(3.0, relatorio.getDouble("totalTaxas"), 0.001);
		// 210.0 - 3.0 = 207.0.
		assertEquals(207.0, relatorio.getDouble("totalPagamentos"), 0.001);
		assertEquals("Loja 1", relatorio.getJSONObject("loja").getString("fantasia"));
	}

	@Test
	void taxaEPrazoSaoOsDoCartaoNaLojaDaVenda() throws Exception {
		// The form filter accepts lower-case visa.
		JSONObject venda = relatorio("1", "[\"visa\"]", "TODAS", "DATA_VENDA", "01/03/2024", "31/03/2024", "ANALITICO", false)
				.getJSONArray("vendasCartao").getJSONObject(0);
		// Store 1 VISA rate: 2.5% of 100.00 is 2.50, so 97.50 is paid, due 30 days after 01/03 at
		// the sale's time, which is 31/03.
		assertEquals(2.5, venda.getDouble("taxa"), 0.001);
		assertEquals(2.5, venda.getDouble("valorTaxa"), 0.001);
		assertEquals(97.5, venda.getDouble("valorPagamento"), 0.001);
		assertEquals("31/03/2024 10:00:00", venda.getString("dataVencimento"));
		JSONObject loja2 = relatorio("2", "[\"VISA\"]", "TODAS", "DATA_VENDA", "01/03/2024", "31/03/2024", "ANALITICO", false);
		JSONObject venda2 = loja2.getJSONArray("vendasCartao").getJSONObject(0);
		// Store 2 VISA rate: 4% of 200.00 is 8.00, paid 192.00, due 10 days after 01/03, which is
		// 11/03.
		assertEquals(8.0, venda2.getDouble("valorTaxa"), 0.001);
		assertEquals(192.0, loja2.getDouble("totalPagamentos"), 0.001);
		assertEquals("11/03/2024 10:00:00", venda2.getString("dataVencimento"));
		// by due date: the 01/03 VISA sale falls due on 31/03, the April one only in May
		JSONObject porVencimento = relatorio("1", "[\"TODOS\"]", "TODAS", "DATA_VENCIMENTO", "31/03/2024", "30/04/2024", "ANALITICO", false);
		assertEquals(List.of("111"), nsus(porVencimento.getJSONArray("vendasCartao")));
		// The same period by sale date yields only the April sale, since the March sales fall
		// before 31/03.
		assertEquals(List.of("555"), nsus(relatorio("1", "[\"TODOS\"]", "TODAS", "DATA_VENDA", "31/03/2024", "30/04/2024", "ANALITICO", false).getJSONArray("vendasCartao")));
	}

	@Test
	void auditarFormaDePagamentoTrocaOCartaoDaVendaNoRelatorio() throws Exception {
		// The MASTER sale is first audited to VISA credit. nomeUsuario is the session user's name.
		JSONObject auditoria = cliente.logica("AuditarFormaPagamentoDaVenda", "cartaoNovo", "VISA", "tipoNovo", "CREDITO", "nLoja", "1", "nRegVenda", String.valueOf(master1))
				.getJSONObject("dados").getJSONObject("auditoriaPagamento");
		assertEquals("Usuário Teste", auditoria.getString("nomeUsuario"));
		// a second audit of the same sale replaces the first
		auditoria = cliente.logica("AuditarFormaPagamentoDaVenda", "cartaoNovo", "ELO", "tipoNovo", "DEBITO", "nLoja", "1", "nRegVenda", String.valueOf(master1))
				.getJSONObject("dados").getJSONObject("auditoriaPagamento");
		// DEBITO is stored as type code 1.
		assertEquals(1, auditoria.getInt("tipoPagamentoNovo"));
		// GROUP_CONCAT returns a single entry, so the sale keeps one audit row holding the latest
		// card.
		assertEquals("ELO|1", BancoTeste.valor("vendas", "SELECT GROUP_CONCAT(CONCAT(forma_pagamento_nova, '|', tipo_pagamento_novo)) FROM auditoria_pagamento WHERE nreg_venda = ?", master1));
		JSONObject relatorio = relatorio("1", "[\"ELO\"]", "TODAS", "DATA_VENDA", "01/03/2024", "31/03/2024", "ANALITICO", false);
		// Filtering by ELO now takes in the audited MASTER sale 333 next to the real ELO sale 222.
		assertEquals(List.of("222", "333"), nsus(relatorio.getJSONArray("vendasCartao")));
		// The audited sale uses ELO's store 1 rate: 1% of 60.00 is 0.60.
		assertEquals(0.6, relatorio.getJSONArray("vendasCartao").getJSONObject(1).getDouble("valorTaxa"), 0.001);
		// The payment row still reads MASTER; the change lives only in auditoria_pagamento.
		assertEquals("MASTER", BancoTeste.valor("vendas", "SELECT cartao FROM relatoriofecl1 WHERE nReg = ?", master1));

		// A store 2 nReg far past the seeded ones is refused, and no second audit row is written.
		JSONObject recusa = cliente.logica("AuditarFormaPagamentoDaVenda", "cartaoNovo", "ELO", "tipoNovo", "DEBITO", "nLoja", "2", "nRegVenda", String.valueOf(visa2 + 100));
		assertEquals("Não foi possível alterar esta venda!", recusa.getString("mensagem"));
		assertEquals(1, BancoTeste.conta("vendas", "SELECT COUNT(*) FROM auditoria_pagamento"));
	}

	@Test
	void marcarComoPagoGravaQuemEQuandoSoNasVendasEscolhidas() throws Exception {
		// The sales to mark go as a JSON array of nReg values of the one store.
		assertTrue(cliente.logica("MarcarVendaCartaoComoPago", "nRegsVendas", "[" + visa1 + "," + elo1 + "]", "nLoja", "1").getBoolean("status"));
		assertTrue(DadosCartoes.pago(1, visa1));
		assertTrue(DadosCartoes.pago(1, elo1));
		assertFalse(DadosCartoes.pago(1, master1));
		assertEquals("Usuário Teste", BancoTeste.valor("vendas", "SELECT nome_usuario_marcou_pago FROM relatoriofecl1 WHERE nReg = ?", visa1));
		// PAGOS by the marking date, with a range wide enough to hold the moment of marking.
		JSONObject pagos = relatorio("1", "[\"TODOS\"]", "PAGOS", "DATA_MARCOU_PAGO", "01/01/2024", "31/12/2099", "ANALITICO", false);
		assertEquals(List.of("111", "222"), nsus(pagos.getJSONArray("vendasCartao")));
		// 97.50 for VISA plus 49.50 for ELO (50.00 less 1%) = 147.00.
		assertEquals(147.0, pagos.getDouble("totalPagamentosConfirmados"), 0.001);
		// An empty selection is refused with this prompt.
		assertEquals("Selecione a(s) venda(s) que deseja marcar como paga(s) antes de continuar!",
				cliente.logica("MarcarVendaCartaoComoPago", "nRegsVendas", "[]", "nLoja", "1").getString("mensagem"));
	}

	@Test
	void cancelarPagamentoDesmarcaSoAsVendasEscolhidasDaLoja() throws Exception {
		// Every row of both stores starts paid, so only the chosen rows may turn unpaid.
		BancoTeste.executa("vendas", "UPDATE relatoriofecl1 SET pago = TRUE");
		BancoTeste.executa("vendas", "UPDATE relatoriofecl2 SET pago = TRUE");
		assertTrue(cliente.logica("CancelarPagamentoVendaPorCartao", "nRegsVendas", "[" + visa1 + "," + master1 + "]", "nLoja", "1").getBoolean("status"));
		assertFalse(DadosCartoes.pago(1, visa1));
		assertFalse(DadosCartoes.pago(1, master1));
		assertTrue(DadosCartoes.pago(1, elo1));
		// The store 2 row stays paid; the cancellation works only on the table of the given store.
		assertTrue(DadosCartoes.pago(2, visa2));
		// Store 9 is refused, and the ELO sale in store 1 stays paid.
		assertEquals("Loja inválida!", cliente.logica("CancelarPagamentoVendaPorCartao", "nRegsVendas", "[" + elo1 + "]", "nLoja", "9").getString("mensagem"));
		assertTrue(DadosCartoes.pago(1, elo1));
	}

	@Test
	void relatorioQueTrazComoPagoMarcaAsVendasEmAbertoListadas() throws Exception {
		// The ELO sale is already paid, so EM_ABERTO leaves it out.
		BancoTeste.executa("vendas", "UPDATE relatoriofecl1 SET pago = TRUE WHERE nReg = ?", elo1);
		JSONObject relatorio = relatorio("1", "[\"TODOS\"]", "EM_ABERTO", "DATA_VENDA", "01/03/2024", "31/03/2024", "ANALITICO", true);
		// The open March card sales are VISA 111 and MASTER 333; cash, cancelled and April are
		// out.
		assertEquals(List.of("111", "333"), nsus(relatorio.getJSONArray("vendasCartao")));
		// With trazerComoPago, the listed sales count as confirmed: 97.50 for VISA plus 60.00 for
		// MASTER, which has no rate, = 157.50.
		assertEquals(157.5, relatorio.getDouble("totalPagamentosConfirmados"), 0.001);
		// The listed sales are now marked paid in the table as well.
		assertTrue(DadosCartoes.pago(1, visa1));
		assertTrue(DadosCartoes.pago(1, master1));
		// outside the period, and cash, stay open
		assertFalse(DadosCartoes.pago(1, abril1));
		assertFalse(DadosCartoes.pago(1, dinheiro1));
	}

	@Test
	void planilhaDoRelatorioRefazORelatorioDosFiltros() throws Exception {
		// Only the VISA sale is paid beforehand, so the confirmed total of the sheet is its net
		// value.
		BancoTeste.executa("vendas", "UPDATE relatoriofecl1 SET pago = TRUE, nome_usuario_marcou_pago = 'ANA', data_marcou_pago = '2024-04-02 09:00:00' WHERE nReg = ?", visa1);
		// The export takes its filters as one JSON with its own keys (cartoes, situacaoPagamento)
		// and dates that carry a time.
		String filtros = "{\"nLoja\":1,\"dataInicial\":\"01/03/2024 00:00:00\",\"dataFinal\":\"31/03/2024 00:00:00\",\"cartoes\":[\"TODOS\"],"
				+ "\"situacaoPagamento\":\"TODAS\",\"filtroData\":\"DATA_VENDA\",\"tipo\":\"SINTETICO\"}";
		// The spreadsheet is fetched by GET on the excel path with the logic name, and the body
		// holds the xlsx bytes.
		byte[] xlsx = cliente.get("/restrict/excel", "logic", "ExcelRelatorioVendasPorCartao", "relatorio", filtros).body();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			Sheet planilha = wb.getSheet("VENDAS_POR_CARTAO");
			// Row and cell numbers are zero-based in POI.
			assertEquals("Loja 1 - Loja 1", planilha.getRow(5).getCell(0).getStringCellValue());
			assertEquals("TOTAL VENDAS: 210,00", planilha.getRow(9).getCell(0).getStringCellValue());
			// Only VISA 111 was paid: 100.00 less 2.5% = 97,50.
			assertEquals("TOTAL PAGAMENTOS CONFIRMADOS: 97,50", planilha.getRow(12).getCell(0).getStringCellValue());
			// three card blocks of title, headings and one sale each; the VISA one is last
			assertEquals("VISA CREDITO - CREDITO", planilha.getRow(19).getCell(0).getStringCellValue());
			assertEquals("111", planilha.getRow(21).getCell(1).getStringCellValue());
			// The due date is written without its time.
			assertEquals("31/03/2024", planilha.getRow(21).getCell(3).getStringCellValue());
			assertEquals("97,50", planilha.getRow(21).getCell(7).getStringCellValue());
			assertEquals("PAGO", planilha.getRow(21).getCell(8).getStringCellValue());
			// Row 21 is the last row, so nothing follows the VISA sale.
			assertEquals(21, planilha.getLastRowNum());
		}
	}
}
