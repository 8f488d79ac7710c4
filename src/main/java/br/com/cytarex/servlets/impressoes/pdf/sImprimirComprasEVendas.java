/*
 * Renders a PDF that compares, item by item, goods entered through purchases against goods sold
 * for one store and period, and streams it straight into the HTTP response. service parses the two
 * JSON parameters and writes a header built by criaCabecalho from the company name held in the
 * session. It then sorts the items by description and passes them to criaTabelaItens, which lays
 * out an 11-column table with a two-level header and one row per item. Money goes through
 * formataValorMonetario, and quantities use a "0.00" pattern with a dot as the decimal separator.
 */
package br.com.cytarex.servlets.impressoes.pdf;

import br.com.cytarex.utils.SessionObject;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servlet implementation class sImprimirComprasEVendas
 * 
 * ESTE SERVLET IMPRIME UM RELATÓRIO COMPARATIVO ENTRE COMPRAS E VENDAS.
 * 
 * PARÂMETROS:
 * cabecalho - JSON COM "data1", "data2" E "loja" ( "nLoja", "nome" )
 * itens     - ARRAY JSON COM OS ITENS, ORDENADOS POR "descricao" ANTES DA IMPRESSÃO
 */

@WebServlet("/restrict/relatorios/imprimirComprasEVendas")
public class sImprimirComprasEVendas extends HttpServlet {
	private static final long serialVersionUID = 5331398371423151930L;

