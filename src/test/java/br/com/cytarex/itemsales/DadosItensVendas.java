package br.com.cytarex.itemsales;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.io.ByteArrayInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

/**
 * Sementes dos relatórios de itens (março de 2021, lojas 1 e 2): setores, subsetores e seções,
 * itens, vendas nos cupons (ln<loja>mes03/04), notas de entrada, saída e venda NF-e, estoque,
 * custos, log de preços e balanço. Cada semeia() apaga e regrava estas linhas.
 *
 * Loja 1, março: ARROZ 2 un 20,00 (custo 12) e 1 un 10,00 (custo 6); FEIJAO 3 un 15,00 sem custo
 * no cupom (último custo 4,00; entrada a 4,50 em 04/03) e 1 un 5,00 cancelada; REFRI 4 un 40,00
 * (custo 30); VINAGRE 1 un 3,00 cancelada; em 2020 ARROZ 9,00 (03/03) e 7,00 (25/03). Loja 1, abril:
 * REFRI 1 un 10,00. Loja 2, março: ARROZ 5 un 50,00. SABAO (desativado) nunca vende.
 * Notas de março: 8801 compra (loja 1, DISTRIBUIDORA, Simples), 8802 devolução com totais
 * diferentes e 8803 venda NF-e (loja 1, ATACADO), 8804 compra (loja 2, DISTRIBUIDORA).
 */
public class DadosItensVendas {

	/**
	 * Barcodes of the five items. ITENS lists all of them, so each per-item delete below removes
	 * exactly the rows this class inserts.
	 */
	public static final String ARROZ = "7891000000011", FEIJAO = "7891000000028", REFRI = "7891000000035",
			VINAGRE = "7891000000042", SABAO = "7891000000059";
	/**
	 * item() and venda() derive the parents from these codes. Only REFRIGERANTES leads to BEBIDAS
	 * and only GASOSOS to REFRIGERANTES, so a new subsector or brand also needs those two
	 * mappings.
	 */
	public static final int MERCEARIA = 901, BEBIDAS = 902, GRAOS = 9011, REFRIGERANTES = 9021, CEREAIS = 90111,
			LEGUMES = 90112, GASOSOS = 90211, FORNEC_UM = 8801, FORNEC_DOIS = 8802;
	/**
	 * This SQL IN list is reused by every per-item delete. An item left out of it keeps its rows
	 * from the previous run, and the report totals shift.
	 */
	private static final String ITENS = "('" + ARROZ + "', '" + FEIJAO + "', '" + REFRI + "', '" + VINAGRE + "', '" + SABAO + "')";

