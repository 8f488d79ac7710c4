/*
 * Builds the payments report as one sheet inside a streaming Excel workbook that the caller
 * supplies and later writes out. gera opens the log and store connections and asks
 * RelatorioDemonstrativoDePagamentosRN for the report data. It then writes a header block, and for
 * each chart-of-accounts entry that has payments it writes a title row, a column-title row with
 * one row per payment, and a total row. Every builder takes the next free zero-based row index and
 * returns the index after its last row, so the calls must run in this order and pass one cursor
 * value along.
 */
package br.com.cytarex.relatorios.demonstrativodepagamentos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.PlanoDeContas;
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

public class ExcelRelatorioDemonstrativoDePagamentosRN
{
	/**
	 * Supplies the company used to pick the store database, and is passed to the report rules and
	 * the exception handlers.
	 */
	private SessionObject sessionObject;

	public ExcelRelatorioDemonstrativoDePagamentosRN(SessionObject sessionObject) { this.sessionObject = sessionObject; }

	/**
	 * Adds the sheet to wb but does not write or close the workbook. Connection and rule failures
	 * are handed to ExceptionUtils together with the log connection, and the exception it returns
	 * is thrown.
	 */
	public void gera(RelatorioDemonstrativoDePagamentos relatorio, Integer nLoja, SXSSFWorkbook wb) throws RNException
	{
		Connection conServerDBLogs = null;
		Connection conUserDB = null;

		try
		{
			// Obtém a conexão de logs
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			// Obtém a conexão com a loja
			conUserDB = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "loja20045"));

			RelatorioDemonstrativoDePagamentosRN relatorioDemonstrativoDePagamentosRN = new RelatorioDemonstrativoDePagamentosRN(sessionObject);
			// The data comes back typed more generally and is cast here. A different runtime type
			// would raise ClassCastException, which neither catch block below handles.
			RelatorioDemonstrativoDePagamentosGeral relatorioGeral = (RelatorioDemonstrativoDePagamentosGeral) relatorioDemonstrativoDePagamentosRN.gera(relatorio.getDataInicial(), relatorio.getDataFinal(), nLoja, relatorio.getContabilizado(), relatorio.getPlanosGruposESubs());

			// POI rejects a second sheet with the same name, so gera can be run only once per
			// workbook.
			SXSSFSheet sheet = wb.createSheet("DEMONSTRATIVO_DE_PAGAMENTOS");

			int cursor = 0;
			// The header always fills rows 0 to 8, so cursor is 9 from here on.
			cursor = montaCabecalho(relatorioGeral, sheet, wb, cursor);

