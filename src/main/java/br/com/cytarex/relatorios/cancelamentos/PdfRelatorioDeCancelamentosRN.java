/*
 * Renders a cancellation report into a PDF document that the caller supplies and owns. geraPdf is
 * the single entry point: it first adds a one-column header table describing the report, then adds
 * one detail table whose columns depend on the report's cancellation type. Both table builders
 * expect the report's cancellation list to be non-null and every element to be of the concrete
 * type that matches the report type. The session object supplies the company name printed in the
 * header and is handed to the error handlers.
 */
package br.com.cytarex.relatorios.cancelamentos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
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

public class PdfRelatorioDeCancelamentosRN {

	/**
	 * Read when drawing the header (company name) and passed to ExceptionUtils whenever drawing or
	 * connecting fails.
	 */
	private SessionObject sessionObject;

	public PdfRelatorioDeCancelamentosRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Appends the header and then the type-specific table to the document, in that order, so the
	 * header always comes first on the page. The document must already be open, and it is not
	 * closed here.
	 */
	public void geraPdf(RelatorioDeCancelamentos relatorio, Document document) throws RNException {

		Connection conServerDBLogs = null;

		try {

			// This connection is never used for drawing. It is obtained before any output and
			// exists only so the exception handlers below can receive it along with the session.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			criaCabecalho(relatorio, document);

			// Any type other than the two listed adds the header only, with no detail table.
			switch (relatorio.getTIPO()) {
			case CANCELAMENTOS_DE_ITENS:
				criaTabelaItens(relatorio, document);
				break;
			case CANCELAMENTOS_DE_CUPONS:
				criaTabelaCupons(relatorio, document);
			default:
				break;
			}

		} catch (DocumentException documentException) {
			// iText layout failures and connection failures are each turned into the RNException
			// that the caller sees. The still-open connection is handed over first, because the
			// finally block closes it right afterwards.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			// Runs on success and on failure alike. A failure while closing is only printed to
			// standard error, so it never hides the exception or the result that came before it.
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(this.getClass()).toString());
			}
		}

	}

	/**
	 * Builds the eight-column item table: a purple header row with white text, then one white row
	 * per cancelled item. Every element of the list is cast to CancelamentoItem, so a list holding
	 * any other Cancelamento subtype fails with ClassCastException.
	 */
	private void criaTabelaItens(RelatorioDeCancelamentos relatorio, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(8);

		// Relative widths summing to 10: DATA and DESC each get 2/10 (20%) of the page width, and
		// the other six columns get 10% each. The array length must equal the column count.
		int[] widths = { 1, 1, 1, 2, 1, 2, 1, 1 };
		table.setWidths(widths);

		table.setWidthPercentage(100);

		// One cell object is reused for every addCell. It keeps whatever colspan, alignment and
		// colour were set last, so each block sets all three again before adding.
		PdfPCell cell = new PdfPCell();

		// Full timestamp, e.g. 05/03/2021 14:07:09. The header uses a date-only pattern instead.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		Font fontBranca6 = new Font();
		fontBranca6.setSize(6);
		fontBranca6.setColor(corBranca);

		Font font6 = new Font();
		font6.setSize(6);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("NECF", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("CCF", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("COO", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("DATA", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("COD", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("DESC", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("VALOR", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("OPERADOR", fontBranca6));
		table.addCell(cell);

		// On an empty list, a single grey row spanning all 8 columns stands in for the data. The
		// loop below then runs zero times, so no other rows follow it.
		if (relatorio.getCancelamentos().size() < 1) {
			cell.setColspan(8);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(corCinza);
			cell.setPhrase(new Phrase("NENHUM CANCELAMENTO ENCONTRADO", font6));
			table.addCell(cell);
		}

		CancelamentoItem c;

		for (Cancelamento cupom : relatorio.getCancelamentos()) {
			// The cast depends on the report type and the element type agreeing. The JSON
			// constructor of RelatorioDeCancelamentos builds CancelamentoItem elements for this
			// type.
			c = (CancelamentoItem) cupom;

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(String.valueOf(c.getNecf()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(String.valueOf(c.getCcf()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(String.valueOf(c.getCoo()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(sdf.format(c.getData()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(c.getCodigoBarra(), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(c.getDescricao(), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			// The value is right-aligned, matching its header cell, so the amounts line up in a
			// column.
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(c.getValor()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			// The operator must be non-null on each cancellation, because its name is read
			// directly.
			cell.setPhrase(new Phrase(c.getOperador().getNome(), font6));
			table.addCell(cell);
		}

		// The table is added only after every row is built, so any earlier failure leaves the
		// document without this table.
		document.add(table);

	}

	/**
	 * Builds the seven-column receipt table. It has the same layout as the item table, but
	 * replaces COD and DESC with a TROCO column and casts each element to CancelamentoCupom.
	 */
	private void criaTabelaCupons(RelatorioDeCancelamentos relatorio, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(7);

		// Relative widths summing to 8: DATA gets 2/8 (25%) of the width, and the other six
		// columns get 12.5% each.
		int[] widths = { 1, 1, 1, 2, 1, 1, 1 };
		table.setWidths(widths);

		table.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		Font fontBranca6 = new Font();
		fontBranca6.setSize(6);
		fontBranca6.setColor(corBranca);

		Font font6 = new Font();
		font6.setSize(6);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("NECF", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("CCF", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("COO", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("DATA", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("VALOR", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("TROCO", fontBranca6));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("OPERADOR", fontBranca6));
		table.addCell(cell);

		if (relatorio.getCancelamentos().size() < 1) {
			// The no-data row spans 7 columns here, matching this table's column count.
			cell.setColspan(7);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(corCinza);
			cell.setPhrase(new Phrase("NENHUM CANCELAMENTO ENCONTRADO", font6));
			table.addCell(cell);
		}

		CancelamentoCupom c;

		for (Cancelamento cupom : relatorio.getCancelamentos()) {

			c = (CancelamentoCupom) cupom;

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(String.valueOf(c.getNecf()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(String.valueOf(c.getCcf()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(String.valueOf(c.getCoo()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(sdf.format(c.getData()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(c.getValor()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			// Change is formatted with the same currency helper as the value and is also
			// right-aligned.
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(c.getTroco()), font6));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(c.getOperador().getNome(), font6));
			table.addCell(cell);
		}

		document.add(table);

	}

	/**
	 * Builds a full-width, single-column table of stacked rows. In order these are: title, company
	 * name, store, optional ECF, optional operator, type, total and period. A horizontal rule
	 * follows the table. The report's loja, TIPO, both dates and its cancellation list must be
	 * non-null, since each is read without a check.
	 */
	private void criaCabecalho(RelatorioDeCancelamentos relatorio, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(1);

		table.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell();

		// Date only, e.g. 01/03/2021. The period row prints this pattern for both ends.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		Font fontBranca = new Font();
		fontBranca.setSize(10);
		fontBranca.setColor(corBranca);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("RELATÓRIO DE CANCELAMENTOS", fontBranca));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corCinza);
		// The company name comes from the session, not from the report, and is upper-cased.
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);

		// Every row added after this point stays white, because nothing below changes the
		// background again.
		cell.setBackgroundColor(corBranca);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(
				new Phrase(new StringBuilder("LOJA ").append(relatorio.getLoja().getnLoja()).append(" - ")
						.append(relatorio.getLoja().getFantasia()).toString(), font8));
		table.addCell(cell);

		// The ECF and operator rows appear only when those filters are set. When both are null,
		// the header has two fewer rows.
		if (relatorio.getnEcf() != null) {
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(new Phrase(new StringBuilder("ECF: ").append(relatorio.getnEcf()).toString(), font8));
			table.addCell(cell);

		}

		if (relatorio.getOperador() != null) {
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(
					new Phrase(new StringBuilder("OPERADOR: ").append(relatorio.getOperador()).toString(), font8));
			table.addCell(cell);
		}

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(
				new StringBuilder("TIPO: ").append(relatorio.getTIPO().toString().replace("_", " ")).toString(),
				font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		// The total is summed by getTotal over the whole cancellation list.
		cell.setPhrase(new Phrase(
				new StringBuilder("TOTAL: ").append(GeneralUtils.formataMoeda(relatorio.getTotal())).toString(), font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// Prints the period as start ATÉ end, e.g. 01/03/2021 ATÉ 31/03/2021.
		cell.setPhrase(new Phrase(new StringBuilder(String.valueOf(sdf.format(relatorio.getDataInicial())))
				.append(" ATÉ ").append(sdf.format(relatorio.getDataFinal())).toString(), font8));
		table.addCell(cell);

		document.add(table);
		// The empty paragraphs put spacing above and below the rule that separates the header from
		// the detail table.
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());

	}

}
