/*
 * Seeds the scenario for the legacy reports into several test databases through BancoTeste, and
 * offers helpers that turn PDF and XLSX bytes into text for assertions. semeia writes stores,
 * groups, items, stock, costs, coupon items, payment rows, suppliers and purchase notes;
 * semeiaFinanceiro writes plans, payable accounts, their payments and summary maps; semeiaBalanco
 * writes a stock count into the database of the current month. Each seeder first deletes the rows
 * it is about to write, by barcode, register number, year or date, or uses REPLACE, so running it
 * before every test rebuilds the same state. The coupon and purchase helpers copy descriptions and
 * names with INSERT … SELECT from itens and fornecedor, so items and suppliers must be written
 * before them.
 */
package br.com.cytarex.legacy;

import br.com.cytarex.BancoTeste;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Cenário dos relatórios antigos, em outubro e novembro de 2019 (lojas 1 e 2).
 * <p>
 * Itens: ARROZ (setor 81/811, preço 20,00, margem 25, custo 8,00), FEIJAO (81/812, FF, 10,00,
 * custo 4,00), CERVEJA (82/821, 5,00) e SABAO (81/811, nunca vendido). Estoque da loja 1: ARROZ 15,
 * FEIJAO -2, CERVEJA 40.
 * <p>
 * Cupons da loja 1: 10/10 09h ECF 1 COO 8100 (ARROZ 2 x 40,00 custo 16; FEIJAO 1 x 10,00 sem custo);
 * 15/10 14h ECF 1 COO 8101 (ARROZ 1 x 20,00; CERVEJA 6 x 30,00; um FEIJAO de 99,00 cancelado);
 * 05/11 09h ECF 2 COO 8200 (ARROZ 3 x 60,00; CERVEJA 2 x 10,00). Loja 2: ARROZ 22,00 em 10/10.
 * <p>
 * Pagamentos da loja 1: 10/10 DINHEIRO 50,00 (e um fundo de troco de 100,00), 15/10 CREDITO 50,00
 * (e um DINHEIRO 5,00 de tipo 77 e um DEBITO 999,00 cancelado, que não contam), 05/11 DINHEIRO
 * 70,00; 20/10/2018 DINHEIRO 40,00. Loja 2: 10/10 DINHEIRO 22,00.
 * <p>
 * Notas: 9301 (FORNECEDOR LEGADO, loja 1, 02/10, COMPRA, PNF, 125.40: ARROZ 10 FD x 5 = 50 un,
 * 80,00; CERVEJA 2 CX x 12 = 24 un, 45,40), 9302 (mesmo fornecedor, 20/10, BONIFICACAO, PNF, 10.00:
 * ARROZ 5 un), 9303 (OUTRO FORNECEDOR LEGADO, 03/11, COMPRA, NFE, 40.00: FEIJAO 10 un); fora da
 * conta: 9304 da loja 2 e 9305 não finalizada.
 * <p>
 * Contas da loja 1, competência 10/2019: 9401 custo de aquisição 600 (vence 10/10), 9402 imposto 100
 * (vence 20/10, paga na tesouraria), 9403 aluguel 200 (lançada em setembro, vence 25/10, paga no
 * BANCO LEGADO), 9404 juros 50 (vence 28/10); 9405 é da loja 2. Mapas resumo conferidos da loja 1
 * em outubro: 1.000,00 e 500,00.
 */
public class DadosLegado {

	/**
	 * Barcodes used by the tests and used as keys in itens, stock, cost, coupon and purchase rows.
	 */
	public static final String ARROZ = "7896100000011", FEIJAO = "7896100000028", CERVEJA = "7896100000035", SABAO = "7896100000042";
	/**
	 * Quoted SQL IN list of the four barcodes, used only by the deletes.
	 */
	private static final String ITENS = "('" + ARROZ + "', '" + FEIJAO + "', '" + CERVEJA + "', '" + SABAO + "')";