	public static void semeia() throws Exception {
		// Inserts only when absent, because every item references tax code IS18 and semeia runs
		// before each test.
		BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Rel, Valor) SELECT 'IS18', 'Tributado 18', 'T18', 18 FROM DUAL "
				+ "WHERE NOT EXISTS (SELECT 1 FROM st WHERE St = 'IS18')");
		BancoTeste.executa("central", "DELETE FROM grupo WHERE codGrupo IN (?, ?)", MERCEARIA, BEBIDAS);
		BancoTeste.executa("central", "INSERT INTO grupo (codGrupo, descricao) VALUES (?, 'MERCEARIA IS'), (?, 'BEBIDAS IS')", MERCEARIA, BEBIDAS);
		BancoTeste.executa("central", "DELETE FROM gruposub WHERE CodSubGrupo IN (?, ?)", GRAOS, REFRIGERANTES);
		BancoTeste.executa("central", "INSERT INTO gruposub (CodSubGrupo, CodGrupo, descricao) VALUES (?, ?, 'GRAOS IS'), (?, ?, 'REFRIGERANTES IS')",
				GRAOS, MERCEARIA, REFRIGERANTES, BEBIDAS);
		// Empties the whole table, not only the three brands inserted below.
		BancoTeste.executa("central", "DELETE FROM grupomarca");
		BancoTeste.executa("central", "INSERT INTO grupomarca (CodMarca, CodSubGrupo, Descricao) VALUES (?, ?, 'CEREAIS IS'), (?, ?, 'LEGUMINOSAS IS'), "
				+ "(?, ?, 'GASOSOS IS')", CEREAIS, GRAOS, LEGUMES, GRAOS, GASOSOS, REFRIGERANTES);

		BancoTeste.executa("central", "DELETE FROM itens WHERE codigoBarra IN " + ITENS);
		item(ARROZ, "ARROZ IS", GRAOS, CEREAIS, "5,00", false);
		item(FEIJAO, "FEIJAO IS", GRAOS, LEGUMES, "4,00", false);
		item(REFRI, "REFRI IS", REFRIGERANTES, GASOSOS, "7,00", false);
		item(VINAGRE, "VINAGRE IS", GRAOS, CEREAIS, "2,50", false);
		item(SABAO, "SABAO IS", GRAOS, CEREAIS, "3,00", true);

		// Sales land in the base of their month, so the 01, 03 and 04 bases of both stores are
		// cleared. Base 01 also holds the balance.
		for (int nLoja = 1; nLoja <= 2; nLoja++) {
			for (String mes : new String[] { "01", "03", "04" }) {
				BancoTeste.executa("ln" + nLoja + "mes" + mes, "DELETE FROM zcupomitens");
			}
			BancoTeste.executa("ln" + nLoja + "mes01", "DELETE FROM balancoprodutos");
			BancoTeste.executa("central", "DELETE FROM custoloja" + nLoja + " WHERE codigoBarra IN " + ITENS);
			BancoTeste.executa("central", "DELETE FROM estoquen" + nLoja + " WHERE codigoBarra IN " + ITENS);
		}
		// Each line is the only item of its own coupon, with CCF equal to COO. The COOs 1 to 10
		// never repeat.
		venda(1, "2021-03-05", 1, ARROZ, "ARROZ IS", "2,000", "20,00", "N", 12, CEREAIS);
		venda(1, "2021-03-12", 2, ARROZ, "ARROZ IS", "1,000", "10,00", "N", 6, CEREAIS);
		// Cost 0 means no cost on the coupon. The margin report then takes the 4,50 of note 8801,
		// and the profitability report takes the 4,00 of custoloja1.
		venda(1, "2021-03-05", 3, FEIJAO, "FEIJAO IS", "3,000", "15,00", "N", 0, LEGUMES);
		// Cancelled line: it counts in the gross and cancellation totals, and its cost 2 enters
		// none of the checked cost totals.
		venda(1, "2021-03-05", 4, FEIJAO, "FEIJAO IS", "1,000", "5,00", "S", 2, LEGUMES);
		venda(1, "2021-03-20", 5, REFRI, "REFRI IS", "4,000", "40,00", "N", 30, GASOSOS);
		venda(1, "2021-03-10", 9, VINAGRE, "VINAGRE IS", "1,000", "3,00", "S", 2, CEREAIS);
		// The month base ignores the year, so these 2020 sales share ln1mes03 with March 2021 and
		// only the date tells them apart.
		venda(1, "2020-03-03", 6, ARROZ, "ARROZ IS", "1,000", "9,00", "N", 5, CEREAIS);
		venda(1, "2020-03-25", 10, ARROZ, "ARROZ IS", "1,000", "7,00", "N", 5, CEREAIS);
		venda(1, "2021-04-02", 7, REFRI, "REFRI IS", "1,000", "10,00", "N", 7, GASOSOS);
		venda(2, "2021-03-05", 8, ARROZ, "ARROZ IS", "5,000", "50,00", "N", 25, CEREAIS);

		// Last-cost total for March in store 1: 3 × 5,00 + 3 × 4,00 + 4 × 8,00 = 59.
		BancoTeste.executa("central", "INSERT INTO custoloja1 (codigoBarra, custo) VALUES (?, '5,00'), (?, '4,00'), (?, '8,00'), (?, '2,50')",
				ARROZ, FEIJAO, REFRI, VINAGRE);
		BancoTeste.executa("central", "INSERT INTO custoloja2 (codigoBarra, custo) VALUES (?, '5,50')", ARROZ);
		// Idle value is stock times cost: vinagre 12 × 2,50 = 30, and arroz in April 30 × 5,00 =
		// 150. Feijão has no stock row.
		BancoTeste.executa("central", "INSERT INTO estoquen1 (codigoBarra, qtd) VALUES (?, 30), (?, 12)", ARROZ, VINAGRE);
		// Balance quantities add across counts, so arroz has 7 + 1 = 8.
		BancoTeste.executa("ln1mes01", "INSERT INTO balancoprodutos (nBalanco, descricao, codigoBarra, qtd) VALUES (1, 'ARROZ IS', ?, 7), "
				+ "(1, 'FEIJAO IS', ?, 3), (2, 'ARROZ IS', ?, 1)", ARROZ, FEIJAO, ARROZ);

		BancoTeste.executa("central", "DELETE FROM logpreco2 WHERE CodigoBarras IN " + ITENS);
		// PrecoAnt '0' is what marks the refri as new in store 1. The arroz change from 6,00 keeps
		// it old.
		BancoTeste.executa("central", "INSERT INTO logpreco2 (nLoja, Data, Hora, CodigoBarras, PrecoAnt, PrecoNovo) VALUES "
				+ "(1, '2021-03-02', '08:00:00', ?, '0', '10,00'), (1, '2021-03-02', '08:00:00', ?, '6,00', '5,00')", REFRI, ARROZ);

		BancoTeste.executa("central", "DELETE FROM fornecedor WHERE codFornec IN (?, ?)", FORNEC_UM, FORNEC_DOIS);
		// Only DISTRIBUIDORA has simples 1, so the Simples filter keeps notes 8801 and 8804 (177 +
		// 60 = 237) and rejects ATACADO.
		BancoTeste.executa("central", "INSERT INTO fornecedor (codFornec, nome, simples) VALUES (?, 'DISTRIBUIDORA IS', 1), (?, 'ATACADO IS', 0)",
				FORNEC_UM, FORNEC_DOIS);
		// Empties all of compras, but compraprodutos only for notes 8801 to 8809.
		BancoTeste.executa("central", "DELETE FROM compras");
		BancoTeste.executa("central", "DELETE FROM compraprodutos WHERE nNota BETWEEN 8801 AND 8809");
		// Note totals use a dot decimal and product values a comma. 177.00 = 50 + 27 + 100.
		compra(8801, 1, FORNEC_UM, "COMPRA", "NFE", "2021-03-04", "177.00", "177.00");
		produto(8801, 1, ARROZ, "ARROZ IS", "2021-03-04", "1102", "10", "5,00", "50,00");
		produto(8801, 1, FEIJAO, "FEIJAO IS", "2021-03-04", "1102", "6", "4,50", "27,00");
		produto(8801, 1, REFRI, "REFRI IS", "2021-03-04", "1102", "20", "5,00", "100,00");
		// Note total 12.00 against products 10.00 gives the −2 difference. CFOP 5202 makes its 2
		// arroz an exit.
		compra(8802, 1, FORNEC_DOIS, "DEVOLUCAO", "DEV", "2021-03-15", "12.00", "10.00");
		produto(8802, 1, ARROZ, "ARROZ IS", "2021-03-15", "5202", "2", "5,00", "10,00");
		// Movement VENDA with CFOP 5102 makes this the only NF-e sale. It is outside the note
		// report's COMPRA/DEVOLUCAO filter.
		compra(8803, 1, FORNEC_DOIS, "VENDA", "NFE", "2021-03-18", "36.00", "36.00");
		produto(8803, 1, REFRI, "REFRI IS", "2021-03-18", "5102", "3", "12,00", "36,00");
		compra(8804, 2, FORNEC_UM, "COMPRA", "NFE", "2021-03-04", "60.00", "60.00");
		produto(8804, 2, ARROZ, "ARROZ IS", "2021-03-04", "1102", "12", "5,00", "60,00");
	}

	private static void item(String codigoBarra, String descricao, int codGrupoSub, int codGrupoMarca, String ultimoCusto, boolean desativado)
			throws Exception {
		// The sector follows from the subsector, the same rule venda() applies on the coupon.
		int codGrupo = codGrupoSub == REFRIGERANTES ? BEBIDAS : MERCEARIA;
		BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, st, codGrupo, codGrupoSub, codGrupoMarca, ultimoCusto, coddesativado) "
				+ "VALUES (?, ?, 'IS18', ?, ?, ?, ?, ?)", codigoBarra, descricao, codGrupo, codGrupoSub, codGrupoMarca, ultimoCusto, desativado);
	}

	/** Um item de cupom (um cupom por linha) na base do mês da data; o setor e o subsetor gravados no cupom são os do cadastro. */
	private static void venda(int nLoja, String data, int coo, String codigo, String descricao, String qtd, String valorTotal, String indCancel,
			double custo, int codMarca) throws Exception {
		int codSubSetor = codMarca == GASOSOS ? REFRIGERANTES : GRAOS;
		int codSetor = codSubSetor == REFRIGERANTES ? BEBIDAS : MERCEARIA;
		// The base comes from characters 5 to 7 of a yyyy-MM-dd date, so "2021-03-05" goes to
		// ln1mes03; a month not cleared above keeps earlier rows. valorUnitario is always 10,00,
		// whatever qty and total are.
		BancoTeste.executa("ln" + nLoja + "mes" + data.substring(5, 7), "INSERT INTO zcupomitens (nECF, CCF, COO, nItem, Codigo, Descricao, Qtd, "
				+ "Unidade, valorUnitario, ValorTotal, Alq, IndCancel, data, hora, CodSetor, CodSubSetor, codMarca, custo) "
				+ "VALUES (1, ?, ?, 1, ?, ?, ?, 'UN', '10,00', ?, 'IS18', ?, ?, '10:00:00', ?, ?, ?, ?)",
				coo, coo, codigo, descricao, qtd, valorTotal, indCancel, data, codSetor, codSubSetor, codMarca, custo);
	}

	private static void compra(int nNota, int nLoja, int codFornec, String movimentacao, String tipo, String data, String totalNota,
			String totalProdutos) throws Exception {
		// nCompra repeats the note number and every date is the note date. Any supplier other than
		// FORNEC_UM gets the ATACADO name.
		BancoTeste.executa("central", "INSERT INTO compras (nCompra, nNota, nLoja, codFornec, nomeFornec, movimentacao, tipo, status, dataLan, dataStatus, "
				+ "dataEmissao, dataRecto, dataVencimento, dataConferencia, totalNota, totalProdutos) VALUES (?, ?, ?, ?, ?, ?, ?, 'F', ?, ?, ?, ?, ?, ?, ?, ?)",
				nNota, nNota, nLoja, codFornec, codFornec == FORNEC_UM ? "DISTRIBUIDORA IS" : "ATACADO IS", movimentacao, tipo, data, data, data, data, data,
				data, totalNota, totalProdutos);
	}

	private static void produto(int nNota, int nLoja, String codigoBarra, String descricao, String data, String cfop, String qtd, String custo,
			String total) throws Exception {
		// qtdEntradaEstoque always equals the note quantity.
		BancoTeste.executa("central", "INSERT INTO compraprodutos (nCompra, nNota, nLoja, codigoBarra, descricao, dataEntrada, cfop, qtd, "
				+ "qtdEntradaEstoque, custo, total) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", nNota, nNota, nLoja, codigoBarra, descricao, data, cfop,
				qtd, qtd, custo, total);
	}

	/** O "relatorio" dos dados de uma resposta de /restrict/json (falha se a resposta for um erro). */
	public static JSONObject relatorio(JSONObject resposta) {
		// A failed response ends the test with the whole response text as the message.
		if (!resposta.getBoolean("status")) {
			throw new AssertionError(resposta.toString());
		}
		return resposta.getJSONObject("dados").getJSONObject("relatorio");
	}

	/** O texto do PDF que a lógica de /restrict/pdf devolve para o relatório dado. */
	public static String pdf(ClienteTeste cliente, String logica, JSONObject relatorio) throws Exception {
		// The report travels as a query parameter holding its JSON text.
		return textoPdf(cliente.get("/restrict/pdf", "logic", logica, "relatorio", relatorio.toString()).body());
	}

	/** O texto da planilha que a lógica de /restrict/excel devolve para o relatório dado. */
	public static String excel(ClienteTeste cliente, String logica, JSONObject relatorio) throws Exception {
		return textoExcel(cliente.get("/restrict/excel", "logic", logica, "relatorio", relatorio.toString()).body());
	}

	/** O texto de um PDF (falha se os bytes não forem um PDF). */
	public static String textoPdf(byte[] pdf) throws Exception {
		try (PDDocument documento = Loader.loadPDF(pdf)) {
			return new PDFTextStripper().getText(documento);
		}
	}

	/** O texto de todas as células da primeira planilha, uma linha por linha da planilha (falha se não for XLSX). */
	public static String textoExcel(byte[] xlsx) throws Exception {
		StringBuilder texto = new StringBuilder();
		// Only the first sheet is read. Each cell is followed by a space and each row by a
		// newline, so expected texts join cells with single spaces.
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet) {
				for (Cell cell : row) {
					texto.append(cell.toString()).append(' ');
				}
				texto.append('\n');
			}
		}
		return texto.toString();
	}
}
