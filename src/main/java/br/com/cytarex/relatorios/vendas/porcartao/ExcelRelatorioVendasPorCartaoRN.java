/*
 * Builds one streamed Excel sheet named "VENDAS_POR_CARTAO" for a card-sales report. gera re-runs
 * the report query through VendasPorCartaoRN, using the filters carried by the incoming report. It
 * then writes a fixed header block, followed by either one flat table of sales (analytic result)
 * or one titled block per card (synthetic result). Each writer method takes the next free 0-based
 * row index, writes its rows from there and returns the row after its last one, so every caller
 * must pass the returned cursor into the next call. The shown code uses its database connection
 * only to hand failures to ExceptionUtils.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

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

public class ExcelRelatorioVendasPorCartaoRN {
	
	/**
	 * Caller's session, passed to VendasPorCartaoRN for the query and to ExceptionUtils when
	 * translating failures.
	 */
	private SessionObject sessionObject;
	
	public ExcelRelatorioVendasPorCartaoRN(SessionObject sessionObject) {
		super();
		this.sessionObject = sessionObject;
	}

	
	/**
	 * Método que gera uma aba de Excel com os resultados das vendas por cartão
	 */
	public void gera(RelatorioVendasPorCartao relatorio, Integer nLoja, SXSSFWorkbook wb) throws RNException {
		
		// Declared outside the try so the finally block can reach it; it stays null if
		// getDBConnection throws.
		Connection conServerDBLogs = null;
		
		try {			
			
			// Opened from the system DB configuration; in this method it is only given to the
			// exception handlers below.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());	
			
			/*
			 * Recupera todos os cartões da loja
			 */		
			if (relatorio.getCartoes()[0].equalsIgnoreCase("TODOS")) {				
				relatorio = new VendasPorCartaoRN(sessionObject).geraRelatorioVendasPorCartao(relatorio.getDataInicial(), relatorio.getDataFinal(), nLoja, relatorio.getSituacaoPagamento(), 
																									relatorio.getFiltroData(), false, relatorio.getTipo());	
			/*
			 * Recupera apenas os cartões selecionados pelo usuário
			 */
			} else {
				// Same query, restricted to the cards the user chose.
				relatorio = new VendasPorCartaoRN(sessionObject).geraRelatorioVendasPorCartao(relatorio.getDataInicial(), relatorio.getDataFinal(), nLoja, 
																					relatorio.getCartoes(), relatorio.getSituacaoPagamento(), relatorio.getFiltroData(), false, relatorio.getTipo());				
			}
			
			/*
			 * Cria a aba no arquivo de Excel
			 */
			SXSSFSheet sheet = wb.createSheet("VENDAS_POR_CARTAO");
			
			int cursor = 0;
			
			// The header ignores the starting cursor and always returns 13 (rows 0 to 12 used), so
			// the tables begin at Excel row 14.
			cursor = montaCabecalho(relatorio, sheet, wb, cursor);
			
			// Analytic result: one column-title row, then one row per sale in list order. A result
			// of neither subtype leaves the sheet with only the header.
			if (relatorio instanceof RelatorioVendasPorCartaoAnalitico) {				
				cursor = montaTitulosVendas(sheet, wb, cursor);
				cursor = montaLinhasVendas(((RelatorioVendasPorCartaoAnalitico)relatorio).getVendasCartao(), sheet, wb, cursor);			
			} else if (relatorio instanceof RelatorioVendasPorCartaoSintetico) {
				// Synthetic result: sales arrive grouped by card name, and each group gets its own
				// totals row, column titles and sales rows.
				cursor = montaBlocosCartoes(((RelatorioVendasPorCartaoSintetico)relatorio).getVendasCartao(), sheet, wb, cursor);
			}
			
			// SXSSF sheets reject autoSizeColumn on columns that are not tracked, so tracking must
			// be switched on before the loop, which covers columns 0 through 9.
			sheet.trackAllColumnsForAutoSizing();
			for (int i=0; i < 10; i++) {
				sheet.autoSizeColumn(i);
			}
			
		} 
		catch (ConnectionException connectionException) {
			// Each handler receives the connection (possibly null) and the session and returns the
			// exception that is rethrown; runtime exceptions of other types propagate without
			// passing through either handler.
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} finally {
			try {				
				// When the connection was never opened, this call fails on null and lands in the
				// catch below, which only prints to standard error, so a failed close never
				// replaces the outcome of the try block.
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
		
	}


	private int montaBlocosCartoes(Map<String, List<VendaCartao>> cartoes, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		
		/*
		 * Estilo para o título dos cartões alinhado á direita
		 */
		CellStyle 			linhaTituloCartaoStyleRight	= wb.createCellStyle();		
        Font fontTitulosItem = wb.createFont();
        fontTitulosItem.setBold(true);
        fontTitulosItem.setItalic(true);
        linhaTituloCartaoStyleRight.setFont(fontTitulosItem);        
        linhaTituloCartaoStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.LIGHT_YELLOW).getIndex());
        linhaTituloCartaoStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTituloCartaoStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaTituloCartaoStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
        
        /*
		 * Estilo para o título dos cartões alinhado á esquerda
		 */
  		CellStyle 			linhaTituloCartaoStyleLeft	= wb.createCellStyle();		
        linhaTituloCartaoStyleLeft.setFont(fontTitulosItem);        
        linhaTituloCartaoStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.LIGHT_YELLOW).getIndex());
        linhaTituloCartaoStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTituloCartaoStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaTituloCartaoStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
        
        for (Map.Entry<String, List<VendaCartao>> entry : cartoes.entrySet())	{			
					
			//Mescla as células para o título do cartão
			sheet.addMergedRegion(CellRangeAddress.valueOf("A" + (cursor+1) + ":C" + (cursor+1)));
			sheet.addMergedRegion(CellRangeAddress.valueOf("D" + (cursor+1) + ":E" + (cursor+1)));
			sheet.addMergedRegion(CellRangeAddress.valueOf("F" + (cursor+1) + ":G" + (cursor+1)));
			sheet.addMergedRegion(CellRangeAddress.valueOf("H" + (cursor+1) + ":I" + (cursor+1)));
			sheet.addMergedRegion(CellRangeAddress.valueOf("J" + (cursor+1) + ":K" + (cursor+1)));
			
			/*
			 * Título do cartão
			 */
			SXSSFRow linhaItem = sheet.createRow(cursor);
			// createRow takes the 0-based cursor, while the merged ranges above use 1-based A1
			// notation with cursor+1, so both address the same row.
			SXSSFCell cell = linhaItem.createCell(0);
			cell.setCellStyle(linhaTituloCartaoStyleLeft);						
			cell.setCellValue(entry.getKey());	
			
			//Título do totalizador de vendas
			cell = linhaItem.createCell(3);
			cell.setCellStyle(linhaTituloCartaoStyleLeft);						
			// Text goes into column 3, the first cell of the D:E span, as the other totals go into
			// 5, 7 and 9; values placed elsewhere in a merged span would be hidden. The figure is
			// the plain sum of getValor over this card's sales, rendered as currency text.
			cell.setCellValue("TOTAL VENDIDO: " + GeneralUtils.formataMoeda(entry.getValue().stream().mapToDouble(c -> c.getValor()).sum()));
			
			//Título do totalizador de taxas de vendas
			cell = linhaItem.createCell(5);
			cell.setCellStyle(linhaTituloCartaoStyleLeft);						
			cell.setCellValue("TOTAL TAXAS: " + GeneralUtils.formataMoeda(entry.getValue().stream().mapToDouble(c -> c.getValorTaxa()).sum()));
			
			//Título do totalizador de pagamentos previstos
			cell = linhaItem.createCell(7);
			cell.setCellStyle(linhaTituloCartaoStyleLeft);						
			cell.setCellValue("PAGTOS PREVISTOS: " + GeneralUtils.formataMoeda(entry.getValue().stream().mapToDouble(c -> c.getValorPagamento()).sum()));
			
			//Título do totalizador de pagamentos confirmados
			cell = linhaItem.createCell(9);
			cell.setCellStyle(linhaTituloCartaoStyleLeft);						
			// Sums getValorPagamento only over sales flagged isPago. For example, payments of 90
			// and 45 with only the first paid give 135 expected and 90 confirmed.
			cell.setCellValue("PAGTOS CONFIRMADOS: " + GeneralUtils.formataMoeda(entry.getValue().stream().filter(v -> v.isPago()).mapToDouble(c -> c.getValorPagamento()).sum()));			
						
			// Steps past the totals row so the column titles land directly beneath it.
			cursor++;
			
			//Chama a rotina que irá montar os títulos das colunas
			cursor = montaTitulosVendas(sheet, wb, cursor);
			
			//Chama a rotina que irá montar as linhas das vendas
			cursor = montaLinhasVendas(entry.getValue(), sheet, wb, cursor);			
		}
		
		return cursor;
	}


	/**
	 * Método que cria as linhas com as vendas
	 * @param cartoes
	 * @param sheet
	 * @param wb
	 * @param cursor
	 * @return
	 */
	private int montaLinhasVendas(List<VendaCartao> cartoes, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		
		/*
		 * Estilo para a células alinhadas á direita
		 */
		CellStyle 			linhaTitulosItemStyleRight	= wb.createCellStyle();		
        // Each call creates three new styles and one font in the workbook; in a synthetic report
        // that happens once per card block.
        Font fontTitulosItem = wb.createFont();
        fontTitulosItem.setBold(true);
        fontTitulosItem.setItalic(true);
        linhaTitulosItemStyleRight.setFont(fontTitulosItem);        
        linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
        
        /*
		 * Estilo para a células alinhadas á esquerda
		 */
  		CellStyle 			linhaTitulosItemStyleLeft	= wb.createCellStyle();		
        linhaTitulosItemStyleLeft.setFont(fontTitulosItem);        
        linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);        
        
        /*
		 * Estilo para a células centralizadas
		 */
  		CellStyle 			linhaTitulosItemStyleCenter	= wb.createCellStyle();		
  		linhaTitulosItemStyleCenter.setFont(fontTitulosItem);        
  		linhaTitulosItemStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
  		linhaTitulosItemStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
  		linhaTitulosItemStyleCenter.setAlignment(HorizontalAlignment.CENTER);
  		linhaTitulosItemStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);        
        
        // One formatter serves every row. Each row sets the date-time pattern for the sale date
        // and switches back to dd/MM/yyyy before the due date, so the due date and the paid date
        // stay date-only. Moving either applyPattern call would change which columns show time of
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat();
        
		// Writes one row per sale in list order, across the same eleven columns 0 to 10 that
		// montaTitulosVendas labels, and returns the row after the last one; an empty list returns
		// the cursor unchanged. Money, rates and dates are all written as formatted text, so these
		// cells hold strings, not numbers.
		for (VendaCartao valorVenda : cartoes) {
			SXSSFRow linhaItem = sheet.createRow(cursor);
			
			//Cartão
			SXSSFCell cell = linhaItem.createCell(0);
			cell.setCellStyle(linhaTitulosItemStyleLeft);						
			cell.setCellValue(valorVenda.getCartao());
			
			//NSU
			cell = linhaItem.createCell(1);
			cell.setCellStyle(linhaTitulosItemStyleLeft);						
			cell.setCellValue(valorVenda.getNsu());			
			
			//Data da venda
			sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
			cell = linhaItem.createCell(2);
			cell.setCellStyle(linhaTitulosItemStyleLeft);						
			cell.setCellValue(sdf.format(valorVenda.getDataVenda()));
			sdf.applyPattern("dd/MM/yyyy");			
			
			//Data do vencimento
			cell = linhaItem.createCell(3);
			cell.setCellStyle(linhaTitulosItemStyleCenter);						
			// Sale and due dates are formatted without a null check, unlike the paid-user and
			// paid-date columns below, which fall back to an empty string.
			cell.setCellValue(sdf.format(valorVenda.getDataVencimento()));
			
			//Valor da venda
			cell = linhaItem.createCell(4);
			cell.setCellStyle(linhaTitulosItemStyleRight);						
			cell.setCellValue(GeneralUtils.formataMoeda(valorVenda.getValor()));
			
			//Taxa da venda
			cell = linhaItem.createCell(5);
			cell.setCellStyle(linhaTitulosItemStyleRight);						
			// The fee rate goes through GeneralUtils.formataNumero rather than currency
			// formatting, in line with the "TAXA (%)" title.
			cell.setCellValue(GeneralUtils.formataNumero(valorVenda.getTaxa(), 2, '.'));
			
			//Valor da taxa
			cell = linhaItem.createCell(6);
			cell.setCellStyle(linhaTitulosItemStyleRight);						
			cell.setCellValue(GeneralUtils.formataMoeda(valorVenda.getValorTaxa()));
			
			//Valor que será recebido
			cell = linhaItem.createCell(7);
			cell.setCellStyle(linhaTitulosItemStyleRight);						
			cell.setCellValue(GeneralUtils.formataMoeda(valorVenda.getValorPagamento()));
			
			//Se foi pago ou não
			cell = linhaItem.createCell(8);
			cell.setCellStyle(linhaTitulosItemStyleCenter);						
			// Unpaid sales leave this cell blank, so the column shows a mark only for paid ones.
			cell.setCellValue((valorVenda.isPago()? "PAGO" : ""));
			
			//Nome do usuário que marcou a venda como paga
			cell = linhaItem.createCell(9);
			cell.setCellStyle(linhaTitulosItemStyleCenter);						
			cell.setCellValue((valorVenda.getNomeUsuarioMarcouPago() != null? valorVenda.getNomeUsuarioMarcouPago() : ""));			
			
			//Data que foi marcada a venda como paga
			cell = linhaItem.createCell(10);
			cell.setCellStyle(linhaTitulosItemStyleCenter);						
			// Formatted with the date-only pattern still set since the due-date column.
			cell.setCellValue((valorVenda.getDataMarcouPago() != null? sdf.format((valorVenda.getDataMarcouPago())) : ""));		
			
			cursor++;
		}
		
		return cursor;
	}


	/**
	 * Método que irá montar as colunas de título a serem exibidas		
	 * @param sheet
	 * @param wb
	 * @param cursor
	 * @return
	 */
	private int montaTitulosVendas(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		
		/*
		 * Estilo para o título alinhado à direita
		 */
		CellStyle 			linhaTitulosItemStyleRight	= wb.createCellStyle();		
        // Same bold italic font as the data rows, but on a grey fill, so the title row stands out
        // from the white sales rows.
        Font fontTitulosItem = wb.createFont();
        fontTitulosItem.setBold(true);
        fontTitulosItem.setItalic(true);
        linhaTitulosItemStyleRight.setFont(fontTitulosItem);        
        linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
        linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
        
        /*
		 * Estilo para o título alinhado à esquerda
		 */
  		CellStyle 			linhaTitulosItemStyleLeft	= wb.createCellStyle();		
        linhaTitulosItemStyleLeft.setFont(fontTitulosItem);        
        linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
        linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
        
  		/*
		 * Estilo para o título alinhado centralizado
		 */
  		CellStyle 			linhaTitulosItemStyleCenter	= wb.createCellStyle();		
  		linhaTitulosItemStyleCenter.setFont(fontTitulosItem);        
  		linhaTitulosItemStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
  		linhaTitulosItemStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
  		linhaTitulosItemStyleCenter.setAlignment(HorizontalAlignment.CENTER);
  		linhaTitulosItemStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);
  		
  		/*
		 * Títulos das colunas
		 */
		SXSSFRow linhaItem = sheet.createRow(cursor);
				
		// The order and count of these titles must stay aligned with montaLinhasVendas, which
		// fills columns 0 to 10 in the same sequence.
		SXSSFCell cell = linhaItem.createCell(0);
		cell.setCellStyle(linhaTitulosItemStyleLeft);						
		cell.setCellValue("CARTÃO");
		
		cell = linhaItem.createCell(1);
		cell.setCellStyle(linhaTitulosItemStyleLeft);						
		cell.setCellValue("NSU");
		
		cell = linhaItem.createCell(2);
		cell.setCellStyle(linhaTitulosItemStyleLeft);						
		cell.setCellValue("DATA VENDA");
		
		cell = linhaItem.createCell(3);
		cell.setCellStyle(linhaTitulosItemStyleCenter);						
		cell.setCellValue("DATA VENCIMENTO");
		
		cell = linhaItem.createCell(4);
		cell.setCellStyle(linhaTitulosItemStyleCenter);						
		cell.setCellValue("VALOR VENDA");
		
		cell = linhaItem.createCell(5);
		cell.setCellStyle(linhaTitulosItemStyleLeft);						
		cell.setCellValue("TAXA (%)");
		
		cell = linhaItem.createCell(6);
		cell.setCellStyle(linhaTitulosItemStyleLeft);						
		cell.setCellValue("VALOR TAXA");
		
		cell = linhaItem.createCell(7);
		cell.setCellStyle(linhaTitulosItemStyleRight);						
		cell.setCellValue("VALOR A RECEBER");
		
		cell = linhaItem.createCell(8);
		cell.setCellStyle(linhaTitulosItemStyleCenter);						
		cell.setCellValue("PAGO");		
					
		cell = linhaItem.createCell(9);
		cell.setCellStyle(linhaTitulosItemStyleCenter);						
		cell.setCellValue("USUÁRIO MARCOU PAGO");
		
		cell = linhaItem.createCell(10);
		cell.setCellStyle(linhaTitulosItemStyleCenter);						
		cell.setCellValue("DATA MARCOU PAGO");
		
		// Always consumes exactly one row.
		cursor++;	
			
		return cursor;
	}


	/**
	 * Método que irá montar o cabeçalho que irá conter os totalizadores
	 * @param relatorio
	 * @param sheet
	 * @param wb
	 * @param cursor
	 * @return
	 */
	private int montaCabecalho(RelatorioVendasPorCartao relatorio, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		
		CellRangeAddress regiaoCabecalho;
		
		// The header styles share one white, bold, italic font on a dark blue fill; wrap text lets
		// long values break inside the merged cells.
		CellStyle 			headerStyle	= wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        
        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        headerFont.setItalic(true);
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerStyle.setFont(headerFont);

        headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setWrapText(true);
        
        // The title row is created at the incoming cursor, but the merge below is fixed to A1:K5,
        // so this block only lines up when it starts at row 0.
        SXSSFRow linha = sheet.createRow(cursor);
        
        SXSSFCell celula = linha.createCell(0);				
        
        celula.setCellValue("RELATÓRIO ANALÍTICO DE VENDAS POR CARTÃO");
        celula.setCellStyle(headerStyle);
        
        regiaoCabecalho = CellRangeAddress.valueOf("A1:K5");
        
        sheet.addMergedRegion(regiaoCabecalho);
                
        // Reset to 5, the first row after the merged title, whatever value was passed in. The
        // eight detail lines that follow occupy rows 5 to 12, and 13 is returned.
        cursor = 5;
        
    	CellStyle 			headerStyle2	= wb.createCellStyle();
        headerStyle2.setAlignment(HorizontalAlignment.LEFT);
        headerStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle2.setFont(headerFont);
        headerStyle2.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        headerStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle2.setWrapText(true);
        
    	linha = sheet.createRow(cursor);
        
        // Each detail line is one text cell merged across A:K, the same width as the eleven data
        // columns; the A1-style range uses cursor+1 because its rows count from 1.
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("Loja " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia());
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        
        //Período de datas da pesquisa
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        linha = sheet.createRow(cursor);
        
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // The filter's enum name, with underscores turned into spaces, leads the line. For
        // example, DATA_VENCIMENTO gives "DATA VENCIMENTO ENTRE " followed by the start date, " E
        // " and the end date, both formatted as dd/MM/yyyy.
        celula.setCellValue(relatorio.getFiltroData().toString().replace("_", " ") + " ENTRE " + sdf.format(relatorio.getDataInicial()) + " E " + sdf.format(relatorio.getDataFinal()));
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
        
        //Cartão
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        linha = sheet.createRow(cursor);

        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // Shows the cards stored in the regenerated report, joined by
        // GeneralUtils.separaPorVirgulas, with every double quote removed from the joined text.
        celula.setCellValue("CARTAO: " + GeneralUtils.separaPorVirgulas(relatorio.getCartoes()).replace("\"", ""));
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
        	
		//Situação do pagamento
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        linha = sheet.createRow(cursor);
        
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("SITUAÇÃO(PAGOS, EM ABERTO): " + relatorio.getSituacaoPagamento());
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
		
		//Total vendas do intervalo procurado
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        linha = sheet.createRow(cursor);
        
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // The store-wide totals come from the report object's own getters, not from summing the
        // rows written afterwards.
        celula.setCellValue("TOTAL VENDAS: " + GeneralUtils.formataMoeda(relatorio.getTotalVendido()));
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
		
		//Total taxa das vendas do intervalo procurado
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        linha = sheet.createRow(cursor);
        
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // Like the sales total, this is passed through formataMoeda, so the header shows currency
        // text rather than numeric cells.
        celula.setCellValue("TOTAL TAXAS: " + GeneralUtils.formataMoeda(relatorio.getTotalTaxas()));
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
		
		//Total de pagamentos gerados pelas vendas do intervalo procurado
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        linha = sheet.createRow(cursor);
        
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL PAGAMENTOS PREVISTOS: " + GeneralUtils.formataMoeda(relatorio.getTotalPagamentos()));
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
		
		//Total de pagamentos confirmados gerados pelas vendas do intervalo procurado
        regiaoCabecalho = CellRangeAddress.valueOf("A"+(cursor+1) + ":K" + (cursor+1));
        
        linha = sheet.createRow(cursor);
        
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // The last header line; the cursor increment after it produces the 13 that gera uses as
        // the first table row.
        celula.setCellValue("TOTAL PAGAMENTOS CONFIRMADOS: " + GeneralUtils.formataMoeda(relatorio.getTotalPagamentosConfirmados()));
        sheet.addMergedRegion(regiaoCabecalho);
        
        cursor++;
		
		return cursor;
	}

}