	public static void semeia() throws Exception {
		// REPLACE overwrites stores 1 and 2 on reruns instead of failing on their keys.
		BancoTeste.executa("central", "REPLACE INTO loja (CodLoja, Nome) VALUES (1, 'LOJA LEGADO CENTRO'), (2, 'LOJA LEGADO BAIRRO')");
		// Every sefcontribuinte row is renamed from its own store number, not only stores 1 and 2.
		BancoTeste.executa("central", "UPDATE sefcontribuinte SET nome_contribuinte = CONCAT('CONTRIBUINTE ', nLoja)");
		BancoTeste.executa("central", "REPLACE INTO grupo (codGrupo, descricao) VALUES (81, 'MERCEARIA LEGADO'), (82, 'BEBIDAS LEGADO')");
		BancoTeste.executa("central", "REPLACE INTO gruposub (CodSubGrupo, CodGrupo, descricao) VALUES (811, 81, 'GRAOS LEGADO'), (812, 81, 'FEIJOES LEGADO'), "
				+ "(821, 82, 'CERVEJAS LEGADO')");
		// Tax code 18 is inserted only if missing, since it is a plain INSERT that a rerun would
		// otherwise repeat.
		if (BancoTeste.conta("central", "SELECT COUNT(*) FROM st WHERE St = '18'") == 0) {
			BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Rel, Valor) VALUES ('18', 'ICMS 18%', '18%', 18)");
		}

		BancoTeste.executa("central", "DELETE FROM itens WHERE codigoBarra IN " + ITENS);
		item(ARROZ, "ARROZ LEGADO", "18", 81, 811, "20,00", 25, "8,00");
		item(FEIJAO, "FEIJAO LEGADO", "FF", 81, 812, "10,00", 30, "4,00");
		item(CERVEJA, "CERVEJA LEGADO", "18", 82, 821, "5,00", 0, "2,00");
		item(SABAO, "SABAO LEGADO", "18", 81, 811, "3,00", 0, "1,00");
		// Stock and cost tables are per store (estoquen1, custoloja2 and so on); both stores are
		// cleared, but only store 1 gets rows back.
		for (int nLoja = 1; nLoja <= 2; nLoja++) {
			BancoTeste.executa("central", "DELETE FROM estoquen" + nLoja + " WHERE codigoBarra IN " + ITENS);
			BancoTeste.executa("central", "DELETE FROM custoloja" + nLoja + " WHERE codigoBarra IN " + ITENS);
		}
		BancoTeste.executa("central", "INSERT INTO estoquen1 (codigoBarra, qtd) VALUES (?, 15), (?, -2), (?, 40)", ARROZ, FEIJAO, CERVEJA);
		// CERVEJA and SABAO get no custoloja1 row.
		BancoTeste.executa("central", "INSERT INTO custoloja1 (codigoBarra, custo) VALUES (?, '8,00'), (?, '4,00')", ARROZ, FEIJAO);