	/**
	 * Both parameters are parsed before the response is touched, so malformed JSON fails before
	 * the content type or any PDF byte is set. Any exception, from parsing, the sort or iText, is
	 * only printed in the catch below, and the request ends with whatever was already written.
	 */
	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response)throws ServletException, IOException {
		try {
			final JSONObject cabecalhoJson = new JSONObject( request.getParameter("cabecalho") );
			JSONArray itensJson = new JSONArray( request.getParameter("itens") );
			// The wildcard CORS header lets pages from any origin fetch the PDF.
			response.addHeader("Access-Control-Allow-Origin", "*");
			response.setContentType("application/pdf");
			// formataValorMonetario gets its currency pattern from this pt-BR locale. Quantities
			// do not use it.
			final Locale locale = new Locale("pt", "br");
			final Document documento = new Document(PageSize.A4);

			// The writer must be bound to the response stream before open(). From here on, the
			// response body is the PDF.
			PdfWriter.getInstance(documento, response.getOutputStream());
			documento.open();
			
			// criaCabecalho reads the company name from this attribute, so a session without it
			// ends in the catch below.
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			documento.add( this.criaCabecalho(cabecalhoJson, sessionObject) );
			
			documento.add( Chunk.NEWLINE );			
			// The items are copied into a list so that Collections.sort can order them.
			final ArrayList<JSONObject> listItens = new ArrayList<JSONObject>();
			for( int i = 0 ; i < itensJson.length() ; i++)
				listItens.add( itensJson.getJSONObject(i) );
			
			// Sorting uses String.compareTo, which is case-sensitive and goes by character code.
			// So "Zinco" comes before "arroz", and a description starting with an accented letter
			// sorts after all ASCII letters. An item lacking "descricao" makes compare throw,
			// which aborts the whole report.
			Collections.sort( listItens, new Comparator<JSONObject>() {
				private final String attrToSort = "descricao";
				
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					try {
						return o1.getString(attrToSort).compareTo( o2.getString( attrToSort ) );
					} catch (Exception e) {
						throw new RuntimeException();
					}
				}
			});
			
			// itensJson is rebuilt in sorted order because criaTabelaItens takes a JSONArray. The
			// list is then emptied.
			itensJson = new JSONArray();
			for( final JSONObject itemJson : listItens)
				itensJson.put( itemJson );
			listItens.clear();
			
			documento.add( this.criaTabelaItens(itensJson, locale) );
			// close() finishes the PDF structure and flushes it to the response; without it the
			// file is incomplete.
			documento.close();
		} catch (final Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * MONTA A TABELA COM INUMERAS COLUNAS E VALORES FORMATADOS
	 * 
	 */
	private PdfPTable criaTabelaItens(final JSONArray itensJson, final Locale locale) throws JSONException, DocumentException {
		// There are eleven columns. Barcode and description get twice the width of each numeric
		// column, so the page width is split into 2+2+9×1 = 13 parts.
		final PdfPTable table = new PdfPTable(11);
		table.setWidthPercentage(100);
		table.setWidths(new int[] { 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1 });

		final BaseColor branco = new BaseColor(255, 255, 255);
		final BaseColor cinza = new BaseColor(235, 235, 235);
		final BaseColor roxo = new BaseColor(60, 62, 148);
		final BaseColor vermelho = new BaseColor(255, 135, 135);
		final Font fontPreta6 = new Font();
		fontPreta6.setSize(6);
		final Font fontBranca6 = new Font();
		fontBranca6.setSize(6);
		fontBranca6.setColor(branco);

		// cabecalho da tabela
		PdfPCell celula = new PdfPCell();
		// One cell object is reconfigured and added again and again. Colspan, alignment and
		// background persist until changed, and each addCell takes the settings in force at that
		// call.
		celula.setBorderColor(cinza);
		celula.setBackgroundColor( roxo );
		
		// The top header row groups the columns. Its spans of 2+3+3+2+1 add up to the 11 table
		// columns, so the next row starts on a fresh line.
		celula.setColspan(2);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase( new Phrase("ITEM", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(3);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase( new Phrase("ENTRADAS", fontBranca6) );
		table.addCell(celula);

		celula.setColspan(3);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase( new Phrase("SAÍDAS", fontBranca6) );
		table.addCell(celula);
				
		celula.setColspan(2);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase( new Phrase("SALDO", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase( new Phrase("ESTQ", fontBranca6) );
		table.addCell(celula);

		// The second header row names all 11 columns in the same order the item rows fill them.
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPhrase( new Phrase("CÓD. BARRAS", fontBranca6) );
		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPhrase( new Phrase("DESCRIÇÃO", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("TOT ENT", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("VLR TOT ENT", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("CUST UNT", fontBranca6) );
		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("TOT VEND", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("VLR TOT VEND", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("PRECO VEND", fontBranca6) );
		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("SLD QTD", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("SLD VLR TOT", fontBranca6) );
		table.addCell(celula);

		// estoque final
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("ESTQ", fontBranca6) );
		table.addCell(celula);
				
		// Quantities are formatted with "0.00" and any comma is then swapped for a dot. So 12.5
		// prints as 12.50 whatever the JVM default locale, while money keeps the pt-BR comma from
		// formataValorMonetario.
		final DecimalFormat df = new DecimalFormat("0.00");
		for (int i = 0 ; i < itensJson.length() ; i++) {
			final JSONObject itemJson = itensJson.getJSONObject(i);
			
			// Each row starts white again because the shared cell keeps the last color used.
			celula.setBackgroundColor( branco );			
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_LEFT);
			celula.setPhrase( new Phrase(itemJson.getString("codigoBarra"), fontPreta6) );
			table.addCell(celula);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_LEFT);
			celula.setPhrase( new Phrase(itemJson.getString("descricao"), fontPreta6) );
			table.addCell(celula);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			// Entry quantity, entry total and average unit cost come from the nested "compra"
			// object; sale quantity, sale total and average price come from "venda". A missing
			// nested object or key throws JSONException and stops the report.
			celula.setPhrase( new Phrase( df.format( itemJson.getJSONObject("compra").getDouble("qtdEntradaEstoque") ).replace(",", "."), fontPreta6) );
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( this.formataValorMonetario(itemJson.getJSONObject("compra").getDouble("valorTotal"), locale) , fontPreta6) );
			table.addCell(celula);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( this.formataValorMonetario(itemJson.getJSONObject("compra").getDouble("custoUnitarioMedio"), locale), fontPreta6) );
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( df.format(itemJson.getJSONObject("venda").getDouble("qtd")).replace(",", "."), fontPreta6) );						
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( this.formataValorMonetario(itemJson.getJSONObject("venda").getDouble("valorTotal"), locale), fontPreta6) );
			table.addCell(celula);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( this.formataValorMonetario(itemJson.getJSONObject("venda").getDouble("precoMedioVenda"), locale), fontPreta6) );
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( df.format( itemJson.getDouble("diferencaQtd") ).replace(",", "."), fontPreta6) );
			table.addCell(celula);

			// Only the value-balance cell turns red when diferencaTotal is negative, and its text
			// gets a "-" placed ahead of the formatted amount.
			if( itemJson.getDouble("diferencaTotal") < 0 )
				celula.setBackgroundColor( vermelho );

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( (itemJson.getDouble("diferencaTotal") < 0 ? "-" : "") + this.formataValorMonetario(itemJson.getDouble("diferencaTotal"), locale), fontPreta6) );			
			table.addCell(celula);

			// The color is reset so the stock cell, the last in the row, is not painted red as
			// well.
			celula.setBackgroundColor( branco );
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( df.format( itemJson.getDouble("estoque") ).replace(",", "."), fontPreta6) );
			table.addCell(celula);
		}

		return table;
	}

	/**
	 * The value is formatted with the locale's currency pattern and its first three characters are
	 * cut. For pt-BR that removes the symbol and the space after it, so 1234.5 becomes "1.234,50".
	 * The fixed cut of 3 fits only a prefix of exactly three characters.
	 */
	private String formataValorMonetario(final double valor, final Locale locale) {
		final String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
		return auxiliar.substring(3, auxiliar.length());
	}

	/**
	 * MONTA O CABEÇALHO DO RELATÓRIO
	 * @throws JSONException 
	 */
	private Paragraph criaCabecalho(final JSONObject cabecalhoJson, final SessionObject sessionObject) throws JSONException {
		// "loja" must be an object with an int "nLoja" and a string "nome". data1 and data2 are
		// printed exactly as sent, without date parsing.
		final JSONObject lojaJson = cabecalhoJson.getJSONObject("loja");
		
		final Paragraph paragraph = new Paragraph();
		// Size 8 is set before any text is added, so all three header lines use it.
		paragraph.getFont().setSize(8f);
		paragraph.add( sessionObject.getEmpresa().getRazaoSocial().toUpperCase() );
		
		paragraph.add( Chunk.NEWLINE );
		paragraph.add("RELATÓRIO DE VENDAS ICMS ENTRE " + cabecalhoJson.getString("data1") + " E " + cabecalhoJson.getString("data2") );
		
		paragraph.add( Chunk.NEWLINE );
		paragraph.add("LOJA " + lojaJson.getInt("nLoja") + " - " + lojaJson.getString("nome") );
		
		return paragraph;
	}
}
