package br.com.cytarex.sales;

import br.com.cytarex.BancoTeste;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Sementes das vendas: pagamentos (vendas.relatoriofecl<loja>), itens de cupom
 * (ln<loja>mes<MM>.zcupomitens), ECFs e itens do cadastro; e o cenário comum dos testes, em duas
 * lojas e dois meses de 2023.
 */
public class DadosVendas {

	/**
	 * Barcodes shared by the catalogue rows from cadastro() and by the coupon items.
	 */
	public static final String ARROZ = "7890000000011", FEIJAO = "7890000000028", CAFE = "7890000000035", ACUCAR = "7890000000042";

	/** Apaga os pagamentos, os itens de cupom (todos os meses) e as ECFs das lojas 1 e 2. */
	public static void limpa() throws Exception {
		// Every month base of both stores is emptied, because item() writes to the month of its
		// date and DashboardTest seeds today's date.
		for (int nLoja = 1; nLoja <= 2; nLoja++) {
			BancoTeste.executa("vendas", "DELETE FROM relatoriofecl" + nLoja);
			for (int mes = 1; mes <= 12; mes++) {
				BancoTeste.executa("ln" + nLoja + "mes" + String.format("%02d", mes), "DELETE FROM zcupomitens");
			}
		}
		// ecfloja is only cleared here and never seeded by cenario(); ListasDeVendasTest inserts
		// its own ECFs.
		BancoTeste.executa("central", "DELETE FROM ecfloja");
	}

	/** Um pagamento; data em yyyy-MM-dd, valor e troco em texto ("50,00"). */
	public static void pagamento(int nLoja, String data, String hora, int necf, int ccf, int coo, String cartao, String tipo1,
			String valor, String troco, int indCancel, String operador) throws Exception {
		// tipo2 is always '00'. The money columns take comma-decimal text as given.
		BancoTeste.executa("vendas", "INSERT INTO relatoriofecl" + nLoja + " (data, hora, nEcf, ccf, coo, cartao, tipo1, tipo2, valor, troco, indCancel, operador) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, '00', ?, ?, ?, ?)", data, hora, necf, ccf, coo, cartao, tipo1, valor, troco, indCancel, operador);
	}

	/** Um item de cupom na base do mês da data (yyyy-MM-dd); quantidade e valores em texto. */
	public static void item(int nLoja, String data, String hora, int necf, int ccf, int coo, int nItem, String codigo, String descricao,
			String qtd, String valorTotal, String indCancel, int codSetor, double totalDesconto, boolean descontoDentro) throws Exception {
		// substring(5, 7) takes MM from yyyy-MM-dd, so "2023-04-05" goes to base ln1mes04.
		// valorUnitario also receives valorTotal, so rice with quantity 2,000 at 25,00 stores
		// 25,00 in both.
		BancoTeste.executa("ln" + nLoja + "mes" + data.substring(5, 7), "INSERT INTO zcupomitens (nECF, CCF, COO, nItem, Codigo, Descricao, Qtd, Unidade, "
				+ "valorUnitario, ValorTotal, Alq, IndCancel, data, hora, CodSetor, totalDesconto, descontoDentro) VALUES (?, ?, ?, ?, ?, ?, ?, 'UN', ?, ?, 'T18', ?, ?, ?, ?, ?, ?)",
				necf, ccf, coo, nItem, codigo, descricao, qtd, valorTotal, valorTotal, indCancel, data, hora, codSetor, totalDesconto, descontoDentro);
	}