		// Coupon items live in per-store, per-month databases named ln<store>mes<MM>; only these
		// three are cleared, and only for 2019.
		for (String base : new String[] { "ln1mes10", "ln1mes11", "ln2mes10" }) {
			BancoTeste.executa(base, "DELETE FROM zcupomitens WHERE YEAR(data) = 2019");
		}
		// October cash for store 1 is 50,00 on 10/10 against coupons worth 50,00; the report tests
		// read payments, not these items.
		cupom(1, "2019-10-10", "09:15:00", 1, 8050, 8100, 1, ARROZ, "2,000", "40,00", "18T1800", "N", 81, 811, 16);
		cupom(1, "2019-10-10", "09:15:00", 1, 8050, 8100, 2, FEIJAO, "1,000", "10,00", "FF", "N", 81, 812, 0);
		cupom(1, "2019-10-15", "14:30:00", 1, 8051, 8101, 1, ARROZ, "1,000", "20,00", "18T1800", "N", 81, 811, 8);
		cupom(1, "2019-10-15", "14:30:00", 1, 8051, 8101, 2, CERVEJA, "6,000", "30,00", "18T1800", "N", 82, 821, 12);
		// IndCancel "S" marks the cancelled 99,00 FEIJAO line.
		cupom(1, "2019-10-15", "14:31:00", 1, 8051, 8101, 3, FEIJAO, "1,000", "99,00", "FF", "S", 81, 812, 0);
		// Goes to ln1mes11 because cupom takes the database month from the date.
		cupom(1, "2019-11-05", "09:40:00", 2, 8060, 8200, 1, ARROZ, "3,000", "60,00", "18T1800", "N", 81, 811, 24);
		cupom(1, "2019-11-05", "09:40:00", 2, 8060, 8200, 2, CERVEJA, "2,000", "10,00", "18T1800", "N", 82, 821, 4);
		cupom(2, "2019-10-10", "10:00:00", 1, 8070, 8300, 1, ARROZ, "1,000", "22,00", "18T1800", "N", 81, 811, 8);

		// Clears 2018 as well, so the prior-year row below is rebuilt too.
		for (int nLoja = 1; nLoja <= 2; nLoja++) {
			BancoTeste.executa("vendas", "DELETE FROM relatoriofecl" + nLoja + " WHERE YEAR(data) IN (2018, 2019)");
		}
		// Counted store 1 payments: 50 (10/10) + 50 (15/10) + 70 (05/11) = 170; adding store 2's
		// 22 gives 192.
		pagamento(1, "2019-10-10", 100, "DINHEIRO", "98", "50,00", 0);
		pagamento(1, "2019-10-10", 0, "DINHEIRO", "76", "100,00", 0);
		pagamento(1, "2019-10-15", 101, "CREDITO", "2", "50,00", 0);
		pagamento(1, "2019-10-15", 101, "DINHEIRO", "77", "5,00", 0);
		pagamento(1, "2019-10-15", 102, "DEBITO", "1", "999,00", 1);
		pagamento(1, "2019-11-05", 200, "DINHEIRO", "98", "70,00", 0);
		// One year earlier; this 40,00 is the prior-year figure the monthly comparison uses.
		pagamento(1, "2018-10-20", 90, "DINHEIRO", "98", "40,00", 0);
		pagamento(2, "2019-10-10", 300, "DINHEIRO", "98", "22,00", 0);

