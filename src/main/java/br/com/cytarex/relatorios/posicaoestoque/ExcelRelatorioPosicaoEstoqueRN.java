/*
 * Writes one stock-position sheet into a streaming POI workbook from a RelatorioPosicaoEstoque.
 * gera opens a database connection, creates the sheet, then calls montaCabecalho,
 * criaColunasHeaderItens and criaLinhasContas in that order. A row cursor is threaded through
 * them: each method takes the next free zero-based row index and returns the index after the last
 * row it wrote, so each block starts right below the previous one. The connection is only handed
 * to the exception handler when a ConnectionException occurs, and is closed in the finally block.
 */
package br.com.cytarex.relatorios.posicaoestoque;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class ExcelRelatorioPosicaoEstoqueRN {

	private SessionObject sessionObject;
	/**
	 * Right-hand column name for every merged header range; ranges are built as A1-style strings
	 * "A<row>:<lastColumn><row>".
	 */
	private final String lastColumn;

	public ExcelRelatorioPosicaoEstoqueRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
		this.lastColumn = GeneralUtils.excelNumberColToName(11);
	}

	/**
	 * Populates a new sheet in the caller's workbook; writing the workbook out and disposing of it
	 * stay with the caller.
	 */
	public void gera(RelatorioPosicaoEstoque relatorio, SXSSFWorkbook wb) throws RNException {
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			// POI rejects a second sheet with the same name, so calling gera twice on one workbook
			// fails here.
			SXSSFSheet sheet = wb.createSheet("POSICAO DE ESTOQUE");

			// The cursor must start at 0 because montaCabecalho resets it to the absolute row 5
			// after the title block.
			int cursor = 0;
			cursor = montaCabecalho(relatorio, sheet, wb, cursor);

			cursor = criaColunasHeaderItens(sheet, wb, cursor);

			cursor = criaLinhasContas(relatorio.getItens(), sheet, wb, cursor);

		} catch (ConnectionException connectionException) {
			// Only ConnectionException is translated through the handler, which returns the
			// exception to throw; runtime errors from building the sheet propagate unchanged.
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			// A failure while closing is printed to stderr and swallowed, so it does not replace
			// the exception or normal return of the try block.
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Writes one row per item starting at cursor and returns cursor plus the number of items; an
	 * empty list writes nothing and returns cursor unchanged. Six styles are built per call
	 * (white, yellow and green fills, each left- and right-aligned). Left styles go on the two
	 * text columns and right styles on the nine value columns.
	 */
	private int criaLinhasContas(List<ItemPosicao> itens, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {

		// One bold italic font is shared by all six styles, so changing it changes every item row.
		Font fontPagamento = wb.createFont();
		fontPagamento.setBold(true);
		fontPagamento.setItalic(true);

		final CellStyle linhaPagamentoStyleLeftBranca = wb.createCellStyle();
		linhaPagamentoStyleLeftBranca.setFont(fontPagamento);
		linhaPagamentoStyleLeftBranca.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
		linhaPagamentoStyleLeftBranca.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleLeftBranca.setAlignment(HorizontalAlignment.LEFT);
		linhaPagamentoStyleLeftBranca.setVerticalAlignment(VerticalAlignment.CENTER);

		final CellStyle linhaPagamentoStyleRightBranca = wb.createCellStyle();
		linhaPagamentoStyleRightBranca.setFont(fontPagamento);
		linhaPagamentoStyleRightBranca.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
		linhaPagamentoStyleRightBranca.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleRightBranca.setAlignment(HorizontalAlignment.RIGHT);
		linhaPagamentoStyleRightBranca.setVerticalAlignment(VerticalAlignment.CENTER);

		final CellStyle linhaPagamentoStyleLeftAmarela = wb.createCellStyle();
		linhaPagamentoStyleLeftAmarela.setFont(fontPagamento);
		linhaPagamentoStyleLeftAmarela.setFillForegroundColor(new XSSFColor(IndexedColors.LIGHT_YELLOW).getIndex());
		linhaPagamentoStyleLeftAmarela.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleLeftAmarela.setAlignment(HorizontalAlignment.LEFT);
		linhaPagamentoStyleLeftAmarela.setVerticalAlignment(VerticalAlignment.CENTER);

		final CellStyle linhaPagamentoStyleRightAmarela = wb.createCellStyle();
		linhaPagamentoStyleRightAmarela.setFont(fontPagamento);
		linhaPagamentoStyleRightAmarela.setFillForegroundColor(new XSSFColor(IndexedColors.LIGHT_YELLOW).getIndex());
		linhaPagamentoStyleRightAmarela.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleRightAmarela.setAlignment(HorizontalAlignment.RIGHT);
		linhaPagamentoStyleRightAmarela.setVerticalAlignment(VerticalAlignment.CENTER);

		final CellStyle linhaPagamentoStyleLeftVerde = wb.createCellStyle();
		linhaPagamentoStyleLeftVerde.setFont(fontPagamento);
		linhaPagamentoStyleLeftVerde.setFillForegroundColor(new XSSFColor(IndexedColors.LIGHT_GREEN).getIndex());
		linhaPagamentoStyleLeftVerde.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleLeftVerde.setAlignment(HorizontalAlignment.LEFT);
		linhaPagamentoStyleLeftVerde.setVerticalAlignment(VerticalAlignment.CENTER);

		final CellStyle linhaPagamentoStyleRightVerde = wb.createCellStyle();
		linhaPagamentoStyleRightVerde.setFont(fontPagamento);
		linhaPagamentoStyleRightVerde.setFillForegroundColor(new XSSFColor(IndexedColors.LIGHT_GREEN).getIndex());
		linhaPagamentoStyleRightVerde.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleRightVerde.setAlignment(HorizontalAlignment.RIGHT);
		linhaPagamentoStyleRightVerde.setVerticalAlignment(VerticalAlignment.CENTER);

		// Sorts the caller's list in place, so the report's item list stays reordered after gera.
		// String.compareTo is case-sensitive, so "a" sorts after "Z", and a null description makes
		// the sort throw.
		itens.sort((a, b) -> a.getDescricao().compareTo(b.getDescricao()));

		for (ItemPosicao item : itens) {
			SXSSFRow linha = sheet.createRow(cursor);

			CellStyle styleLeft;
			CellStyle styleRight;

			// Only items that took part in the balance get a color; all others stay white.
			if (item.participouBalanco()) {
				double variacao = GeneralUtils.calculaMargemCrescimento(item.getQtdTotalBalanco(), item.getQtdEstoque());

				// Thresholds are inclusive: a variation of 30 is green, 29.99 is white, -30 is
				// yellow and -29.99 is white.
				if (variacao >= 30d) {
					styleLeft = linhaPagamentoStyleLeftVerde;
					styleRight = linhaPagamentoStyleRightVerde;
				} else if (variacao <= -30d) {
					styleLeft = linhaPagamentoStyleLeftAmarela;
					styleRight = linhaPagamentoStyleRightAmarela;
				} else {
					styleLeft = linhaPagamentoStyleLeftBranca;
					styleRight = linhaPagamentoStyleRightBranca;
				}
			} else {
				styleLeft = linhaPagamentoStyleLeftBranca;
				styleRight = linhaPagamentoStyleRightBranca;
			}

			// Every value below is written as a formatted string, not a number, so the spreadsheet
			// cannot sum or sort these columns numerically.
			SXSSFCell cell = linha.createCell(0);
			cell.setCellValue(item.getCodigoBarra());
			cell.setCellStyle(styleLeft);

			cell = linha.createCell(1);
			cell.setCellValue(item.getDescricao());
			cell.setCellStyle(styleLeft);

			cell = linha.createCell(2);
			// Stock quantity is passed '.' as the separator argument, while the margin columns
			// below are passed ','.
			cell.setCellValue(GeneralUtils.formataNumero(item.getQtdEstoque(), 2, '.'));
			cell.setCellStyle(styleRight);

			cell = linha.createCell(3);
			cell.setCellValue(GeneralUtils.formataMoeda(item.getCustoUnitario()));
			cell.setCellStyle(styleRight);

			cell = linha.createCell(4);
			cell.setCellValue(GeneralUtils.formataMoeda(item.getPrecoUnitario()));
			cell.setCellStyle(styleRight);

			cell = linha.createCell(5);
			// Margin from unit price and unit cost, unlike column 10, which uses the balance
			// totals.
			cell.setCellValue(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(item.getPrecoUnitario(), item.getCustoUnitario()), 2, ','));
			cell.setCellStyle(styleRight);

			cell = linha.createCell(6);
			// Balance columns are left as empty strings when the item has no balance value, rather
			// than being skipped, so every row has all eleven cells styled.
			cell.setCellValue(item.getQtdTotalBalanco() != null ? GeneralUtils.formataNumero(item.getQtdTotalBalanco(), 2, '.') : "");
			cell.setCellStyle(styleRight);

			cell = linha.createCell(7);
			cell.setCellValue(item.getCustoTotalBalanco() != null ? GeneralUtils.formataMoeda(item.getCustoTotalBalanco()) : "");
			cell.setCellStyle(styleRight);

			cell = linha.createCell(8);
			cell.setCellValue(item.getVendaTotalBalanco() != null ? GeneralUtils.formataMoeda(item.getVendaTotalBalanco()) : "");
			cell.setCellStyle(styleRight);

			cell = linha.createCell(9);
			cell.setCellValue(item.getLucroTotalBalanco() != null ? GeneralUtils.formataMoeda(item.getLucroTotalBalanco()) : "");
			cell.setCellStyle(styleRight);

			cell = linha.createCell(10);
			// The balance margin is guarded only by the balance quantity, so it requires the
			// balance sale and cost totals to be non-null whenever the quantity is.
			cell.setCellValue(item.getQtdTotalBalanco() != null
					? GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(item.getVendaTotalBalanco().doubleValue(), item.getCustoTotalBalanco().doubleValue()), 2, ',')
					: "");
			cell.setCellStyle(styleRight);

			// One row per item; the returned cursor points below the last item.
			cursor++;
		}

		return cursor;
	}

	/**
	 * Writes the single title row for the item table at cursor and returns cursor + 1. The eleven
	 * titles line up with the eleven cells that criaLinhasContas writes per item. Both styles are
	 * centered with a 25% grey fill, so the left and right variants look identical.
	 */
	private int criaColunasHeaderItens(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		Font fontPagamento = wb.createFont();
		fontPagamento.setBold(true);
		fontPagamento.setItalic(true);
		
		final CellStyle linhaTituloContasStyleLeft = wb.createCellStyle();
		fontPagamento.setBold(true);
		fontPagamento.setItalic(true);
		linhaTituloContasStyleLeft.setFont(fontPagamento);
		linhaTituloContasStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_25_PERCENT).getIndex());
		linhaTituloContasStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTituloContasStyleLeft.setAlignment(HorizontalAlignment.CENTER);
		linhaTituloContasStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

		final CellStyle linhaTituloContasStyleRight = wb.createCellStyle();
		fontPagamento.setBold(true);
		fontPagamento.setItalic(true);
		linhaTituloContasStyleRight.setFont(fontPagamento);
		linhaTituloContasStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_25_PERCENT).getIndex());
		linhaTituloContasStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTituloContasStyleRight.setAlignment(HorizontalAlignment.CENTER);
		linhaTituloContasStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
		
		// Must be called after montaCabecalho so this row sits below the summary block and
		// directly above the first item row.
		SXSSFRow linha = sheet.createRow(cursor);

		SXSSFCell cell = linha.createCell(0);
		cell.setCellValue("COD");
		cell.setCellStyle(linhaTituloContasStyleLeft);

		cell = linha.createCell(1);
		cell.setCellValue("DESCRICAO");
		cell.setCellStyle(linhaTituloContasStyleLeft);

		cell = linha.createCell(2);
		cell.setCellValue("ESTOQUE");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(3);
		cell.setCellValue("CUSTO UNIT");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(4);
		cell.setCellValue("PRECO UNIT");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(5);
		cell.setCellValue("MARG(%)");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(6);
		cell.setCellValue("QTD BALANÇO");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(7);
		cell.setCellValue("CUSTO BALANÇO");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(8);
		cell.setCellValue("VENDA BALANÇO");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(9);
		cell.setCellValue("LUCRO BALANÇO");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cell = linha.createCell(10);
		cell.setCellValue("MARG(%) BALANÇO");
		cell.setCellStyle(linhaTituloContasStyleRight);

		cursor++;
		
		return cursor;		
	}

	/**
	 * Builds the report header and returns the first free row. It writes a title merged over five
	 * rows, a store line, optional item and supplier lines, a row of column labels, then totals
	 * rows for the whole stock, for items in the balance and for items outside it. With cursor 0
	 * and no optional lines, the rows used are 0 to 9 and it returns 10. With both optional lines,
	 * it returns 12.
	 */
	private int montaCabecalho(RelatorioPosicaoEstoque relatorio, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) throws RNException {
		
		final CellStyle headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		final Font headerFont = wb.createFont();
		headerFont.setBold(true);
		headerFont.setItalic(true);
		// White bold italic text on a dark blue fill; headerStyle2 reuses this same font object.
		headerFont.setColor(IndexedColors.WHITE.getIndex());
		headerStyle.setFont(headerFont);
		headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle.setWrapText(true);

		SXSSFRow linha = sheet.createRow(cursor);
		SXSSFCell celula = linha.createCell(0);
		celula.setCellValue("POSIÇÃO DE ESTOQUE");
		celula.setCellStyle(headerStyle);

		// A1 rows are one-based, so with cursor 0 the range is "A1:<lastColumn>5", covering
		// zero-based rows 0 to 4. Only cell 0 of the first row is created; the merge spans the
		// rest.
		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + lastColumn + (cursor + 5));
		sheet.addMergedRegion(regiaoCabecalho);

		// Absolute assignment rather than cursor + 5, which matches only when the method is
		// entered with cursor 0, as gera does.
		cursor = 5;

		// 3a linha
		final CellStyle headerStyle2 = wb.createCellStyle();
		headerStyle2.setAlignment(HorizontalAlignment.LEFT);
		headerStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
		headerStyle2.setFont(headerFont);
		headerStyle2.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		headerStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle2.setWrapText(true);

		linha = sheet.createRow(cursor);
		// The single-row merge uses cursor + 1 on both ends to convert the zero-based index to an
		// A1 row, e.g. cursor 5 gives "A6:<lastColumn>6".
		regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + lastColumn + (cursor + 1));
		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle2);
		celula.setCellValue("LOJA " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia());

		sheet.addMergedRegion(regiaoCabecalho);
		cursor++;

		// 4a linha
		if (relatorio.getItem() != null) {
			linha = sheet.createRow(cursor);
			regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + lastColumn + (cursor + 1));
			celula = linha.createCell(0);
			celula.setCellStyle(headerStyle2);
			celula.setCellValue(relatorio.getItem().getCodigoBarra() + " - " + relatorio.getItem().getDescricao());

			sheet.addMergedRegion(regiaoCabecalho);
			cursor++;
		}

		// 5a linha
		if (relatorio.getFornecedor() != null) {
			linha = sheet.createRow(cursor);
			regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + lastColumn + (cursor + 1));
			celula = linha.createCell(0);
			celula.setCellStyle(headerStyle2);
			celula.setCellValue(relatorio.getFornecedor().getNome());

			sheet.addMergedRegion(regiaoCabecalho);
			cursor++;
		}

		// 6a linha
		linha = sheet.createRow(cursor);

		// Column labels for the three totals rows below. They use only columns 0 to 5 and are not
		// merged, and cell 0 is deliberately blank above the row captions.
		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle);
		celula.setCellValue("");

		celula = linha.createCell(1);
		celula.setCellStyle(headerStyle);
		celula.setCellValue("QUANTIDADE");

		celula = linha.createCell(2);
		celula.setCellStyle(headerStyle);
		celula.setCellValue("CUSTO");

		celula = linha.createCell(3);
		celula.setCellStyle(headerStyle);
		celula.setCellValue("VENDA");

		celula = linha.createCell(4);
		celula.setCellStyle(headerStyle);
		celula.setCellValue("LUCRO");

		celula = linha.createCell(5);
		celula.setCellStyle(headerStyle);
		celula.setCellValue("MARG(%)");

		cursor++;

		// 7a linha
		final CellStyle headerStyle3 = wb.createCellStyle();
		headerStyle3.setAlignment(HorizontalAlignment.CENTER);
		headerStyle3.setVerticalAlignment(VerticalAlignment.CENTER);
		// A separate black font is needed because headerFont is white and would be invisible on
		// the white fill.
		final Font headerFontBlack = wb.createFont();
		headerFontBlack.setBold(true);
		headerFontBlack.setItalic(true);
		headerFontBlack.setColor(IndexedColors.BLACK.getIndex());
		headerStyle3.setFont(headerFontBlack);
		headerStyle3.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
		headerStyle3.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle3.setWrapText(true);

		linha = sheet.createRow(cursor);

		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue("POSIÇÃO");

		celula = linha.createCell(1);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(relatorio.getTotalItens());

		// Whole-stock totals are summed here from the item list, while the balance rows below take
		// totals already computed by the report object.
		double custoTotal = relatorio.getItens().stream().mapToDouble(ItemPosicao::getCustoTotalEstoque).sum();
		celula = linha.createCell(2);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(custoTotal));

		double vendaTotal = relatorio.getItens().stream().mapToDouble(ItemPosicao::getVendaTotalEstoque).sum();
		celula = linha.createCell(3);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(vendaTotal));

		double lucroTotal = relatorio.getItens().stream().mapToDouble(ItemPosicao::getLucroTotalEstoque).sum();
		celula = linha.createCell(4);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(lucroTotal));

		celula = linha.createCell(5);
		celula.setCellStyle(headerStyle3);
		// Margin over the summed sale and cost, not an average of per-item margins, so large items
		// weigh more.
		celula.setCellValue(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(vendaTotal, custoTotal), 2, ','));

		cursor++;

		// 8a linha

		linha = sheet.createRow(cursor);

		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue("BALANÇO");

		celula = linha.createCell(1);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(relatorio.getTotalItensParticiparamBalanco());

		// Balance totals come from the report; this row and the next split the items into those
		// inside and outside the balance.
		double custoTotalBalanco = relatorio.getCustoTotalItensParticiparamBalanco();
		celula = linha.createCell(2);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(custoTotalBalanco));

		double vendaTotalBalanco = relatorio.getVendaTotalItensParticiparamBalanco();
		celula = linha.createCell(3);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(vendaTotalBalanco));

		double lucroTotalBalanco = relatorio.getLucroTotalItensParticiparamBalanco();
		celula = linha.createCell(4);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(lucroTotalBalanco));

		celula = linha.createCell(5);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(vendaTotalBalanco, custoTotalBalanco), 2, ','));

		cursor++;

		// 9a linha

		linha = sheet.createRow(cursor);

		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue("ITENS FORA DO BALANÇO");

		celula = linha.createCell(1);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(relatorio.getTotalItensNaoParticiparamBalanco());

		// Totals for items outside the balance, laid out like the two rows above so the three rows
		// can be compared column by column.
		double custoTotalForaBalanco = relatorio.getCustoTotalItensNaoParticiparamBalanco();
		celula = linha.createCell(2);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(custoTotalForaBalanco));

		double vendaTotalForaBalanco = relatorio.getVendaTotalItensNaoParticiparamBalanco();
		celula = linha.createCell(3);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(vendaTotalForaBalanco));

		double lucroTotalForaBalanco = relatorio.getLucroTotalItensNaoParticiparamBalanco();
		celula = linha.createCell(4);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataMoeda(lucroTotalForaBalanco));

		celula = linha.createCell(5);
		celula.setCellStyle(headerStyle3);
		celula.setCellValue(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(vendaTotalForaBalanco, custoTotalForaBalanco), 2, ','));

		cursor++;
		
		// Returned cursor is the row right after "ITENS FORA DO BALANÇO", where
		// criaColunasHeaderItens writes the item title row.
		return cursor;
	}
}
