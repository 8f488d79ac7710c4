/*
 * Renders an entries-and-exits report into an iText Document passed in by the caller. geraPdf
 * treats the incoming report as a set of filters: it rebuilds the report through
 * RelatorioEntradasESaidasRN.gera, then appends a header table and then a five-column item table.
 * The session object is shared by every step. It supplies the company name in the header, and it
 * is handed to the report builder and to the exception handlers. The database connection opened in
 * geraPdf is used only to give ExceptionUtils somewhere to log, and it is closed in finally.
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

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PdfRelatorioEntradasESaidasRN {

	/**
	 * Passed to RelatorioEntradasESaidasRN and ExceptionUtils, and read by criaCabecalho for the
	 * company name.
	 */
	private SessionObject sessionObject;

	public PdfRelatorioEntradasESaidasRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Only the dates, store, search format and selected items of the incoming report are read
	 * before it is replaced by the rebuilt report. Both tables are then drawn from the rebuilt
	 * object.
	 */
	public void geraPdf(RelatorioEntradasESaidas relatorio, Document document) throws RNException {
		Connection conServerDBLogs = null;

		try {
			// If obtaining the connection throws, the variable stays null. The close in finally
			// then fails, and that failure lands in its generic catch, which only prints a
			// message.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			RelatorioEntradasESaidasRN relatorioEntradasESaidasRN = new RelatorioEntradasESaidasRN(sessionObject);

			// A null format throws NullPointerException here, because a switch on an enum
			// dereferences it. ITEM and VARIOS_ITENS make the same call, so the two differ only in
			// the header text.
			switch (relatorio.getFormatoBuscaItens()) {
				case TODOS:
					relatorio = relatorioEntradasESaidasRN.gera(relatorio.getDataInicial(), relatorio.getDataFinal(), relatorio.getLoja().getnLoja());
					break;
				case ITEM:
					// Each selected Item is reduced to its barcode, and the barcodes are passed as
					// a String array.
					relatorio = relatorioEntradasESaidasRN.gera(relatorio.getDataInicial(), relatorio.getDataFinal(), relatorio.getLoja().getnLoja(),
					relatorio.getItensSelecionados().stream().map(Item::getCodigoBarra).toArray(String[]::new));
					break;
				case VARIOS_ITENS:
					relatorio = relatorioEntradasESaidasRN.gera(relatorio.getDataInicial(), relatorio.getDataFinal(), relatorio.getLoja().getnLoja(),
					relatorio.getItensSelecionados().stream().map(Item::getCodigoBarra).toArray(String[]::new));
					break;
				default:
			}

			criaCabecalho(relatorio, document);
			criaItens(relatorio.getItens(), document);
		} catch (DocumentException documentException) {
			// Both handlers turn the checked exception into the RNException returned by
			// ExceptionUtils, which receives the connection and the session.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {

			// A failure while closing is only printed, so it cannot replace an exception already
			// propagating from the try block.
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}

	}

	/**
	 * Constants such as BOLDITALIC and ALIGN_LEFT are reached through instances, which is what
	 * this suppression covers.
	 */
	@SuppressWarnings("static-access")
	private void criaItens(Map<String, MovimentacoesItem> map, Document document) throws DocumentException {
		// The widths 1:2:1:1:1 give the description 2/6 of the page width and each other column
		// 1/6. One PdfPCell is reused for every cell, so each property is set again before every
		// addCell.
		PdfPTable table = new PdfPTable(5);
		table.setWidths(new int[]{ 1, 2, 1 , 1 , 1 });
		table.setWidthPercentage(100f);

		PdfPCell cell = new PdfPCell();

		// The RGB values are purple for the column headers, white for normal rows and light green
		// for rows whose item isNovo.
		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corVerde = new BaseColor(223, 240, 216);

		Font fontBranca8 = new Font();
		fontBranca8.setSize(8f);
		fontBranca8.setColor(corBranca);
		fontBranca8.setStyle(fontBranca8.BOLDITALIC);

		Font fontPreta6 = new Font();
		fontPreta6.setSize(6f);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(cell.ALIGN_LEFT);
		cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("COD BARRAS", fontBranca8));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(cell.ALIGN_LEFT);
		cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("DESCRIÇÃO", fontBranca8));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(cell.ALIGN_RIGHT);
		cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("QTD BALANÇO", fontBranca8));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(cell.ALIGN_RIGHT);
		cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("QTD ENTRADA", fontBranca8));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(cell.ALIGN_RIGHT);
		cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("QTD SAÍDA", fontBranca8));
		table.addCell(cell);

		// Only the map values are used and the keys are dropped. A null map throws here, and an
		// empty map still yields the header row.
		List<MovimentacoesItem> itens = map.values().stream().collect(Collectors.toList());

		// The sort uses String.compareTo, which is case-sensitive, so any uppercase letter sorts
		// before any lowercase one. A null description throws NullPointerException.
		itens.sort((MovimentacoesItem i1,MovimentacoesItem i2)->i1.getDescricao().compareTo(i2.getDescricao()));

		for(MovimentacoesItem item:itens) {
			cell.setColspan(1);
			cell.setRowspan(1);
			// The same isNovo test colours all five cells, so a new item is highlighted across the
			// whole row.
			cell.setBackgroundColor(item.isNovo() ? corVerde : corBranca);
			cell.setHorizontalAlignment(cell.ALIGN_LEFT);
			cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getCodigoBarra(), fontPreta6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor(item.isNovo() ? corVerde : corBranca );
			cell.setHorizontalAlignment(cell.ALIGN_LEFT);
			cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getDescricao(), fontPreta6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor(item.isNovo() ? corVerde : corBranca);
			cell.setHorizontalAlignment(cell.ALIGN_RIGHT);
			cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdBalanco(), 2, '.'), fontPreta6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor(item.isNovo() ? corVerde : corBranca);
			cell.setHorizontalAlignment(cell.ALIGN_RIGHT);
			cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdEntradas(), 2, '.'), fontPreta6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor(item.isNovo() ? corVerde : corBranca);
			cell.setHorizontalAlignment(cell.ALIGN_RIGHT);
			cell.setVerticalAlignment(cell.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdSaidas(), 2, '.'), fontPreta6));
			table.addCell(cell);
		}

		// The table is added only after every row is built, preceded by a blank line below the
		// header's separator.
		document.add(Chunk.NEWLINE);
		document.add(table);
	}

	/**
	 * Three equal columns, with every row spanning all three, so each row is a single full-width
	 * line.
	 */
	private void criaCabecalho(RelatorioEntradasESaidas relatorio, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(3);
		table.setWidths(new int[]{ 1, 1, 1 });
		table.setWidthPercentage(100f);

		PdfPCell cell = new PdfPCell();
		// Both period dates are printed day/month/four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		Font fontBranca = new Font();
		fontBranca.setSize(10f);
		fontBranca.setColor(corBranca);

		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("RELATÓRIO DE ENTRADAS E SAÍDAS", fontBranca));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8f);

		cell.setColspan(3);
		cell.setRowspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corCinza);
		// The company name comes from the session, not from the report, and is uppercased.
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);

		// White is set once here, and it carries over to every later row because the background is
		// not set again.
		cell.setBackgroundColor(corBranca);
		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LOJA " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia(), font8));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("PERÍODO: " + sdf.format(relatorio.getDataInicial()) + " E " + sdf.format(relatorio.getDataFinal()), font8));
		table.addCell(cell);

		// The items line is written only when there is no selection list or the list has at most
		// five entries. For example, with six selected barcodes the line is left out entirely.
		if (relatorio.getItensSelecionados() == null || relatorio.getItensSelecionados().size() <= 5) {
			cell.setColspan(3);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);

			if (relatorio.getFormatoBuscaItens().equals(RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.TODOS)) {
				cell.setPhrase(new Phrase("ITENS: TODOS", font8));
			} else if (relatorio.getFormatoBuscaItens().equals(RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.ITEM)){
				// ITEM shows only the first selected item, so it needs a non-empty list.
				cell.setPhrase(new Phrase("ITEM: " + relatorio.getItensSelecionados().get(0).getCodigoBarra() + " - " + relatorio.getItensSelecionados().get(0).getDescricao(), font8));
			} else if (relatorio.getFormatoBuscaItens().equals(RelatorioEntradasESaidas.FORMATO_BUSCA_ITENS.VARIOS_ITENS)) {
				// The barcodes are joined by separaPorVirgulas, and every double quote is then
				// removed from the joined text.
				cell.setPhrase(new Phrase("ITENS: " + GeneralUtils.separaPorVirgulas(relatorio.getItensSelecionados().stream().map(Item::getCodigoBarra).toArray(String[]::new)).replace("\"", ""), font8));
			}

			table.addCell(cell);
		}

		// An empty paragraph, a horizontal rule and another empty paragraph separate the header
		// from the item table that follows.
		document.add(table);
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());
	}
}