			// Sections appear in the iteration order of the map returned by the report data.
			for(Map.Entry<PlanoDeContas, List<Pagamento>> entry : relatorioGeral.getPagamentosPorPlanoDeContas().entrySet())
			{
				// Empty lists are skipped so that no title appears without payment rows under it.
				if(entry.getValue().size() > 0)
				{
					// The parent plan is looked up by the entry's group number in getPlanosPais,
					// and the title builder reads its description, so a parent must exist for
					// every group present.
					cursor = montaTituloPlanoDeContas(entry.getKey(), relatorioGeral.getPlanosPais().get(entry.getKey().getPlanoGrupo()), sheet, wb, cursor);
					// Example: with 3 payments and cursor 9, the title goes on row 9, the column
					// titles on row 10, the payments on rows 11 to 13 and the total on row 14, and
					// the next section starts at row 15.
					cursor = montaLinhasVendas(entry.getValue(), sheet, wb, cursor);
					cursor = montaLinhaTotal(entry.getValue(), sheet, wb, cursor);
				}
			}
		}
		catch(ConnectionException connectionException)
		{
			// conServerDBLogs is still null here if opening the log connection was what failed.
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch(RNException rnException)
		{
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		}
		finally
		{
			// Fecha a conexão com o banco de logs
			try
			{
				// If a connection was never opened the variable is null; the catch covers that as
				// well as close errors and only prints a message, so the original exception or
				// result still passes through.
				conServerDBLogs.close();
			}
			catch(Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}

			// Fecha a conexão com o banco da loja
			try
			{
				conUserDB.close();
			}
			catch(Exception exception)
			{
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
			// /Fecha a conexão com o banco
		}
	}

	/**
	 * Writes one row with the sum of getRealizado over the list, formatted by formataMoeda, in a
	 * grey cell spanning A to F, and returns cursor + 1. An empty list would show a total of zero,
	 * but gera never passes one.
	 */
	private int montaLinhaTotal(List<Pagamento> pagamentos, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor)
	{
		CellStyle linhaTituloPagamentoStyleLeft = wb.createCellStyle();
		Font fontPagamento = wb.createFont();
		fontPagamento.setBold(true);
		fontPagamento.setItalic(true);
		linhaTituloPagamentoStyleLeft.setFont(fontPagamento);
		linhaTituloPagamentoStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_25_PERCENT).getIndex());
		linhaTituloPagamentoStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTituloPagamentoStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaTituloPagamentoStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

		// Linha totalizadora
		SXSSFRow linhaTotal = sheet.createRow(cursor);

		SXSSFCell cell = linhaTotal.createCell(0);
		cell.setCellValue("TOTAL: " + GeneralUtils.formataMoeda(pagamentos.stream().mapToDouble(Pagamento::getRealizado).sum()));
		cell.setCellStyle(linhaTituloPagamentoStyleLeft);
		// A1 notation counts rows from 1, so zero-based row 14 becomes "A15:F15".
		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":F" + (cursor + 1));
		sheet.addMergedRegion(regiaoCabecalho);
		cursor += 1;
		// /Linha totalizadora

		return cursor;
	}

	/**
	 * Writes a grey row of six column titles, then one row per payment with the same six columns,
	 * and returns cursor + 1 + pagamentos.size().
	 */
	private int montaLinhasVendas(List<Pagamento> pagamentos, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor)
	{
		CellStyle linhaTituloPagamentoStyleCenter = wb.createCellStyle();
		Font fontPagamento = wb.createFont();
		fontPagamento.setBold(true);
		fontPagamento.setItalic(true);
		linhaTituloPagamentoStyleCenter.setFont(fontPagamento);
		linhaTituloPagamentoStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_25_PERCENT).getIndex());
		linhaTituloPagamentoStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTituloPagamentoStyleCenter.setAlignment(HorizontalAlignment.CENTER);
		linhaTituloPagamentoStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);

		CellStyle linhaPagamentoStyleLeft = wb.createCellStyle();
		// The one bold italic font is shared by the title style and all three data styles, so
		// payment rows are bold italic too.
		linhaPagamentoStyleLeft.setFont(fontPagamento);
		linhaPagamentoStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
		linhaPagamentoStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaPagamentoStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

		CellStyle linhaPagamentoStyleCenter = wb.createCellStyle();
		linhaPagamentoStyleCenter.setFont(fontPagamento);
		linhaPagamentoStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
		linhaPagamentoStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleCenter.setAlignment(HorizontalAlignment.CENTER);
		linhaPagamentoStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);

		CellStyle linhaPagamentoStyleRight = wb.createCellStyle();
		linhaPagamentoStyleRight.setFont(fontPagamento);
		linhaPagamentoStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
		linhaPagamentoStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaPagamentoStyleRight.setAlignment(HorizontalAlignment.RIGHT);
		linhaPagamentoStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);

		// Linha título vendas
		SXSSFRow linhaItem = sheet.createRow(cursor);
		SXSSFCell cell = linhaItem.createCell(0);
		cell.setCellValue("DATA PREV");
		cell.setCellStyle(linhaTituloPagamentoStyleCenter);

		cell = linhaItem.createCell(1);
		cell.setCellValue("DATA PAGTO");
		cell.setCellStyle(linhaTituloPagamentoStyleCenter);

		cell = linhaItem.createCell(2);
		cell.setCellValue("ORG");
		cell.setCellStyle(linhaTituloPagamentoStyleCenter);

		cell = linhaItem.createCell(3);
		cell.setCellValue("FORNECEDOR");
		cell.setCellStyle(linhaTituloPagamentoStyleCenter);

		cell = linhaItem.createCell(4);
		cell.setCellValue("HISTÓRICO");
		cell.setCellStyle(linhaTituloPagamentoStyleCenter);

		cell = linhaItem.createCell(5);
		cell.setCellValue("REALIZADO");
		cell.setCellStyle(linhaTituloPagamentoStyleCenter);
		cursor += 1;
		// /Linha título vendas

		// Pagamentos
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		for(Pagamento pagamento : pagamentos)
		{
			linhaItem = sheet.createRow(cursor);

			cell = linhaItem.createCell(0);
			// A missing date leaves an empty text cell instead of failing.
			cell.setCellValue(pagamento.getDataPrevisao() != null ? sdf.format(pagamento.getDataPrevisao()) : "");
			cell.setCellStyle(linhaPagamentoStyleCenter);

			cell = linhaItem.createCell(1);
			cell.setCellValue(pagamento.getDataPagamento() != null ? sdf.format(pagamento.getDataPagamento()) : "");
			cell.setCellStyle(linhaPagamentoStyleCenter);

			cell = linhaItem.createCell(2);
			cell.setCellValue(pagamento.getOrgao());
			cell.setCellStyle(linhaPagamentoStyleCenter);

			cell = linhaItem.createCell(3);
			cell.setCellValue(pagamento.getFornecedor());
			cell.setCellStyle(linhaPagamentoStyleLeft);

			cell = linhaItem.createCell(4);
			cell.setCellValue(pagamento.getHistorico());
			cell.setCellStyle(linhaPagamentoStyleLeft);

			cell = linhaItem.createCell(5);
			// The amount is stored as formatted text, so spreadsheet formulas cannot sum this
			// column directly.
			cell.setCellValue(GeneralUtils.formataMoeda(pagamento.getRealizado()));
			cell.setCellStyle(linhaPagamentoStyleRight);
			cursor += 1;
		}

		return cursor;
	}

	/**
	 * Writes one gold-filled row reading "parent description / plan description" that spans A to
	 * F, and returns cursor + 1.
	 */
	private int montaTituloPlanoDeContas(PlanoDeContas planoDeContas, PlanoDeContas planoDeContasPai, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor)
	{
		CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
		Font fontTitulosItem = wb.createFont();
		fontTitulosItem.setBold(true);
		fontTitulosItem.setItalic(true);
		linhaTitulosItemStyleRight.setFont(fontTitulosItem);
		linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_40_PERCENT).getIndex());
		linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
		linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);

		CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
		linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
		linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GOLD).getIndex());
		linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
		linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

		CellStyle linhaTitulosItemStyleCenter = wb.createCellStyle();
		linhaTitulosItemStyleCenter.setFont(fontTitulosItem);
		linhaTitulosItemStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_40_PERCENT).getIndex());
		linhaTitulosItemStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleCenter.setAlignment(HorizontalAlignment.CENTER);
		linhaTitulosItemStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);

		// Linha de plano de contas
		SXSSFRow linhaItem = sheet.createRow(cursor);

		SXSSFCell cell = linhaItem.createCell(0);
		cell.setCellStyle(linhaTitulosItemStyleLeft);
		cell.setCellValue(planoDeContasPai.getDescricao() + " / " + planoDeContas.getDescricao());

		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":F" + (cursor + 1));
		sheet.addMergedRegion(regiaoCabecalho);
		cursor += 1;
		// /Linha de plano de contas

		return cursor;
	}

	/**
	 * The merged regions use fixed addresses and cursor is set to 5 whatever value comes in, so
	 * this must be the first builder called, with cursor 0, and it always returns 9.
	 */
	private int montaCabecalho(RelatorioDemonstrativoDePagamentosGeral relatorio, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) throws RNException
	{
		// Cabeçalho
		CellStyle headerStyle = wb.createCellStyle();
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

		// Linha principal
		SXSSFRow linha = sheet.createRow(cursor);
		SXSSFCell celula = linha.createCell(0);
		// Only a value of exactly 1 selects CONTABILIZADO; any other value prints NÃO
		// CONTABILIZADO.
		celula.setCellValue("DEMONSTRATIVO DE PAGAMENTOS - " + (relatorio.getContabilizado() == 1 ? "CONTABILIZADO" : "NÃO CONTABILIZADO"));
		celula.setCellStyle(headerStyle);

		// The title cell sits on row 0 and is merged over rows 1 to 5 in A1 terms. Zero-based rows
		// 1 to 4 are never created and only belong to the merged area, which is why cursor jumps
		// straight to 5.
		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:F5");
		sheet.addMergedRegion(regiaoCabecalho);
		cursor = 5;
		// /Linha principal

		// Cabeçalho parâmetros de seleção do relatório
		CellStyle headerStyle2 = wb.createCellStyle();
		headerStyle2.setAlignment(HorizontalAlignment.LEFT);
		headerStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
		// This reuses the white bold italic header font but aligns to the left.
		headerStyle2.setFont(headerFont);
		headerStyle2.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		headerStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headerStyle2.setWrapText(true);

		linha = sheet.createRow(cursor);
		// The fixed addresses A6 to A9 match cursor values 5 to 8 only because cursor was set to 5
		// above.
		CellRangeAddress regiaoCabecalho2 = CellRangeAddress.valueOf("A6:F6");
		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle2);
		celula.setCellValue("Loja " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia());
		sheet.addMergedRegion(regiaoCabecalho2);
		cursor += 1;

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// Período
		regiaoCabecalho = CellRangeAddress.valueOf("A7:F7");
		linha = sheet.createRow(cursor);

		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle2);
		celula.setCellValue("PERÍODO: " + sdf.format(relatorio.getDataInicial()) + " ATÉ " + sdf.format(relatorio.getDataFinal()));
		sheet.addMergedRegion(regiaoCabecalho);
		cursor += 1;

		// Planos de contas
		regiaoCabecalho = CellRangeAddress.valueOf("A8:F8");
		linha = sheet.createRow(cursor);

		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle2);
		celula.setCellValue("PLANOS DE CONTAS SELECIONADOS: " + (relatorio.getPlanosDeContaSelecionados() != null && relatorio.getPlanosDeContaSelecionados().length > 0 ? GeneralUtils.separaPorVirgulas(relatorio.getPlanosDeContaSelecionados()).replace("\"", "") : "TODOS"));
		sheet.addMergedRegion(regiaoCabecalho);
		cursor += 1;

		// Total geral
		regiaoCabecalho = CellRangeAddress.valueOf("A9:F9");
		linha = sheet.createRow(cursor);

		celula = linha.createCell(0);
		celula.setCellStyle(headerStyle2);
		// This total is read from the report data and is not added up from the rows written on
		// this sheet.
		celula.setCellValue("TOTAL GERAL: " + GeneralUtils.formataMoeda(relatorio.getTotalGeral()));
		sheet.addMergedRegion(regiaoCabecalho);
		cursor += 1;
		// /Cabeçalho parâmetros de seleção do relatório

		return cursor;
	}
}