	/** Os quatro itens do cenário no cadastro da central (com a St T18). */
	public static void cadastro() throws Exception {
		// The T18 row is inserted only when missing, so repeated runs leave a single St.
		if (BancoTeste.conta("central", "SELECT COUNT(*) FROM st WHERE St = 'T18'") == 0) {
			BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Rel, Valor) VALUES ('T18', 'TRIBUTADO 18%', 'T18', 18)");
		}
		String[][] itens = { { ARROZ, "ARROZ 5KG" }, { FEIJAO, "FEIJAO 1KG" }, { CAFE, "CAFE 500G" }, { ACUCAR, "ACUCAR 1KG" } };
		for (String[] item : itens) {
			// Upsert, so calling cadastro() again keeps one row per barcode and resets its
			// description and St.
			BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, st) VALUES (?, ?, 'T18') ON DUPLICATE KEY UPDATE descricao = VALUES(descricao), st = 'T18'",
					item[0], item[1]);
		}
	}

	/**
	 * O cenário comum. Loja 1: venda A (10/03/2023, ECF 1, CCF 10, COO 100, ANA) com arroz 25,00, feijão
	 * 8,00 cancelado e café 15,00 (desconto manual 1,50), paga com 50,00 em dinheiro e 10,00 de troco;
	 * fundo de troco de 100,00 no mesmo dia; venda B (05/04/2023, ECF 2, COO 200, BRUNO) com arroz 12,50
	 * e café 30,00 (desconto em lote 3,00) no crédito; venda C (05/04/2023, ECF 2, COO 201) cancelada,
	 * feijão 8,00 no débito; venda fora do período (20/05/2023) e uma de 03/2022 (crédito 30,00). Loja 2:
	 * venda D (10/03/2023, ECF 1, CCF 10, COO 100, os números da venda A) com açúcar 20,00 em dinheiro e
	 * 15,00 em vale.
	 */
	public static void cenario() throws Exception {
		// limpa() leaves the catalogue alone; cadastro() can be run again without duplicates.
		limpa();
		cadastro();
		item(1, "2023-03-10", "09:15:00", 1, 10, 100, 1, ARROZ, "ARROZ 5KG", "2,000", "25,00", "N", 1, 0, false);
		item(1, "2023-03-10", "09:15:10", 1, 10, 100, 2, FEIJAO, "FEIJAO 1KG", "1,000", "8,00", "S", 1, 0, false);
		item(1, "2023-03-10", "09:15:20", 1, 10, 100, 3, CAFE, "CAFE 500G", "1,000", "15,00", "N", 2, 1.5, true);
		pagamento(1, "2023-03-10", "09:16:00", 1, 10, 100, "DINHEIRO", "99", "50,00", "10,00", 0, "ANA");
		// The change fund has ccf and coo 0 and tipo1 76. The tests expect the reports to leave it
		// out of sales.
		pagamento(1, "2023-03-10", "08:00:00", 1, 0, 0, "DINHEIRO", "76", "100,00", "0", 0, "ANA");
		item(1, "2023-04-05", "14:40:00", 2, 20, 200, 1, ARROZ, "ARROZ 5KG", "1,000", "12,50", "N", 1, 0, false);
		item(1, "2023-04-05", "14:40:10", 2, 20, 200, 2, CAFE, "CAFE 500G", "2,000", "30,00", "N", 2, 3.0, false);
		pagamento(1, "2023-04-05", "14:41:00", 2, 20, 200, "CREDITO", "02", "42,50", "0", 0, "BRUNO");
		item(1, "2023-04-05", "15:10:00", 2, 21, 201, 1, FEIJAO, "FEIJAO 1KG", "1,000", "8,00", "S", 1, 0, false);
		pagamento(1, "2023-04-05", "15:11:00", 2, 21, 201, "DEBITO", "01", "8,00", "0", 1, "BRUNO");
		item(1, "2023-05-20", "10:00:00", 1, 30, 300, 1, ARROZ, "ARROZ 5KG", "1,000", "12,50", "N", 1, 0, false);
		pagamento(1, "2023-05-20", "10:01:00", 1, 30, 300, "DINHEIRO", "98", "12,50", "0", 0, "ANA");
		// This sale has no items. It supplies the 30,00 that the previous-period comparison in
		// RelatoriosDeVendasTest finds.
		pagamento(1, "2022-03-15", "10:00:00", 1, 40, 400, "CREDITO", "02", "30,00", "0", 0, "ANA");
		// Same ECF, CCF and COO as sale A, so every lookup by these numbers must also filter by
		// store.
		item(2, "2023-03-10", "11:00:00", 1, 10, 100, 1, ACUCAR, "ACUCAR 1KG", "4,000", "20,00", "N", 1, 0, false);
		pagamento(2, "2023-03-10", "11:01:00", 1, 10, 100, "DINHEIRO", "99", "20,00", "0", 0, "CARLA");
		pagamento(2, "2023-03-10", "11:01:00", 1, 10, 100, "VALE REFEICAO", "90", "15,00", "0", 0, "CARLA");
	}

	/** O texto de um PDF (falha se os bytes não forem um PDF). */
	public static String textoPdf(byte[] pdf) throws Exception {
		// try-with-resources closes the document; Loader.loadPDF throws on bytes that are not a
		// PDF.
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			return new PDFTextStripper().getText(documento);
		}
	}
}
