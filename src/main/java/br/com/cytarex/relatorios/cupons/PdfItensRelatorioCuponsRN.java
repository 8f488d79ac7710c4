/*
 * Writes the detail of a single sale into a caller-supplied iText Document. geraPdf loads the
 * report for one store, nEcf, ccf and coo through RelatorioCuponsRN, takes the first sale of the
 * first Ecf, then appends a header table of identifiers, totals, payments and store name, followed
 * by a nine-column item table. Both builders add straight to the document, so their call order is
 * the order they appear on the page. A database connection from the system configuration is held
 * only so ExceptionUtils can receive it when DocumentException or ConnectionException is turned
 * into RNException, and it is closed in finally.
 */
package br.com.cytarex.relatorios.cupons;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.Venda;
import br.com.cytarex.modelo.ZCupomItem;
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
import java.util.Map;
import java.util.stream.Collectors;

public class PdfItensRelatorioCuponsRN {
	private SessionObject sessionObject;

	public PdfItensRelatorioCuponsRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * The report lookup below receives these values as (nLoja, nEcf, ccf, coo), an order different
	 * from this method's parameters, so keep the two in step when editing either.
	 */
	public void geraPdf(final Integer nEcf, final Integer coo, final Integer ccf, final Integer nLoja, Document document) throws RNException {
		Connection conServerDBLogs = null;
		
		try {
			// Opened before the query so both catch blocks have it to pass to ExceptionUtils; it
			// is not given to RelatorioCuponsRN.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			
			// Preenche dados do relatório de cupons
			RelatorioCuponsRN relatorioCuponsRN = new RelatorioCuponsRN(sessionObject);
			final RelatorioCupons relatorio = relatorioCuponsRN.geraPorLojaNecfCcfECoo(nLoja, nEcf, ccf, coo);
			
			// No Ecf in the report means nothing matched; the method returns without touching the
			// document, and finally still runs.
			if(relatorio.getEcfs().size() < 1)
				return;
			
			// Only this one sale is rendered; any further Ecf or sale in the report is ignored.
			final Venda venda = relatorio.getEcfs().get(0).getVendas().get(0);
			
			// Header first, then items, because each call appends to the document in sequence.
			this.criaCabecalho(venda, relatorio, document);
		
			this.criaTabelaItens(venda, relatorio.getMapSts(), document);
			
		} catch (DocumentException documentException) {
			// The exception built by ExceptionUtils is what gets thrown, so callers only see
			// RNException from these paths.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);

		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

		} finally {
			// Any exception raised while closing is only printed to standard error, so it never
			// replaces the exception or normal return of the try block.
			try {
				conServerDBLogs.close();
			} catch (Exception excecaoFechaConexao) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
		
	}
	
	/**
	 * Builds a header row and one row per item in nine columns, then adds a blank line and the
	 * table to the document.
	 */
	private void criaTabelaItens(Venda venda, Map<String, St> mapSts, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(9); // 9 columns.
		// Relative widths total 11, so the description column takes 3/11 of the width (about 27%)
		// and each other column 1/11 (about 9%), across 100% of the text area.
		table.setWidths(new int[]{1, 1, 3, 1, 1, 1, 1, 1, 1});
		table.setWidthPercentage(100);
		// One cell object is reused for every entry, so colour, spans, alignment and phrase are
		// all set again before each addCell; leaving one out would carry over the previous cell's
		// value.
		PdfPCell cell = new PdfPCell();
		
		// Purple fills the header, white is the header text and the normal row fill, and red fills
		// cancelled item rows.
		final BaseColor corRoxa = new BaseColor(60,62,148);
		final BaseColor corBranca = new BaseColor(255,255,255);
		final BaseColor corVermelha = new BaseColor(255,103,115);
		
		// Fontes:
		Font fontBranca8 = new Font();
		// Headers use 8 pt bold italic white; item cells use a 6 pt default font.
		fontBranca8.setSize(8);
		fontBranca8.setColor(corBranca);
		fontBranca8.setStyle(Font.BOLDITALIC);
		
		Font fontPreta6 = new Font();
		fontPreta6.setSize(6);
		
		// Header da tabela:
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// The table fills cells left to right and wraps every nine, so the header order here must
		// match the order of the item cells added in the loop.
		cell.setPhrase(new Phrase("N° ITEM", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("COD", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("DESC", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("UNID", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("QTD", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("VAL UNIT", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("VAL TOT", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CANCELADO", fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("ALQ", fontBranca8));
		table.addCell(cell);
		
		// Itens da tabela:
		venda.getItens().sort((s1, s2) -> s1.getNitem().compareTo(s2.getNitem()));
		for(ZCupomItem item : venda.getItens()) {
			cell.setColspan(1);
			cell.setRowspan(1);
			// The fill is chosen again for every cell of the row, red when the item is cancelled
			// and white otherwise.
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getNitem().toString(), fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// Code, description and unit are trimmed of surrounding spaces before display.
			cell.setPhrase(new Phrase(item.getCodigoBarra().trim(), fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getDescricao().trim(), fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getUnidade().trim(), fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// Quantity is formatted with two decimals and '.' as the third argument, while the
			// rate column passes ',' instead.
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtd(), 2, '.'), fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getValorUnitario()), fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getValorTotal()), fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// Cancellation is also spelled out as SIM or NÃO, so it stays readable without the red
			// fill.
			cell.setPhrase(new Phrase(item.ehCancelado() ? "SIM" : "NÃO", fontPreta6));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setBackgroundColor( item.ehCancelado() ? corVermelha : corBranca );
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// The item works out its rate from mapSts, which is the report's map passed down from
			// geraPdf.
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getPercentualAlq(mapSts), 2, ','), fontPreta6));
			table.addCell(cell);
		}
			
		
		// The blank line separates the table from the separator line the header leaves above it.
		document.add(Chunk.NEWLINE);
		document.add(table);
	}

	/**
	 * Builds a three-column header: seven purple full-width cells with nEcf, coo, ccf, the three
	 * sale totals and the payment names, then a white row with the store number and name, followed
	 * by a horizontal rule.
	 */
	private void criaCabecalho(Venda venda, RelatorioCupons relatorio, Document document) throws DocumentException{
		PdfPTable table = new PdfPTable(3); // 3 columns.
		table.setWidths(new int[]{1, 1, 1});
		table.setWidthPercentage(100);
		PdfPCell cell = new PdfPCell();
		
		final BaseColor corRoxa = new BaseColor(60,62,148);
		final BaseColor corBranca = new BaseColor(255,255,255);
		
		// Fontes:
		Font fontBranca = new Font();
		fontBranca.setSize(10);
		fontBranca.setColor(corBranca);
		
//		************* BLOCO NECF COO CCF TOTAL *************
		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("NECF " + venda.getNecf(), fontBranca));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("COO " + venda.getCoo(), fontBranca));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("CCF " + venda.getCcf(), fontBranca));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("TOTAL BRUTO:  " + GeneralUtils.formataMoeda(venda.getTotalBruto()), fontBranca));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("TOTAL CANCELAMENTOS:  " + GeneralUtils.formataMoeda(venda.getTotalCancelado()), fontBranca));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("TOTAL LÍQUIDO:  " + GeneralUtils.formataMoeda(venda.getTotalLiquido()), fontBranca));
		table.addCell(cell);

		// Collects getCartao of every payment, in getPagamentos order, into an array sized to the
		// payment count and joins it with GeneralUtils.separaPorVirgulas; two payments give a
		// two-element array joined into one string.
		String pagamentos = GeneralUtils.separaPorVirgulas(venda.getPagamentos().stream().map(p -> p.getCartao()).collect(Collectors.toList()).toArray(new String[venda.getPagamentos().size()]));
		
		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("PAGAMENTO(S):  " + pagamentos, fontBranca));
		table.addCell(cell);

//		******************** BLOCO EMPRESA ********************
		Font font8 = new Font();
		font8.setSize(8);
		
		// The reused cell still has the purple fill and row span of 3 from above, so both are
		// reset here.
		cell.setBackgroundColor(corBranca);
		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LOJA " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia(), font8));
		table.addCell(cell);

//		Adiciona a tabela header ao documento
		document.add(table);

		// Quebra de linhas
		document.add(new Paragraph());
		// The rule is framed by empty paragraphs, which sets it apart from the header table and
		// the item table that follows.
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());
	}
}
