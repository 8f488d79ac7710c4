/*
 * Writes the profitability-by-item report as PDF tables into a Document the caller supplies.
 * geraPdf gets the report data from RelatorioRentabilidadePorItemRN.gera, then appends a summary
 * header and then the item table to the same document, so the call order sets the page order. Both
 * table builders reuse one PdfPCell and reset its span, alignment and colour before each addCell,
 * because settings left from the previous cell stay on the object. The markup flag picks, in both
 * tables, between the cost-based markup margin and the sales-based margin.
 */
package br.com.cytarex.relatorios.rentabilidade.itens;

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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Classe responsável pela criação do PDF do relatório de rentabilidade por item
 */
public class PdfRelatorioRentabilidadePorItemRN {

	/**
	 * Session of the current user: passed to the data query, read for the company name in the
	 * header, and handed to the exception helpers.
	 */
	private SessionObject sessionObject;

	public PdfRelatorioRentabilidadePorItemRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * The barcodes go unchanged to gera, which builds the report for the period and store.
	 * DocumentException and ConnectionException are converted into RNException by ExceptionUtils,
	 * which receives the open connection and the session. In the finally block, failures while
	 * closing the connection are printed to stderr and not rethrown.
	 */
	public void geraPdf(Date dataInicial, Date dataFinal, Integer nLoja, boolean markup, Document document, String... codsBarras) throws RNException {
		Connection conServerDBLogs = null;

		try {
			// The connection is opened before the report is built so the exception handlers below
			// can use it. In this method it is only passed to those handlers and closed in
			// finally.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			RelatorioRentabilidadePorItem relatorio = new RelatorioRentabilidadePorItemRN(sessionObject).gera(dataInicial, dataFinal, nLoja, codsBarras);

			// The header goes first and the item table is appended after it, so swapping these
			// calls swaps their order in the PDF.
			criaCabecalho(relatorio, markup, document);
			criaTabelaItens(relatorio, markup, document);
		} catch (DocumentException documentException) {
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Builds a 12-column table: one header row, then one row per item, in descending order of
	 * share of total sales.
	 */
	private void criaTabelaItens(RelatorioRentabilidadePorItem relatorio, boolean markup, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(12);
		// Relative widths add up to 13, so the item column gets 2/13 of the page width (about
		// 15.4%) and each numeric column gets 1/13 (about 7.7%).
		table.setWidths(new int[] {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
		table.setWidthPercentage(100f);
		// This single cell object is reconfigured before every addCell, so each block sets
		// colspan, alignment and background again instead of relying on the previous cell's
		// values.
		PdfPCell cell = new PdfPCell();

		// These RGB values match the colours used in criaCabecalho.
		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);

		// Header labels use size 5 in white on purple. Body values use size 6 with the default
		// font colour.
		Font fontBrancaPequena = new Font();
		fontBrancaPequena.setSize(5);
		fontBrancaPequena.setColor(corBranca);

		Font fontPretaPequena = new Font();
		fontPretaPequena.setSize(6);

		// Twelve header cells follow, and each item row below also adds twelve cells. The two sets
		// must stay in the same order and count, or values fall under the wrong headings and rows
		// shift.
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("ITEM", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("CUST MÉD", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("CUST MÉD (ÚLT CUST)", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("PREC MÉD", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("LUCRO MÉD", fontBrancaPequena));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("MARG", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("QTD", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("CUST TOT", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("CUST TOT (ÚLT CUST)", fontBrancaPequena));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("VAL TOT", fontBrancaPequena));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("LUCRO TOT", fontBrancaPequena));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("(% PART)", fontBrancaPequena));
		table.addCell(cell);
		
		// The map values are copied into a new list so the sort does not touch the report's map.
		List<RentabilidadeItem> itens = new ArrayList<RentabilidadeItem>(relatorio.getItens().values());
		
		// Ordena os itens pela participação, da maior para a menor
		itens.sort(new Comparator<RentabilidadeItem>() {

			@Override
			public int compare(RentabilidadeItem o1, RentabilidadeItem o2) {
				// Passing o2 first gives descending order. For example, with sales of 300 and 100
				// out of 400, the shares are 75.0 and 25.0, so the 75.0 item comes first. Each
				// comparison computes the share again, and each share sums all items' sales.
				return relatorio.getParticipacaoItem(o2.getCodigoBarra()).compareTo(relatorio.getParticipacaoItem(o1.getCodigoBarra()));
			}
		});

		for (RentabilidadeItem item : itens) {
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(corBranca);
			// The first column joins the barcode and the trimmed description. A null description
			// throws NullPointerException here.
			cell.setPhrase(new Phrase(item.getCodigoBarra() + " - " + item.getDescricao().trim(), fontPretaPequena));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getCustoMedio()), fontPretaPequena));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getCustoMedioUltimoCusto()), fontPretaPequena));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getPrecoMedio()), fontPretaPequena));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getLucroMedioPorUnidade()), fontPretaPequena));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			// When markup is true, the margin shown is the item's markup over cost. Otherwise it
			// is the margin on sales. Either value is formatted to 2 decimals.
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(markup ? item.getMargemDeLucroMarkup() : item.getMargemDeLucro(), 2, '.'), fontPretaPequena));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdTotalVendida(), 2, '.'), fontPretaPequena));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getCustoTotal()), fontPretaPequena));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getCustoTotalUltimoCusto()), fontPretaPequena));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getValorTotalVendido()), fontPretaPequena));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getLucroTotal()), fontPretaPequena));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(corBranca);
			// Share of this item in the report's total sales, as a percentage. It uses the same
			// value the sort uses.
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(relatorio.getParticipacaoItem(item.getCodigoBarra()), 2, '.'), fontPretaPequena));
			table.addCell(cell);
		}

		// The table is added to the document only after all rows are built.
		document.add(table);
	}

	/**
	 * Builds a 5-column summary block. It has a title spanning all columns, the company name, the
	 * store, one row with five totals, and the date range. A separator line comes after the table.
	 */
	private void criaCabecalho(RelatorioRentabilidadePorItem relatorio, boolean markup, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(5);
		table.setWidths(new int[] {1, 1, 1, 1, 1});
		table.setWidthPercentage(100f);
		PdfPCell cell = new PdfPCell();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		Font fontBranca = new Font();
		fontBranca.setSize(10);
		fontBranca.setColor(corBranca);

		// The title spans all 5 columns and 3 rows, which makes its band taller.
		cell.setColspan(5);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("RENTABILIDADE POR ITEM", fontBranca));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8);

		cell.setColspan(5);
		cell.setRowspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corCinza);
		// Throws NullPointerException if the session has no company or the company has no legal
		// name.
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);

		// White is set here and kept for every later cell in this table, because no other
		// background is set afterwards.
		cell.setBackgroundColor(corBranca);
		cell.setColspan(5);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LOJA: " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia(), font8));
		table.addCell(cell);

		// The next five cells each span one column, so together they fill exactly one 5-column
		// row.
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("CUST TOT: " + GeneralUtils.formataMoeda(relatorio.getCustoTotal()), font8));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("CUST TOT (ÚLT CUST): " + GeneralUtils.formataMoeda(relatorio.getCustoTotalUltimoCusto()), font8));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("VAL TOT: " + GeneralUtils.formataMoeda(relatorio.getValorTotalVendido()), font8));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LUCRO: " + GeneralUtils.formataMoeda(relatorio.getLucroTotal()), font8));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		// The markup flag selects the same margin choice as the MARG column of the item table.
		cell.setPhrase(new Phrase("MARG MÉDIA: " + GeneralUtils.formataMoeda(markup ? relatorio.getMargemDeLucroMarkup() : relatorio.getMargemDeLucro()) + "%", font8));
		table.addCell(cell);

		cell.setColspan(5);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// Both ends of the period are printed as dd/MM/yyyy.
		cell.setPhrase(new Phrase(sdf.format(relatorio.getDataInicial()) + " ATÉ " + sdf.format(relatorio.getDataFinal()), font8));
		table.addCell(cell);

		document.add(table);
		// Empty paragraphs above and below the line separator space it away from the header table
		// and from the item table.
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());
	}

}
