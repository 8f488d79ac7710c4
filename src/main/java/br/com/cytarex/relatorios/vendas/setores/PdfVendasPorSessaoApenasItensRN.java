/*
 * Renders one PDF section of a sales report for a single subgroup and one "sessao" inside it,
 * written into a Document the caller has already opened. gera regenerates the report data for the
 * given store and period, finds the group holding the subgroup, then calls criaCabecalho and
 * criaTabelaSessao in that order so the header comes before the item table. criaTabelaSessao
 * builds a summary block and hands the same table to adicionaLinhasItens, which adds a title row
 * and then one seven-cell row per item, sorted by description. The database connection opened in
 * gera is used only by the exception handlers and is closed in finally.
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
import java.util.List;
import java.util.Map;

public class PdfVendasPorSessaoApenasItensRN
{
	/**
	 * Used to build RelatorioVendasSetoresRN, passed to the exception handlers, and supplies the
	 * company name printed in the header.
	 */
	private SessionObject sessionObject;
	
	public PdfVendasPorSessaoApenasItensRN(SessionObject sessionObject)
	{
		this.sessionObject = sessionObject;
	}
	
	/**
	 * From the incoming relatorio only the store number and the two dates are read; codSubGrupo
	 * serves both to locate the group and as the key into its subgroup map, and codSessao is the
	 * key into the subgroup's gruposMarca map.
	 */
	public void gera(int codSubGrupo, int codSessao, RelatorioVendasSetores relatorio, Document document) throws RNException
	{		
		Connection conServerDBLogs = null;
		try
		{
			// If this throws ConnectionException, conServerDBLogs stays null and the close in
			// finally throws, which the catch there absorbs.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			
			RelatorioVendasSetoresRN relatorioVendasSetoresRN = new RelatorioVendasSetoresRN(sessionObject);
			// Reassigning the parameter replaces only the local reference; the caller's object is
			// not changed.
			relatorio = relatorioVendasSetoresRN.gera(relatorio.getLoja().getnLoja(), relatorio.getDataInicial(), relatorio.getDataFinal(), true);
			// buscaGrupo returns null when no group has the subgroup, in which case the next line
			// throws NullPointerException, which neither catch clause handles.
			GrupoRelVendasSetores grupo = buscaGrupo(relatorio.getGrupos(), codSubGrupo);
			GrupoSubRelVendasSetores subGrupo = grupo.getSubGrupos().get(codSubGrupo);
			
			criaCabecalho(relatorio, grupo, subGrupo, document);			
			criaTabelaSessao(subGrupo.getGruposMarca().get(codSessao), document);
		}
		catch(DocumentException documentException)
		{
			// The helper's result is thrown, so callers only ever see RNException from the
			// PDF-writing steps.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		}
		catch(ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		finally
		{
	    	try
	    	{
	    		// Runs on success and on failure; any error here, including the null connection
	    		// case, is only printed so it cannot hide the exception already being thrown.
	    		conServerDBLogs.close();
	    	}
	    	catch(Exception ex)
	    	{
	    		System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
	    	}
		}
	}
	
	/**
	 * Linear scan returning the first group whose subgroup map has a non-null entry for the code;
	 * the map's iteration order decides which group wins if several share the code, and null comes
	 * back when none matches.
	 */
	private GrupoRelVendasSetores buscaGrupo(Map<Integer, GrupoRelVendasSetores> mapGrupos, int codSubGrupo)
	{
		GrupoRelVendasSetores grupo = null;
		for(GrupoRelVendasSetores g : mapGrupos.values())
		{
			if(g.getSubGrupos().get(codSubGrupo) != null)
			{
				grupo = g;
				break;
			}
		}
		
		return grupo;
	}
	
	private void criaTabelaSessao(GrupoMarcaRelVendasSetores sessao, Document document) throws DocumentException
	{
		// Widths are relative, so the description column gets 2/8 = 25% of the page width and each
		// other column 12.5%.
		PdfPTable table = new PdfPTable(7);
		table.setWidths(new int[]{1, 2, 1, 1, 1, 1, 1});
		table.setWidthPercentage(100);
		// One cell object is reused for every add, and its settings carry over, which is why each
		// block sets colspan, rowspan and alignment again.
		PdfPCell cell = new PdfPCell();
		
		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		
		Font fontBranca8 = new Font();
		fontBranca8.setSize(8);
		fontBranca8.setColor(corBranca);
		fontBranca8.setStyle(Font.BOLDITALIC);
		
		Font fontPreta6 = new Font();
		fontPreta6.setSize(6);
		
		// The name cell spans 3 columns and 4 rows; the four 4-column cells that follow fill
		// columns 4 to 7 of those same four rows, giving 3 + 4 = 7 per row.
		cell.setColspan(3);
		cell.setRowspan(4);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("SESSAO " + sessao.getDescricao().toUpperCase(), fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("VALOR TOTAL: " + GeneralUtils.formataMoeda(sessao.getValorTotal()), fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUSTO TOTAL: " + GeneralUtils.formataMoeda(sessao.getCustoTotal()), fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUSTO TOTAL (ÚLT CUSTO): " + GeneralUtils.formataMoeda(sessao.getCustoTotalUltimoCusto()), fontBranca8));
		table.addCell(cell);
		
		cell.setColspan(4);
		cell.setRowspan(1);
		cell.setBackgroundColor(corRoxa);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// The margin comes from calculaMargemDeLucroBruto on total value and total cost, formatted
		// with the currency formatter and then suffixed with a percent sign.
		cell.setPhrase(new Phrase("LUCRO BRUTO(%): " + GeneralUtils.formataMoeda(GeneralUtils.calculaMargemDeLucroBruto(sessao.getValorTotal(), sessao.getCustoTotal())) + "%", fontBranca8));
		table.addCell(cell);
		
		// Title and item rows are appended after the four summary rows, so the summary always sits
		// above the column titles.
		adicionaLinhasItens(getAsSortedList(sessao.getItens().values()), table);
		// The blank line separates this table from the header's closing separator.
		document.add(Chunk.NEWLINE);
		document.add(table);
	}
	
	/**
	 * Adds the title row first, then seven cells per item in the same column order as
	 * adicionaLinhaTitulosItens; an empty list leaves only the title row.
	 */
	private void adicionaLinhasItens(List<ItemRelVendasSetores> itens, PdfPTable table)
	{
		adicionaLinhaTitulosItens(table);
		
		Font font8 = new Font();
		font8.setSize(8);
		PdfPCell cell = new PdfPCell();
		
		for(ItemRelVendasSetores item : itens)
		{
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getCodigoBarra(), font8));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(item.getDescricao(), font8));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdTotalVendida(), 2, '.'), font8));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getValorTotal()), font8));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getCustoTotalNoCupom()), font8));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// Last-cost total is the store's unit cost times the quantity sold, e.g. 2.50 × 4 =
			// 10.00; with no custoLoja the unit cost counts as 0, so the cell shows zero.
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda((item.getCustoLoja() != null ? item.getCustoLoja().getCusto() : 0) * item.getQtdTotalVendida()), font8));
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			// The item margin uses the cost on the receipt, not the last-cost figure from the
			// previous column, and is formatted with two decimals before the percent sign.
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(item.getValorTotal(), item.getCustoTotalNoCupom()), 2, '.') + "%", font8));
			table.addCell(cell);
		}
	}
	
	/**
	 * Copies into a new list so sorting does not touch the source collection; List.sort is stable,
	 * so items with equal descriptions keep their collection order.
	 */
	private List<ItemRelVendasSetores> getAsSortedList(Collection<ItemRelVendasSetores> collection)
	{
		List<ItemRelVendasSetores> list = new ArrayList(collection);
		
		list.sort((ItemRelVendasSetores a, ItemRelVendasSetores b) ->
		{
			// String.compareTo orders by character code, so uppercase sorts before lowercase and
			// accented letters after unaccented ones; a null description makes the sort throw.
			return a.getDescricao().compareTo(b.getDescricao());
		});
		
		return list;
	}
	
	/**
	 * The labels must stay in the same order as the cells added per item in adicionaLinhasItens,
	 * or values will sit under the wrong titles.
	 */
	private void adicionaLinhaTitulosItens(PdfPTable table)
    {
 		BaseColor corCinza = new BaseColor(235, 235, 235);
    	
		Font font8 = new Font();
		font8.setSize(8);
		
		PdfPCell cell = new PdfPCell();
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("COD BARRAS", font8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("DESCRIÇÃO", font8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("QTD", font8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("VAL TOT", font8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUST TOT", font8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("CUST TOT (ÚLT CUSTO)", font8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setBackgroundColor(corCinza);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(new Phrase("LUCRO(%)", font8));
		table.addCell(cell);
    }	
	
	/**
	 * Every cell spans all three columns, so each occupies a full-width row: a purple title, the
	 * company name on gray, then store, group, subgroup and the date range.
	 */
	private void criaCabecalho(RelatorioVendasSetores relatorio, GrupoRelVendasSetores grupo, GrupoSubRelVendasSetores subGrupo, Document document) throws DocumentException
	{
		PdfPTable table = new PdfPTable(3);
		table.setWidths(new int[]{1, 1, 1});
		table.setWidthPercentage(100);
		PdfPCell cell = new PdfPCell();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);
		
		Font fontBranca = new Font();
		fontBranca.setSize(10);
		fontBranca.setColor(corBranca);
		
		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("VENDAS", fontBranca));
		table.addCell(cell);
		
		Font font8 = new Font();
		font8.setSize(8);
		
		cell.setColspan(3);
		cell.setRowspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corCinza);
		// The company name comes from the session, not from the report, so it reflects whoever
		// holds the session.
		cell.setPhrase(new Phrase(this.sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);		
		
		// The white background set here stays on the reused cell for the four rows that follow.
		cell.setBackgroundColor(corBranca);
		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LOJA: " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia(), font8));
		table.addCell(cell);
		
		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("SETOR: " + grupo.getDescricao(), font8));
		table.addCell(cell);
		
		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("SUBSETOR: " + subGrupo.getDescricao(), font8));
		table.addCell(cell);
		
		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// Both dates use the dd/MM/yyyy pattern of sdf above, joined by "ATÉ".
		cell.setPhrase(new Phrase(sdf.format(relatorio.getDataInicial()) + " ATÉ " + sdf.format(relatorio.getDataFinal()), font8));
		table.addCell(cell);		
		
		document.add(table);
		// The empty paragraphs around the line separator give spacing above and below the rule
		// that ends the header.
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());
	}
}
