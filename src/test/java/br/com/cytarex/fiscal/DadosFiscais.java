package br.com.cytarex.fiscal;

import br.com.cytarex.BancoTeste;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Cenário dos testes fiscais, em agosto de 2017 (bases ln1mes08 e ln2mes08). Alíquotas: 18 (18%),
 * 07 (7%), FF, II e NN. Itens: ARROZ (18T1800, PIS/COFINS 01, setor 71, último custo 10,00), CERVEJA
 * (FF, 04, setor 72), LEITE (II, 01, setor 71, 2,00) e FEIJAO (lAlq07, 06, setor 71, 5,00).
 * <p>
 * Cupons da loja 1: ECF 1 com ARROZ 2 x 100,00 (sem custo) e CERVEJA 10 x 50,00 (custo 30,00);
 * ECF 2 com ARROZ 1 x 50,00, LEITE 5 x 20,00 e FEIJAO 2 x 30,00; fora da conta: um ARROZ cancelado
 * (999,00), um de 15/08/2016 (500,00) e um da loja 2 (70,00).
 * <p>
 * Notas da loja 1 (dataRecto em agosto): 801 entrada (ARROZ 1102: total 1.000,00, base 1.000,00,
 * ICMS 180,00, IPI 50,00, frete 10,00, desconto 20,00, isento 5,00; CERVEJA 1403: 72,00 com ICMS-ST
 * 8,00, outros 72,00, isento 3,00); 802 entrada (LEITE 2102: 200,00, base 200,00, ICMS 14,00); 803
 * saída modelo 55 (ARROZ 5102: 60,00 com ICMS 10,80; FEIJAO 5202: 15,00 com ICMS 1,05; LEITE 5949:
 * 5,00); 805 entrada com protocolo 0 (LEITE 1102: 100,00). Fora da conta: 804 pedido (PED), 806 da
 * loja 2 e 807 de julho. Mapas resumo da loja 1 conferidos: substituição 50,00, 18% 1.150,00, 7%
 * 30,00, isento 20,00, ICMS 209,10; um não conferido e um da loja 2 ficam de fora.
 */
public class DadosFiscais {

	public static final String ARROZ = "7897000000011", CERVEJA = "7897000000028", LEITE = "7897000000035", FEIJAO = "7897000000042";
	/**
	 * Literal SQL IN list of the four barcodes, used to clear them from itens.
	 */
	private static final String ITENS = "('" + ARROZ + "', '" + CERVEJA + "', '" + LEITE + "', '" + FEIJAO + "')";