		BancoTeste.executa("central", "DELETE FROM fornecedor WHERE codFornec IN (9101, 9102)");
		BancoTeste.executa("central", "INSERT INTO fornecedor (codFornec, nome) VALUES (9101, 'FORNECEDOR LEGADO'), (9102, 'OUTRO FORNECEDOR LEGADO')");
		BancoTeste.executa("central", "DELETE FROM fornecedoritens WHERE codFornecedor IN (9101, 9102)");
		BancoTeste.executa("central", "INSERT INTO fornecedoritens (codFornecedor, codigoBarra) VALUES (9101, ?), (9101, ?), (9102, ?)", ARROZ, CERVEJA, FEIJAO);
		// Purchases and their lines are cleared for 9301 to 9306 before the five notes are
		// written.
		BancoTeste.executa("central", "DELETE FROM compras WHERE nCompra BETWEEN 9301 AND 9306");
		BancoTeste.executa("central", "DELETE FROM compraprodutos WHERE nCompra BETWEEN 9301 AND 9306");
		// Status "F" here and "A" on 9305 separate the notes counted from the one left out.
		compra(9301, 1, 9101, "2019-10-02", "COMPRA", "PNF", "F", "125.40");
		// 10 packs of 5 give 50 units entering stock; 80,00 / 50 = 1,60 per unit.
		linha(9301, 1, ARROZ, "2019-10-02", "1102", "FD", "10", "5", "50", "1,60", "80,00", "80,00", "14,40");
		// 2 cases of 12 give 24 units; 45,40 / 24 ≈ 1,89.
		linha(9301, 1, CERVEJA, "2019-10-02", "1403", "CX", "2", "12", "24", "1,89", "45,40", "0", "0");
		compra(9302, 1, 9101, "2019-10-20", "BONIFICACAO", "PNF", "F", "10.00");
		linha(9302, 1, ARROZ, "2019-10-20", "1910", "FD", "1", "5", "5", "2,00", "10,00", "0", "0");
		compra(9303, 1, 9102, "2019-11-03", "COMPRA", "NFE", "F", "40.00");
		linha(9303, 1, FEIJAO, "2019-11-03", "1102", "UN", "10", "1", "10", "4,00", "40,00", "40,00", "2,80");
		// 9304 belongs to store 2, and 9305 (below) has status "A"; neither should enter store 1
		// totals.
		compra(9304, 2, 9101, "2019-10-05", "COMPRA", "PNF", "F", "999.00");
		linha(9304, 2, ARROZ, "2019-10-05", "1102", "FD", "99", "5", "495", "2,00", "999,00", "0", "0");
		compra(9305, 1, 9101, "2019-10-06", "COMPRA", "PNF", "A", "777.00");
		linha(9305, 1, ARROZ, "2019-10-06", "1102", "FD", "77", "5", "385", "2,00", "777,00", "0", "0");
	}

	/** Contas a pagar, bancos e mapas resumo de outubro de 2019 (ver o cabeçalho). */
	public static void semeiaFinanceiro() throws Exception {
		// Plans live in the loja20045 database; the Resultado value of each plan appears to place
		// it in a line of the operating result.
		BancoTeste.executa("loja20045", "REPLACE INTO planodecontas (PlanoGrupo, PlanoSub, descricao, Resultado) VALUES (4, 1, 'COMPRA DE MERCADORIAS', 0), "
				+ "(51, 1, 'IMPOSTO LEGADO', 1), (51, 2, 'ALUGUEL LEGADO', 3), (51, 3, 'JUROS LEGADO', 7)");
		BancoTeste.executa("loja20045", "REPLACE INTO banco (nBanco, NomeBanco) VALUES ('901', 'BANCO LEGADO')");
		// Besides 9401 to 9405, every account with October 2019 competence is deleted, so other
		// rows cannot enter the totals.
		BancoTeste.executa("loja20045", "DELETE FROM contasapagar WHERE nReg BETWEEN 9401 AND 9405 OR (CompetenciaAno = 2019 AND CompetenciaMes = 10)");
		BancoTeste.executa("loja20045", "DELETE FROM contasapagarbaixa WHERE nReg BETWEEN 9401 AND 9405");
		BancoTeste.executa("loja20045", "DELETE FROM contasapagarbaixaconta WHERE nReg BETWEEN 9401 AND 9405");
		// Filial is the store; competence is fixed at October 2019 by conta.
		conta(9401, 600, 4, 1, 1, "2019-10-01", "2019-10-10", "NF 9301");
		conta(9402, 100, 51, 1, 1, "2019-10-05", "2019-10-20", "DAS OUTUBRO");
		conta(9403, 200, 51, 2, 1, "2019-09-28", "2019-10-25", "ALUGUEL OUTUBRO");
		conta(9404, 50, 51, 3, 1, "2019-10-07", "2019-10-28", "JUROS OUTUBRO");
		conta(9405, 999, 51, 2, 2, "2019-10-01", "2019-10-15", "ALUGUEL LOJA 2");
		// 9402 paid directly, which the report shows as Tesouraria.
		BancoTeste.executa("loja20045", "INSERT INTO contasapagarbaixa (nReg, ValorPago, dataPagto) VALUES (9402, 100, '2019-10-20')");
		// 9403 paid from a bank account, which the report labels with banco 901, agency and
		// account.
		BancoTeste.executa("loja20045", "INSERT INTO contasapagarbaixaconta (nReg, nBanco, nAgencia, nConta, Valor) VALUES (9403, '901', '1234', '5678-9', 200)");

		BancoTeste.executa("central", "DELETE FROM maparesumo WHERE data BETWEEN '2019-10-01' AND '2019-10-31'");
		// Only statusConferencia 1 rows of store 1 count: 1.000,00 + 500,00 = 1.500,00; the
		// 9.999,00 unconfirmed map and store 2's 7.777,00 are left out.
		BancoTeste.executa("central", "INSERT INTO maparesumo (nLoja, data, statusConferencia, vendaLiquida) VALUES (1, '2019-10-05', 1, '1.000,00'), "
				+ "(1, '2019-10-31', 1, '500,00'), (1, '2019-10-15', 0, '9.999,00'), (2, '2019-10-05', 1, '7.777,00')");
	}

	/**
	 * O último balanço da loja 1 na base do mês corrente (a planilha de posição de estoque o lê
	 * ali): ARROZ 12 (custo 96,00, venda 240,00, lucro 144,00).
	 */
	public static void semeiaBalanco() throws Exception {
		// Database name follows the clock, zero-padded: in March it is ln1mes03.
		String base = "ln1mes" + String.format("%02d", LocalDate.now().getMonthValue());
		// Both tables are emptied whole, so only balanco 901 remains.
		BancoTeste.executa(base, "DELETE FROM balanco");
		BancoTeste.executa(base, "DELETE FROM balancoprodutos");
		// The date is today in ISO form, so it is always the latest count.
		BancoTeste.executa(base, "INSERT INTO balanco (nBalanco, data, historico, total) VALUES (901, ?, 'BALANCO LEGADO', 12)", LocalDate.now().toString());
		BancoTeste.executa(base, "INSERT INTO balancoprodutos (nBalanco, codigoBarra, `descrição`, qtd, totalCusto, totalVenda, totalLucro) "
				+ "VALUES (901, ?, 'ARROZ LEGADO', 12, 96, 240, 144)", ARROZ);
	}

	/**
	 * The abbreviation is the first five characters of the description, so a description shorter
	 * than five characters makes substring throw.
	 */
	private static void item(String codigoBarra, String descricao, String st, int codGrupo, int codGrupoSub, String preco, double margem, String ultimoCusto)
			throws Exception {
		// Price goes to P1, margin to M1; cost and price are stored as comma-decimal strings.
		BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, abreviacao, st, codGrupo, codGrupoSub, ultimoCusto, P1, M1) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				codigoBarra, descricao, descricao.substring(0, 5), st, codGrupo, codGrupoSub, ultimoCusto, preco, margem);
	}

	/**
	 * Database is ln<store>mes plus characters 5 and 6 of the ISO date, so "2019-11-05" goes to
	 * ln1mes11. valorTotal fills both the unit value and the total; if the barcode is not in
	 * central.itens, the SELECT yields no row and nothing is inserted.
	 */
	static void cupom(int nLoja, String data, String hora, int necf, int ccf, int coo, int nItem, String codigo, String qtd, String valorTotal,
			String alq, String indCancel, int codSetor, int codSubSetor, double custo) throws Exception {
		BancoTeste.executa("ln" + nLoja + "mes" + data.substring(5, 7), "INSERT INTO zcupomitens (nECF, CCF, COO, nItem, Codigo, Descricao, Qtd, Unidade, "
				+ "valorUnitario, ValorTotal, Alq, IndCancel, data, hora, CodSetor, CodSubSetor, custo) SELECT ?, ?, ?, ?, ?, descricao, ?, 'UN', ?, ?, ?, ?, ?, ?, ?, ?, ? "
				+ "FROM central.itens WHERE codigoBarra = ?", necf, ccf, coo, nItem, codigo, qtd, valorTotal, valorTotal, alq, indCancel, data, hora, codSetor, codSubSetor,
				custo, codigo);
	}

	/**
	 * Time, ECF and tipo2 are fixed; rows go to relatoriofecl<store> in the vendas database.
	 */
	private static void pagamento(int nLoja, String data, int coo, String cartao, String tipo1, String valor, int indCancel) throws Exception {
		BancoTeste.executa("vendas", "INSERT INTO relatoriofecl" + nLoja + " (data, hora, nEcf, coo, cartao, tipo1, tipo2, valor, indCancel) "
				+ "VALUES (?, '10:00:00', 1, ?, ?, ?, '00', ?, ?)", data, coo, cartao, tipo1, valor, indCancel);
	}

	/**
	 * nNota is nCompra − 4300 (9301 gives 5001); emission and receipt dates are both data; the
	 * supplier name is copied from fornecedor, which must already hold codFornec.
	 */
	static void compra(int nCompra, int nLoja, int codFornec, String data, String movimentacao, String tipo, String status, String totalNota)
			throws Exception {
		BancoTeste.executa("central", "INSERT INTO compras (nCompra, nNota, nLoja, codFornec, nomeFornec, movimentacao, tipo, status, dataEmissao, dataRecto, totalNota) "
				+ "SELECT ?, ?, ?, codFornec, nome, ?, ?, ?, ?, ?, ? FROM fornecedor WHERE codFornec = ?", nCompra, nCompra - 4300, nLoja, movimentacao, tipo, status,
				data, data, totalNota, codFornec);
	}

	/**
	 * Same nNota rule as compra; custo fills both custo and preco, and the description comes from
	 * itens.
	 */
	static void linha(int nCompra, int nLoja, String codigoBarra, String data, String cfop, String unid, String qtd, String qtdEmb, String entrada,
			String custo, String total, String baseIcms, String valorIcms) throws Exception {
		BancoTeste.executa("central", "INSERT INTO compraprodutos (nCompra, nNota, nLoja, codigoBarra, descricao, dataEntrada, cfop, unid, qtd, qtdEmb, "
				+ "qtdEntradaEstoque, custo, preco, total, baseIcms, valorIcms) SELECT ?, ?, ?, codigoBarra, descricao, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? FROM itens "
				+ "WHERE codigoBarra = ?", nCompra, nCompra - 4300, nLoja, data, cfop, unid, qtd, qtdEmb, entrada, custo, custo, total, baseIcms, valorIcms, codigoBarra);
	}

	/**
	 * nDoc is "DOC" followed by the register, e.g. DOC9401.
	 */
	private static void conta(int nReg, double valor, int planoGrupo, int planoSub, int filial, String lancamento, String vencimento, String historico)
			throws Exception {
		BancoTeste.executa("loja20045", "INSERT INTO contasapagar (nReg, nDoc, Valor, historico, PlanoGrupo, PlanoSub, CompetenciaMes, CompetenciaAno, Filial, "
				+ "DataLancamento, DataVencto) VALUES (?, ?, ?, ?, ?, ?, 10, 2019, ?, ?, ?)", nReg, "DOC" + nReg, valor, historico, planoGrupo, planoSub, filial,
				lancamento, vencimento);
	}

	/** O texto de um PDF (falha se os bytes não forem um PDF). */
	public static String textoPdf(byte[] pdf) throws Exception {
		// loadPDF throws on bytes that are not a PDF; the document is closed when the text has
		// been read.
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			return new PDFTextStripper().getText(documento);
		}
	}

	/** O texto de todas as células da primeira folha de uma planilha, linha a linha (falha se não for XLSX). */
	public static String textoPlanilha(byte[] xlsx) throws Exception {
		// Each cell's toString is followed by " | " and each row by a newline; only rows and cells
		// present in the sheet are visited.
		StringBuilder texto = new StringBuilder();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			for (Row linha : wb.getSheetAt(0)) {
				for (Cell celula : linha) {
					texto.append(celula.toString()).append(" | ");
				}
				texto.append('\n');
			}
		}
		return texto.toString();
	}
}
