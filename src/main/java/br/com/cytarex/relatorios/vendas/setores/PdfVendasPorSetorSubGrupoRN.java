/*
 * Builds the PDF pages for one subgroup of the sales-by-sector report and appends them to an iText
 * Document the caller supplies. geraPdf regenerates the report data through
 * RelatorioVendasSetoresRN, using the store and period of the report it receives. It then looks up
 * the group and subgroup by code and writes a header table with criaCabecalho. After that it
 * writes one seven-column table per section of the subgroup: criaTabelaSessao adds a summary
 * block, then adicionaLinhasItens adds a title row and one row per product, sorted by description.
 * Every table-building method reuses a single PdfPCell, so each property that must change is set
 * again before each addCell.
 */
package br.com.cytarex.relatorios.vendas.setores;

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
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PdfVendasPorSetorSubGrupoRN {

	/**
	 * Supplies the company name shown in the header, and is handed to the report generator and to
	 * the exception handlers.
	 */
	private SessionObject sessionObject;

	public PdfVendasPorSetorSubGrupoRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * The codGrupo and codSubGrupo parameters are keys into the regenerated report's group map and
	 * the chosen group's subgroup map. DocumentException and ConnectionException are turned into
	 * RNException.
	 */
	public void geraPdf(int codGrupo, int codSubGrupo, RelatorioVendasSetores relVendasSetores, Document document) throws RNException {

		GrupoMarcaRelVendasSetores sessao;
		GrupoRelVendasSetores grupo;
		RelatorioVendasSetoresRN relatorioVendasSetoresRN;
		// This connection is opened only so that ExceptionUtils can use it when handling a
		// failure; nothing in the report is read through it.
		Connection conServerDBLogs = null;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			relatorioVendasSetoresRN = new RelatorioVendasSetoresRN(sessionObject);
			// Replaces the parameter with a freshly generated report; only the store number and
			// the two dates of the object passed in are read.
			relVendasSetores = relatorioVendasSetoresRN.gera(relVendasSetores.getLoja().getnLoja(), relVendasSetores.getDataInicial(),
					relVendasSetores.getDataFinal(), true);
			grupo = relVendasSetores.getGrupos().get(codGrupo);
			GrupoSubRelVendasSetores subGrupo = grupo.getSubGrupos().get(codSubGrupo);
			// The header must be added before the section tables, because the Document lays out
			// content in the order it is added.
			criaCabecalho(relVendasSetores, grupo, subGrupo, document);

			// Desenha as sessões do subgrupo
			for (Object grupoSessao : subGrupo.getGruposMarca().values().toArray()) {
				// One section table follows the header for each brand group of the subgroup, in
				// the order its map's values are returned.
				sessao = (GrupoMarcaRelVendasSetores) grupoSessao;
				criaTabelaSessao(sessao, document);
			}

		} catch (DocumentException documentException) {
			// The DocumentException is wrapped by ExceptionUtils together with the logging
			// connection and the session, and rethrown as RNException.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				// This runs on both success and failure; any exception from close, including when
				// no connection was ever obtained, is printed to stderr and not rethrown, so it
				// does not replace the exception already in flight.
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}
	
	/**
	 * Writes one section as a single table: a purple summary block first, then the item title row
	 * and the item rows, preceded by a blank line.
	 */
	private void criaTabelaSessao(GrupoMarcaRelVendasSetores sessao, Document document) throws DocumentException {
		// Define colunas
		PdfPTable table = new PdfPTable(7);
		// Widths are relative; they sum to 8, so the description column takes 2/8 of the page
		// width and every other column takes 1/8.
		table.setWidths(new int[] { 1, 2, 1, 1, 1, 1, 1 });
		table.setWidthPercentage(100);
		PdfPCell cell = new PdfPCell();

		// Define cores e fontes
		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		Font fontBranca8 = new Font();
		fontBranca8.setSize(8);
		fontBranca8.setColor(corBranca);
		fontBranca8.setStyle(Font.BOLDITALIC);
		
		Font fontPreta6 = new Font();
		fontPreta6.setSize(6);
		
		// Insere titulo da sessão (ex.: PERFUMARIA)
		cell.setColspan(3);
		cell.setRowspan(4);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("SESSAO " + sessao.getDescricao().toUpperCase(), fontBranca8));
		table.addCell(cell);

		// Insere campo: vlr total
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("VALOR TOTAL: " + GeneralUtils.formataMoeda(sessao.getValorTotal()), fontBranca8));
		table.addCell(cell);
		
		// Insere campo: custo
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUSTO TOTAL: " + GeneralUtils.formataMoeda(sessao.getCustoTotal()), fontBranca8));
		table.addCell(cell);
		
		// Insere campo: custo total pelo último custo
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUSTO TOTAL (ÚLT CUSTO): " + GeneralUtils.formataMoeda(sessao.getCustoTotalUltimoCusto()), fontBranca8));
		table.addCell(cell);
		
		// Insere campo: lucro bruto percentual
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// Margin is computed from the section's total value and total cost, passed through
		// formataMoeda, and then given a "%" suffix.
		cell.setPhrase(
				new Phrase("LUCRO BRUTO(%): " + GeneralUtils.formataMoeda(GeneralUtils.calculaMargemDeLucroBruto(sessao.getValorTotal(), sessao.getCustoTotal())) + "%", fontBranca8));
		table.addCell(cell);		
		
		// Insere itens (produtos) da sessao
		adicionaLinhasItens(getAsSortedList(sessao.getItens().values()), table);
		
		document.add(Chunk.NEWLINE);
		document.add(table);
	}

	/**
	 * Appends the title row, then seven cells per item, so each item fills exactly one row of the
	 * seven-column table.
	 */
	private void adicionaLinhasItens(List<ItemRelVendasSetores> itens, PdfPTable table) {

		// Adiciona linha de titulos: "COD BARRAS", "DESCRIÇÃO", "QTD . . ."
		adicionaLinhaTitulosItens(table);

		// Define cores e fontes
		Font font8 = new Font();
		font8.setSize(8);

		// A fresh cell with no background colour, so item rows do not inherit the purple or grey
		// of the summary and title cells.
		PdfPCell cell = new PdfPCell();
		for (ItemRelVendasSetores item : itens) {

			// Coluna 1: cod. de barras
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getCodigoBarra(), font8));
			table.addCell(cell);

			// Coluna 2: descrição
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getDescricao(), font8));
			table.addCell(cell);

			// Coluna 3: qtd (1.0, ...)
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdTotalVendida(), 2, '.'), font8));
			table.addCell(cell);

			// Coluna 4: vlr total (R$ 22,00)
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getValorTotal()), font8));
			table.addCell(cell);

			// Coluna 5: total de custo
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getCustoTotalNoCupom()), font8));
			table.addCell(cell);
			
			// Coluna 6: total de custo pelo custo da loja (zero se não houver)
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// A missing store cost counts as 0.0. For example, a store cost of 2.5 and a quantity
			// of 4 give 10.0, which is then formatted as currency.
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda((item.getCustoLoja() != null ? item.getCustoLoja().getCusto() : 0.0) * item.getQtdTotalVendida().doubleValue()), font8));
			table.addCell(cell);
			
			// Coluna 7: lucro percentual
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(
					new Phrase(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(item.getValorTotal(), item.getCustoTotalNoCupom()), 2, '.') + "%", font8));
			table.addCell(cell);

		}
	}

	/**
	 * Copies into a new ArrayList so the map's values are not reordered, then sorts by
	 * description.
	 */
	private List<ItemRelVendasSetores> getAsSortedList(Collection<ItemRelVendasSetores> itens) {
		List<ItemRelVendasSetores> list = new ArrayList<ItemRelVendasSetores>(itens);
		// String.compareTo is case-sensitive and orders by character code; Collections.sort is
		// stable, so equal descriptions keep their original relative order.
		Collections.sort(list, (item1, item2) -> item1.getDescricao().compareTo(item2.getDescricao()));
		return list;
	}

	/**
	 * The seven labels are in the same order as the item columns, all on a light grey background.
	 */
	private void adicionaLinhaTitulosItens(PdfPTable table) {
		
		// Define cores e fontes
		BaseColor corCinza = new BaseColor(235, 235, 235);
		Font font8 = new Font();
		font8.setSize(8);
		
		PdfPCell cell = new PdfPCell();
		
		// Coluna 1: "cod barras"
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("COD BARRAS", font8));
		table.addCell(cell);
		
		// Coluna 2: "descrição"
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("DESCRIÇÃO", font8));
		table.addCell(cell);
		
		// Coluna 3: "qtd"
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("QTD", font8));
		table.addCell(cell);
		
		// Coluna 4: "val tot"
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("VAL TOT", font8));
		table.addCell(cell);
		
		// Coluna 5: "cust tot"
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUST TOT", font8));
		table.addCell(cell);
		
		// Coluna 6: "cust tot (últ custo)"
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUST TOT (ÚLT CUSTO)", font8));
		table.addCell(cell);
		
		// Coluna 7: "lucro(%)"
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("LUCRO(%)", font8));
		table.addCell(cell);
	}
	
	/**
	 * Builds a four-column header: a title, the company name, full-width store, sector and
	 * subsector lines, one row with four subgroup totals, and the period. A horizontal rule
	 * follows the table.
	 */
	private void criaCabecalho(RelatorioVendasSetores relVendasSetores, GrupoRelVendasSetores grupo, GrupoSubRelVendasSetores subGrupo,
			Document document) throws DocumentException {

		PdfPTable table = new PdfPTable(4);
		table.setWidths(new int[] { 1, 1, 1, 1 });
		table.setWidthPercentage(100);
		PdfPCell cell = new PdfPCell();
		// Formats both period dates as day/month/year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		Font fontBranca = new Font();
		fontBranca.setSize(10);
		fontBranca.setColor(corBranca);

		// Campo VENDAS
		cell.setColspan(4);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("VENDAS", fontBranca));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8);

		cell.setColspan(4);
		cell.setRowspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corCinza);
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);

		// White is set once here and is never changed afterwards, so every remaining header cell
		// keeps a white background.
		cell.setBackgroundColor(corBranca);
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LOJA: " + relVendasSetores.getLoja().getnLoja() + " - " + relVendasSetores.getLoja().getFantasia(), font8));
		table.addCell(cell);

		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("SETOR: " + grupo.getDescricao(), font8));
		table.addCell(cell);

		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("SUBSETOR: " + subGrupo.getDescricao(), font8));
		table.addCell(cell);

		// These four colspan-1 cells fill one 4-column row: value, cost, last-cost total and
		// margin.
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("VALOR TOTAL: " + GeneralUtils.formataMoeda(subGrupo.getValorTotal()), font8));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("CUST TOT: " + GeneralUtils.formataMoeda(subGrupo.getCustoTotal()), font8));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("CUST TOT (ÚLT CUSTO): " + GeneralUtils.formataMoeda(subGrupo.getCustoTotalUltimoCusto()), font8));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(
				"LUCRO BRUTO(%): " + GeneralUtils.formataMoeda(GeneralUtils.calculaMargemDeLucroBruto(subGrupo.getValorTotal(), subGrupo.getCustoTotal())) + "%",
				font8));
		table.addCell(cell);

		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// The period line spans all 4 columns and joins the two dates with " ATÉ ".
		cell.setPhrase(new Phrase(sdf.format(relVendasSetores.getDataInicial()) + " ATÉ " + sdf.format(relVendasSetores.getDataFinal()), font8));
		table.addCell(cell);

		document.add(table);
		// Empty paragraphs on either side of the LineSeparator set the header rule apart from the
		// section tables that follow.
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());
	}

}