	public static void semeia() throws Exception {
		BancoTeste.executa("central", "DELETE FROM st");
		BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Rel, Valor, Seq) VALUES ('18', 'ICMS 18%', '18%', 18, 1), ('07', 'ICMS 7%', '7%', 7, 2), "
				+ "('FF', 'SUBSTITUICAO', 'FF', 0, 3), ('II', 'ISENTO', 'II', 0, 4), ('NN', 'NAO TRIBUTADO', 'NN', 0, 5)");
		// REPLACE keeps reruns from failing on the existing keys.
		BancoTeste.executa("central", "REPLACE INTO loja (CodLoja, Nome) VALUES (1, 'LOJA FISCAL CENTRO'), (2, 'LOJA FISCAL BAIRRO')");
		BancoTeste.executa("central", "REPLACE INTO grupo (codGrupo, descricao) VALUES (71, 'MERCEARIA FISCAL'), (72, 'BEBIDAS FISCAL')");

		// item() uses a plain INSERT, so the old rows must go first.
		BancoTeste.executa("central", "DELETE FROM itens WHERE codigoBarra IN " + ITENS);
		item(ARROZ, "ARROZ FISCAL", "01", 71, "10,00");
		item(CERVEJA, "CERVEJA FISCAL", "04", 72, "3,00");
		item(LEITE, "LEITE FISCAL", "01", 71, "2,00");
		item(FEIJAO, "FEIJAO FISCAL", "06", 71, "5,00");

		// Each month base is emptied entirely, not only of these products.
		for (int nLoja = 1; nLoja <= 2; nLoja++) {
			BancoTeste.executa("ln" + nLoja + "mes08", "DELETE FROM zcupomitens");
		}
		// Arguments: store, date, ECF, COO, product, description, quantity, line total, Alq,
		// cancel flag ("S" = cancelled), cost.
		cupom(1, "2017-08-05", 1, 10, ARROZ, "ARROZ FISCAL", "2,000", "100,00", "18T1800", "N", 0);
		cupom(1, "2017-08-05", 1, 10, CERVEJA, "CERVEJA FISCAL", "10,000", "50,00", "FF", "N", 30);
		cupom(1, "2017-08-06", 1, 11, ARROZ, "ARROZ FISCAL", "1,000", "999,00", "18T1800", "S", 0);
		cupom(1, "2017-08-20", 2, 20, ARROZ, "ARROZ FISCAL", "1,000", "50,00", "18T1800", "N", 0);
		cupom(1, "2017-08-20", 2, 20, LEITE, "LEITE FISCAL", "5,000", "20,00", "II", "N", 0);
		cupom(1, "2017-08-20", 2, 20, FEIJAO, "FEIJAO FISCAL", "2,000", "30,00", "lAlq07", "N", 0);
		// The base name uses only the month, so this 2016 coupon lands in ln1mes08 as well and is
		// kept out only by its data column.
		cupom(1, "2016-08-15", 1, 5, ARROZ, "ARROZ FISCAL", "1,000", "500,00", "18T1800", "N", 0);
		cupom(2, "2017-08-05", 1, 10, ARROZ, "ARROZ FISCAL", "1,000", "70,00", "18T1800", "N", 0);

		BancoTeste.executa("central", "DELETE FROM compras WHERE nCompra BETWEEN 801 AND 807");
		BancoTeste.executa("central", "DELETE FROM compraprodutos WHERE nCompra BETWEEN 801 AND 807");
		compra(801, 1, "2017-08-10", "COMPRA", "NFE", 1);
		linha(801, 1, ARROZ, "1102", "10", "1.000,00", "1.000,00", "180,00", "50,00", "10,00", "0", "20,00", "5,00", "0");
		linha(801, 1, CERVEJA, "1403", "24", "72,00", "0", "0", "0", "0", "8,00", "0", "3,00", "72,00");
		compra(802, 1, "2017-08-20", "COMPRA", "NFE", 1);
		linha(802, 1, LEITE, "2102", "100", "200,00", "200,00", "14,00", "0", "0", "0", "0", "0", "0");
		compra(803, 1, "2017-08-25", "VENDA", "NFE", 1);
		linha(803, 1, ARROZ, "5102", "1", "60,00", "60,00", "10,80", "0", "0", "0", "0", "0", "0");
		linha(803, 1, FEIJAO, "5202", "1", "15,00", "15,00", "1,05", "0", "0", "0", "0", "0", "0");
		linha(803, 1, LEITE, "5949", "1", "5,00", "0", "0", "0", "0", "0", "0", "0", "0");
		// Tipo PED gets an empty modelo in compra(), so this note is not model 55.
		compra(804, 1, "2017-08-15", "PEDIDO", "PED", 1);
		linha(804, 1, ARROZ, "1102", "1", "9.999,00", "9.999,00", "999,00", "0", "0", "0", "0", "0", "0");
		// statusProtocolo 0: the synthetic PIS/COFINS leaves this note out, the analytic one keeps
		// it.
		compra(805, 1, "2017-08-28", "COMPRA", "NFE", 0);
		linha(805, 1, LEITE, "1102", "50", "100,00", "0", "0", "0", "0", "0", "0", "0", "0");
		compra(806, 2, "2017-08-10", "COMPRA", "NFE", 1);
		linha(806, 2, ARROZ, "1102", "1", "777,00", "777,00", "77,00", "0", "0", "0", "0", "0", "0");
		compra(807, 1, "2017-07-31", "COMPRA", "NFE", 1);
		linha(807, 1, ARROZ, "1102", "1", "555,00", "555,00", "55,00", "0", "0", "0", "0", "0", "0");

		// Only August 2017 is cleared, for every store.
		BancoTeste.executa("central", "DELETE FROM maparesumo WHERE data BETWEEN '2017-08-01' AND '2017-08-31'");
		BancoTeste.executa("central", "INSERT INTO maparesumo (nLoja, data, statusConferencia, substTrib, s18, s7, isento, naotrib, totalicms) VALUES "
				+ "(1, '2017-08-05', 1, '50,00', '1.150,00', '30,00', '20,00', '0', '209,10'), (1, '2017-08-06', 0, '0', '999,00', '0', '0', '0', '179,82'), "
				+ "(2, '2017-08-05', 1, '0', '700,00', '0', '0', '0', '126,00')");

		// Lets the save test count exactly the four rows it writes.
		BancoTeste.executa("central", "DELETE FROM curvaabc WHERE nLoja = 1");
	}

	private static void item(String codigoBarra, String descricao, String codPisCofins, int codGrupo, String ultimoCusto) throws Exception {
		// Every item gets st '18'; the rate of each sale is carried by the coupon's Alq.
		BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, st, codGrupo, codPisCofinsSaida, ultimoCusto) VALUES (?, ?, '18', ?, ?, ?)",
				codigoBarra, descricao, codGrupo, codPisCofins, ultimoCusto);
	}

	static void cupom(int nLoja, String data, int necf, int coo, String codigo, String descricao, String qtd, String valorTotal, String alq,
			String indCancel, double custo) throws Exception {
		// Base is "ln" + store + "mes" + the two month characters of yyyy-MM-dd. CCF and COO both
		// take coo, and valorUnitario repeats the line total whatever the quantity.
		BancoTeste.executa("ln" + nLoja + "mes" + data.substring(5, 7), "INSERT INTO zcupomitens (nECF, CCF, COO, Codigo, Descricao, Qtd, Unidade, "
				+ "valorUnitario, ValorTotal, Alq, IndCancel, data, hora, custo) VALUES (?, ?, ?, ?, ?, ?, 'UN', ?, ?, ?, ?, ?, '10:00:00', ?)",
				necf, coo, coo, codigo, descricao, qtd, valorTotal, valorTotal, alq, indCancel, data, custo);
	}

	private static void compra(int nCompra, int nLoja, String dataRecto, String movimentacao, String tipo, int statusProtocolo) throws Exception {
		// nNota = nCompra + 8000, for example 801 gives 8801. dataEmissao repeats dataRecto.
		BancoTeste.executa("central", "INSERT INTO compras (nCompra, nNota, nLoja, movimentacao, tipo, modelo, statusProtocolo, dataRecto, dataEmissao) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", nCompra, nCompra + 8000, nLoja, movimentacao, tipo, "PED".equals(tipo) ? "" : "55", statusProtocolo,
				dataRecto, dataRecto);
	}

	private static void linha(int nCompra, int nLoja, String codigoBarra, String cfop, String qtd, String total, String baseIcms, String valorIcms,
			String valorIpi, String valorFrete, String valorIcmsSt, String valorDesconto, String valorIsento, String valorOutros) throws Exception {
		// The description is copied from itens, so the item must exist or no row is inserted.
		// dataEntrada is fixed, so note 807 is kept out only by its July dataRecto.
		BancoTeste.executa("central", "INSERT INTO compraprodutos (nCompra, nNota, nLoja, codigoBarra, descricao, dataEntrada, cfop, qtd, total, baseIcms, "
				+ "valorIcms, valorIpi, valorFrete, valorIcmsSt, valorDesconto, valorIsento, valorOutros) "
				+ "SELECT ?, ?, ?, ?, descricao, '2017-08-01', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? FROM itens WHERE codigoBarra = ?", nCompra, nCompra + 8000, nLoja,
				codigoBarra, cfop, qtd, total, baseIcms, valorIcms, valorIpi, valorFrete, valorIcmsSt, valorDesconto, valorIsento, valorOutros, codigoBarra);
	}

	/** O texto de um PDF (falha se os bytes não forem um PDF). */
	public static String textoPdf(byte[] pdf) throws Exception {
		// Loader.loadPDF throws on bytes that are not a PDF; try-with-resources closes the
		// document.
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			return new PDFTextStripper().getText(documento);
		}
	}
}
