/*
 * Fills an "ENTRADAS_E_SAIDAS" sheet in a streaming workbook with a stock entries-and-exits report
 * for one store. gera opens a system database connection, which is handed only to the exception
 * handlers and closed in finally. It has RelatorioEntradasESaidasRN rebuild the report for the
 * chosen item-search format, then writes the header, the column titles and the item rows in that
 * order. Each writer takes the next free row index and returns the one after what it wrote, so the
 * three calls must stay in sequence. Each writer also creates its own cell styles on the workbook.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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

public class ExcelRelatorioEntradasESaidasRN {

	/**
	 * Passed on to the report logic and to the exception handlers.
	 */
	private SessionObject sessionObject;

	public ExcelRelatorioEntradasESaidasRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * The parameter is reassigned to the report returned by RelatorioEntradasESaidasRN, so the
	 * header and rows use the rebuilt report's store, dates and items. For a format not handled by
	 * the switch, the incoming report is used unchanged.
	 */
	public void gera(RelatorioEntradasESaidas relatorio, SXSSFWorkbook wb)
			throws RNException {
		Connection conServerDBLogs = null;
		try {
			// The connection is opened before any work so that both exception handlers can receive
			// it. If opening throws ConnectionException, the handler receives null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration
					.getSystemDBConf());

			RelatorioEntradasESaidasRN relatorioEntradasESaidasRN = new RelatorioEntradasESaidasRN(
					sessionObject);
			switch (relatorio.getFormatoBuscaItens()) {
			case TODOS:
				relatorio = relatorioEntradasESaidasRN
						.gera(relatorio.getDataInicial(),
								relatorio.getDataFinal(), relatorio.getLoja()
										.getnLoja().intValue());
				break;
			// ITEM and VARIOS_ITENS call the same overload with the selected items reduced to
			// their barcodes. They differ only in how montaCabecalho labels the filter.
			case ITEM:
				relatorio = relatorioEntradasESaidasRN.gera(relatorio
						.getDataInicial(), relatorio.getDataFinal(), relatorio
						.getLoja().getnLoja().intValue(), relatorio
						.getItensSelecionados().stream()
						.map(Item::getCodigoBarra).toArray(String[]::new));
				break;
			case VARIOS_ITENS:
				relatorio = relatorioEntradasESaidasRN.gera(relatorio
						.getDataInicial(), relatorio.getDataFinal(), relatorio
						.getLoja().getnLoja().intValue(), relatorio
						.getItensSelecionados().stream()
						.map(Item::getCodigoBarra).toArray(String[]::new));
				break;
			}
			// Apache POI rejects a second sheet with a name already in the workbook, so each
			// workbook can take this report only once.
			SXSSFSheet sheet = wb.createSheet("ENTRADAS_E_SAIDAS");
			// Starting at row 0, the header returns 7 or 8. The titles then take that row and the
			// item rows follow; for example, 8, then 9, then 9 plus the item count.
			int cursor = montaCabecalho(relatorio, sheet, wb, 0);
			cursor = montaTitulosItens(sheet, wb, cursor);
			cursor = montaLinhasItens(relatorio.getItens(), sheet, wb, cursor);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException,
					conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs,
					sessionObject);
		} finally {
			try {
				// Catching Exception also absorbs the NullPointerException raised here when the
				// connection was never opened, so only the printed message remains.
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
	}

	/**
	 * Writes one row per item, sorted by description, in five columns: barcode, description,
	 * balance, entries and exits. Items marked novo get a grey fill instead of white. The method
	 * returns the row after the last item, or the starting cursor when the map is empty.
	 */
	private int montaLinhasItens(Map<String, MovimentacoesItem> map,
			SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();//style linhas itens
		// The one bold italic font is shared by all four styles.
		Font fontTitulosItem = wb.createFont();
		fontTitulosItem.setBold(true);
		fontTitulosItem.setItalic(true);
		linhaTitulosItemStyleRight.setFont(fontTitulosItem);
		linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());//branco
		linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
		linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
		
		CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();//style linhas itens
		linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
		linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());//branco
		linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
		//style linhas itens novos
		CellStyle linhaTitulosItemStyleRightVerde = wb.createCellStyle();
		linhaTitulosItemStyleRightVerde.setFont(fontTitulosItem);
		linhaTitulosItemStyleRightVerde.setFillForegroundColor(new XSSFColor(
				IndexedColors.GREY_40_PERCENT).getIndex());
		linhaTitulosItemStyleRightVerde
				.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleRightVerde.setAlignment(HorizontalAlignment.RIGHT);
		linhaTitulosItemStyleRightVerde
				.setVerticalAlignment(VerticalAlignment.CENTER);
		
		CellStyle linhaTitulosItemStyleLeftVerde = wb.createCellStyle();
		linhaTitulosItemStyleLeftVerde.setFont(fontTitulosItem);
		linhaTitulosItemStyleLeftVerde.setFillForegroundColor(new XSSFColor(
				IndexedColors.GREY_40_PERCENT).getIndex());
		linhaTitulosItemStyleLeftVerde
				.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleLeftVerde.setAlignment(HorizontalAlignment.LEFT);
		linhaTitulosItemStyleLeftVerde
				.setVerticalAlignment(VerticalAlignment.CENTER);
		// The map's values are copied into a list so they can be sorted by description, ascending
		// with String.compareTo. A null description makes the comparison throw.
		List<MovimentacoesItem> itens = map.values().stream()
				.collect(Collectors.toList());
		itens.sort((a, b) -> a.getDescricao().compareTo(b.getDescricao()));
		
		for (MovimentacoesItem item : itens) {
			SXSSFRow linhaItem = sheet.createRow(cursor);
			SXSSFCell cell = linhaItem.createCell(0);
			cell.setCellStyle(item.isNovo()? linhaTitulosItemStyleLeftVerde : linhaTitulosItemStyleLeft); //CODIGO
			cell.setCellValue(item.getCodigoBarra());
			
			cell = linhaItem.createCell(1);
			cell.setCellStyle(item.isNovo()? linhaTitulosItemStyleLeftVerde : linhaTitulosItemStyleLeft); //DESCRICAO
			cell.setCellValue(item.getDescricao());
			
			cell = linhaItem.createCell(2);
			cell.setCellStyle(item.isNovo()? linhaTitulosItemStyleRightVerde : linhaTitulosItemStyleRight); //QTD BALANÇO
			// The quantities go in as strings from GeneralUtils.formataNumero, so the spreadsheet
			// stores them as text, not numbers.
			cell.setCellValue(GeneralUtils.formataNumero(item.getQtdBalanco(), 2, '.'));
			
			cell = linhaItem.createCell(3);
			cell.setCellStyle(item.isNovo()? linhaTitulosItemStyleRightVerde : linhaTitulosItemStyleRight); //QTD ENTRADA
			cell.setCellValue(GeneralUtils.formataNumero(item.getQtdEntradas(), 2, '.'));
			
			cell = linhaItem.createCell(4);
			cell.setCellStyle(item.isNovo()? linhaTitulosItemStyleRightVerde : linhaTitulosItemStyleRight); //QTD SAIDA
			cell.setCellValue(GeneralUtils.formataNumero(item.getQtdSaidas(), 2, '.'));
			
			// Each item advances one row; starting at 9 with three items, the method returns 12.
			cursor++;
		}
		return cursor;
	}

	/**
	 * Writes the single column-title row at cursor with a GREY_50_PERCENT fill. It aligns the text
	 * columns left and the quantity columns right, matching the item rows, and returns cursor + 1.
	 */
	private int montaTitulosItens(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();//style linha titulos
		Font fontTitulosItem = wb.createFont();
		fontTitulosItem.setBold(true);
		fontTitulosItem.setItalic(true);
		linhaTitulosItemStyleRight.setFont(fontTitulosItem);
		linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(
				IndexedColors.GREY_50_PERCENT).getIndex());
		linhaTitulosItemStyleRight
				.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
		linhaTitulosItemStyleRight
				.setVerticalAlignment(VerticalAlignment.CENTER);
		
		CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
		linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
		linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(
				IndexedColors.GREY_50_PERCENT).getIndex());
		linhaTitulosItemStyleLeft
				.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaTitulosItemStyleLeft
				.setVerticalAlignment(VerticalAlignment.CENTER);
		
		SXSSFRow linhaItem = sheet.createRow(cursor);
		SXSSFCell cell = linhaItem.createCell(0);
		cell.setCellStyle(linhaTitulosItemStyleLeft); //CODIGO
		cell.setCellValue("COD BARRAS");
		
		cell = linhaItem.createCell(1);
		cell.setCellStyle(linhaTitulosItemStyleLeft); //DESCRICAO
		cell.setCellValue("DESCRIÇÃO");
		
		cell = linhaItem.createCell(2);
		cell.setCellStyle(linhaTitulosItemStyleRight); //QTD BALANÇO
		cell.setCellValue("QTD BALANÇO");
		
		cell = linhaItem.createCell(3);
		cell.setCellStyle(linhaTitulosItemStyleRight); //QTD ENTRADA
		cell.setCellValue("QTD ENTRADA");
		
		cell = linhaItem.createCell(4);
		cell.setCellStyle(linhaTitulosItemStyleRight); //QTD SAIDA
		cell.setCellValue("QTD SAÍDA");
		
		cursor++;
		return cursor;
	}

	/**
	 * The merged regions are fixed cell addresses while the first row comes from cursor, so the
	 * layout holds only when cursor is 0.
	 */
	private int montaCabecalho(RelatorioEntradasESaidas relatorio,
			SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		CellStyle headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		Font headerFont = wb.createFont();
		headerFont.setBold(true);
		headerFont.setItalic(true);
		headerFont.setColor(IndexedColors.WHITE.getIndex());
		headerStyle.setFont(headerFont);
		headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE)
				.getIndex());
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle.setWrapText(true);
		SXSSFRow linha = sheet.createRow(cursor);
		SXSSFCell celula = linha.createCell(0);
		celula.setCellValue("RELATÓRIO DE ENTRADAS E SAÍDAS");
		celula.setCellStyle(headerStyle);
		// The title cell is merged over rows 0 to 4 and columns A to E, the same five columns as
		// the item table.
		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:E5");
		sheet.addMergedRegion(regiaoCabecalho);
		// The cursor jumps to 5, the first row below the merged title block, regardless of the
		// value passed in.
		cursor = 5;
		// Linha relatório/loja
		CellStyle headerStyle2 = wb.createCellStyle();
		headerStyle2.setAlignment(HorizontalAlignment.LEFT);
		headerStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
		headerStyle2.setFont(headerFont);
		headerStyle2.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE)
				.getIndex());
		headerStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle2.setWrapText(true);
		linha = sheet.createRow(cursor);
		CellRangeAddress regiaoCabecalho2 = CellRangeAddress.valueOf("A6:E6");
		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle2);
		celula.setCellValue("LOJA "
				+ relatorio.getLoja().getnLoja()
				+ " - " + relatorio.getLoja().getFantasia());
		sheet.addMergedRegion(regiaoCabecalho2);
		cursor++;
		// filtros
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		regiaoCabecalho = CellRangeAddress.valueOf("A7:E7");
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle2);
		celula.setCellValue("PERÍODO: "
				+ sdf.format(relatorio.getDataInicial()) + " E "
				+ sdf.format(relatorio.getDataFinal()));
		sheet.addMergedRegion(regiaoCabecalho);
		cursor++;
		// fim filtros
		if (relatorio.getItensSelecionados() == null || relatorio.getItensSelecionados().size() <= 5) {
			regiaoCabecalho = CellRangeAddress.valueOf("A8:E8");
			linha = sheet.createRow(cursor);
			celula = linha.createCell(0);
			celula.setCellStyle(headerStyle2);

			if (relatorio.getFormatoBuscaItens().equals(RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.TODOS)){
				celula.setCellValue("ITENS: TODOS");
			}else if (relatorio.getFormatoBuscaItens().equals(RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.ITEM)){
				// For ITEM, only the first selected item is shown, as barcode followed by
				// description.
				celula.setCellValue("ITEM: " + relatorio.getItensSelecionados().get(0).getCodigoBarra() + " - " +relatorio.getItensSelecionados().get(0).getDescricao());
			}else if (relatorio.getFormatoBuscaItens().equals(RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.VARIOS_ITENS)){				
				// Every double quote is stripped from the text returned by
				// GeneralUtils.separaPorVirgulas.
				celula.setCellValue("ITENS: " + GeneralUtils.separaPorVirgulas(relatorio.getItensSelecionados().stream()
						.map(Item::getCodigoBarra)
						.toArray(String[]::new)).replace("\"", ""));
			}
			// The merge is added even when no branch set a value, leaving an empty styled row.
			sheet.addMergedRegion(regiaoCabecalho);
			cursor++;
		}
		return cursor;
	}

}
