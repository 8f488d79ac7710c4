/*
 * Turns a JSON payload posted in the "dadoBruto" request parameter into a landscape A4
 * purchase-suggestion PDF, which is written straight to the response stream. service parses the
 * payload and sorts the items by "descricao". It then adds, in order, a four-line header from
 * criarCabecalhoUmFornecedor, a "COMPRAS" table from criaTabelaCompras and a "BONIFICAÇÕES" table
 * from criaTabelaBonificacoes. Both tables read the same sorted JSONArray but keep only items
 * carrying "ultimaEntrada" or "ultimaBonificacao" respectively. Money columns go through
 * formataValorMonetario with a pt-BR locale, and any exception is only printed.
 */
package br.com.cytarex.servlets.impressoes.pdf;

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
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.IOException;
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

@WebServlet("/restrict/relatorios/imprimirsugestaocompra")
public class sImprimirSugestaoCompra extends HttpServlet {
	private static final long serialVersionUID = 6763679219622949620L;

	/**
	 * Overriding service rather than doGet or doPost means every HTTP method reaches this code.
	 * The PDF writer is attached to the response stream before the document is opened, so bytes
	 * may already be sent when a later step throws.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Lets pages served from any origin read the generated PDF through a cross-origin
			// request.
			response.addHeader("Access-Control-Allow-Origin", "*");				
			// A missing or malformed "dadoBruto" parameter throws here, before any PDF byte is
			// written; the outer catch only logs it, so the response stays empty.
			JSONObject dadosJson = new JSONObject(request.getParameter("dadoBruto"));			
			String fornecedor = dadosJson.getString("fornecedor");			
			// The item count shown in the header is taken from the payload as sent, not counted
			// from the "itens" array, so the two may differ.
			int qtdItens = dadosJson.getInt("totalItens");		
			// Rotating A4 to landscape gives the 15-column purchase table enough width.
			Document documento = new Document(PageSize.A4.rotate());
			PdfWriter.getInstance(documento, response.getOutputStream());		
			documento.open();	
			ArrayList<JSONObject> arrayItensJson = new ArrayList<JSONObject>();			
			// The items are copied into an ArrayList because JSONArray cannot be handed to
			// Collections.sort directly.
			for (int i = 0; i < dadosJson.getJSONArray("itens").length(); i++) {
				arrayItensJson.add(dadosJson.getJSONArray("itens").getJSONObject(i));
			}
			// Items are ordered by String.compareTo on "descricao", which compares UTF-16 code
			// values and is case-sensitive: "Banana" sorts before "abacate" because 'B' (66) is
			// below 'a' (97). When either item lacks the key the comparator returns -1.
			Collections.sort(arrayItensJson, new Comparator<JSONObject>() {
				private final String KEY_NAME = "descricao";
				public int compare(JSONObject o1, JSONObject o2) {
					try {
						if (o1.has(KEY_NAME) && o2.has(KEY_NAME)) {
							return o1.getString(KEY_NAME).compareTo(o2.getString(KEY_NAME));
						} else {
							return -1;
						}
					} catch (JSONException e) {
						// A JSONException cannot leave compare as a checked exception, so it is
						// rethrown unchecked; it aborts the sort and ends up in the outer catch.
						e.printStackTrace();
						throw new RuntimeException();
					}
				}
			});		
			// Rebuilding a JSONArray in sorted order lets both tables receive the same sequence,
			// so an item holds the same relative position in each.
			JSONArray itensJson = new JSONArray();	
			for (JSONObject itemJson : arrayItensJson) {
				itensJson.put(itemJson);
			}
			JSONObject lojaJson = dadosJson.getJSONObject("loja");	
			boolean estoque = dadosJson.getBoolean("giroComBaseNoEstoque");
			String data1String = dadosJson.getString("dataInicioGiro");
			String data2String = dadosJson.getString("dataFimGiro");
			int reposicao = dadosJson.getInt("reposicao");		
			// The order of these adds is the page order: header, blank line, purchase table, blank
			// line, horizontal rule, blank line, bonus table.
			documento.add(criarCabecalhoUmFornecedor(fornecedor,qtdItens,lojaJson,estoque,data1String,data2String,reposicao));
			documento.add(Chunk.NEWLINE);			
			documento.add(criaTabelaCompras(itensJson));
			documento.add(Chunk.NEWLINE);			
			documento.add(new LineSeparator());
			documento.add(Chunk.NEWLINE);						
			documento.add(criaTabelaBonificacoes(itensJson));
			// Closing finishes the PDF structure; if anything above throws, close is never reached
			// and the client receives an incomplete file.
			documento.close();
		} catch (Exception e) {
			// No error status or message is sent back, so a failure only shows up in the server
			// log.
			e.printStackTrace();
		}
	}	
	/**
	 * Builds an 8-column table with a green header row, then one white row per item that has
	 * "ultimaBonificacao". Code and description come from the item itself; every other value is
	 * read from its "ultimaBonificacao" object.
	 */
	private Paragraph criaTabelaBonificacoes(JSONArray itensJson) throws JSONException, DocumentException {
		Paragraph p = new Paragraph();
		p.add("BONIFICAÇÕES");
		p.add(Chunk.NEWLINE);
		PdfPTable table = new PdfPTable(8);		
		// Widths are relative: 2+5+6×1 = 13 parts, so the description column gets 5/13 (about 38%)
		// of the full page width.
		table.setWidths(new int[]{2,5,1,1,1,1,1,1});		
		table.setWidthPercentage(100f);		
		BaseColor verde = new BaseColor(223,240,216);
		BaseColor branco = new BaseColor(255,255,255);		
		Font fontPreta7 = new Font();
		fontPreta7.setSize(7);
		java.util.Locale locale = new Locale("pt", "br");
		// A single cell object is reconfigured and added again for every column, so a property set
		// earlier, such as the background colour, stays on it until changed.
		PdfPCell celula = new PdfPCell();
		// No-wrap keeps each cell's text on one line instead of growing the row height.
		celula.setNoWrap(true);
		celula.setBackgroundColor(verde);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
        celula.setPhrase(new Phrase("COD",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
        celula.setPhrase(new Phrase("DESC",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
        celula.setPhrase(new Phrase("U.ENT",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
        celula.setPhrase(new Phrase("EMB",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("QTD",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("EN EST",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("C UNIT",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("C UNIT ULT COMPRA",fontPreta7));
        table.addCell(celula);
        for (int i = 0; i < itensJson.length(); i++) {
        	JSONObject itemJson = itensJson.getJSONObject(i);    	
        	// Items without a last bonus are skipped entirely, so this table can be empty apart
        	// from its header.
        	if(itemJson.has("ultimaBonificacao")){
	        	// Switching to white here, after the header row, leaves every data row white
	        	// because nothing sets green again.
	        	celula.setBackgroundColor(branco);
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		        celula.setPhrase(new Phrase(itemJson.getString("codigoBarra"),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		        celula.setPhrase(new Phrase(itemJson.getString("descricao"),fontPreta7));
		        table.addCell(celula);	 
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaBonificacao").getString("dataEntrada"),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		        // The package column joins unit and pack size with a slash, e.g. "CX" and 12 give
		        // "CX/12".
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaBonificacao").getString("und") + "/" + itemJson.getJSONObject("ultimaBonificacao").get("qtdEmb").toString(),fontPreta7));
		        table.addCell(celula);	
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaBonificacao").get("qtd").toString(),fontPreta7));
		        table.addCell(celula);
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaBonificacao").get("entradaEstoque").toString(),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(formataValorMonetario(itemJson.getJSONObject("ultimaBonificacao").getDouble("custo"),locale),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        // Each row must add exactly eight cells to keep columns aligned, so a missing
		        // last-purchase cost still adds a blank cell rather than skipping one.
		        if(itemJson.getJSONObject("ultimaBonificacao").has("custoUltimaCompra")){
		        	celula.setPhrase(new Phrase(formataValorMonetario(itemJson.getJSONObject("ultimaBonificacao").getDouble("custoUltimaCompra"),locale),fontPreta7));
		        }else{
		        	// This empty phrase carries no font argument, unlike the others, but it holds
		        	// no text.
		        	celula.setPhrase(new Phrase(""));
		        }		        
		        table.addCell(celula);		        	        	
        	}         	
        }  
        p.add(table);
		return p;		
	}
	/**
	 * Builds the 15-column purchase table: a green header, then one white row per item that has
	 * "ultimaEntrada", mixing values from that object with the item's "venda", "estoque" and
	 * "precoVenda".
	 */
	private Paragraph criaTabelaCompras(JSONArray itensJson) throws JSONException, DocumentException {
		Paragraph p = new Paragraph();
		p.add("COMPRAS");
		p.add(Chunk.NEWLINE);
		PdfPTable table = new PdfPTable(15);		
		// Relative widths total 2+5+13×1 = 20 parts, giving the description 25% of the width and
		// each narrow column 5%.
		table.setWidths(new int[]{2,5,1,1,1,1,1,1,1,1,1,1,1,1,1});		
		table.setWidthPercentage(100f);		
		BaseColor verde = new BaseColor(223,240,216);
		BaseColor branco = new BaseColor(255,255,255);		
		Font fontPreta7 = new Font();
		fontPreta7.setSize(7);
		java.util.Locale locale = new Locale("pt", "br");
		PdfPCell celula = new PdfPCell();
		celula.setNoWrap(true);
		celula.setBackgroundColor(verde);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
        celula.setPhrase(new Phrase("COD",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
        celula.setPhrase(new Phrase("DESC",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
        celula.setPhrase(new Phrase("U.ENT",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
        celula.setPhrase(new Phrase("EMB",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("QTD",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("EN EST",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("VENDAS",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("GIRO",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("P VEND",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("C UNIT",fontPreta7));
        table.addCell(celula);        
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("MARGEM",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("ESTOQ",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("C/CX",fontPreta7));
        table.addCell(celula);        
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("SUGEST",fontPreta7));
        table.addCell(celula);
        celula.setColspan(1);
        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("PEDIDO",fontPreta7));
        table.addCell(celula);
        for (int i = 0; i < itensJson.length(); i++) {
        	JSONObject itemJson = itensJson.getJSONObject(i);    	
        	// Only items with a last entry are listed here; an item lacking it can still appear in
        	// the bonus table.
        	if(itemJson.has("ultimaEntrada")){
	        	celula.setBackgroundColor(branco);
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		        celula.setPhrase(new Phrase(itemJson.getString("codigoBarra"),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		        celula.setPhrase(new Phrase(itemJson.getString("descricao"),fontPreta7));
		        table.addCell(celula);	 
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaEntrada").getString("dataEntrada"),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaEntrada").getString("und") + "/" + itemJson.getJSONObject("ultimaEntrada").get("qtdEmb").toString(),fontPreta7));
		        table.addCell(celula);	
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaEntrada").get("qtd").toString(),fontPreta7));
		        table.addCell(celula);
	        	celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaEntrada").get("entradaEstoque").toString(),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        // String.format without a locale uses the JVM default, so 3.456 prints as "3.46"
		        // under an English default and "3,46" under pt-BR, unlike the columns that pass
		        // through formataValorMonetario.
		        celula.setPhrase(new Phrase(String.format("%.2f", itemJson.getJSONObject("venda").getDouble("qtd")),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(String.format("%.2f", itemJson.getJSONObject("venda").getDouble("giro")),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        // The sale price is printed as received in the payload, with no number formatting.
		        celula.setPhrase(new Phrase(itemJson.getString("precoVenda"),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(formataValorMonetario(itemJson.getJSONObject("ultimaEntrada").getDouble("custo"),locale),fontPreta7));
		        table.addCell(celula);	
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        // A missing margin shows the fixed text "100,00", with a comma separator whatever
		        // the JVM locale.
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaEntrada").has("margem") ? String.format("%.2f", itemJson.getJSONObject("ultimaEntrada").getDouble("margem")) : "100,00" ,fontPreta7));
		        table.addCell(celula);		        
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        celula.setPhrase(new Phrase(itemJson.getJSONObject("estoque").get("qtd").toString(),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        // The C/CX column shows the last entry's "preco" in pt-BR money format.
		        celula.setPhrase(new Phrase(formataValorMonetario(itemJson.getJSONObject("ultimaEntrada").getDouble("preco"),locale),fontPreta7));
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        // A "sugestaoCompra" object must exist under "ultimaEntrada" or getJSONObject
		        // throws and the whole report fails. When "sugestao" is present, values at or
		        // below zero print as "0" and others print in Java's double form, e.g. 12 prints
		        // "12.0". A missing value prints "ERRO".
		        if(itemJson.getJSONObject("ultimaEntrada").getJSONObject("sugestaoCompra").has("sugestao")){
		        	celula.setPhrase(new Phrase(itemJson.getJSONObject("ultimaEntrada").getJSONObject("sugestaoCompra").getDouble("sugestao") <= 0 ? "0"  : itemJson.getJSONObject("ultimaEntrada").getJSONObject("sugestaoCompra").getDouble("sugestao") + "",fontPreta7));
		        }else{
		        	celula.setPhrase(new Phrase("ERRO",fontPreta7));
		        }
		        table.addCell(celula);
		        celula.setColspan(1);
		        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        // The PEDIDO column is always left blank; the cell is still added so each row
		        // fills all 15 columns.
		        celula.setPhrase(new Phrase("",fontPreta7));
		        table.addCell(celula);		        	        	
        	}         	
        }  
        p.add(table);
		return p;		
	}
	/**
	 * Formats the value as pt-BR currency and drops the first three characters, the "R$" symbol
	 * and the separator after it. For 1234.5 the formatter yields "R$ 1.234,50" and the result is
	 * "1.234,50".
	 */
	private String formataValorMonetario(double valor, java.util.Locale locale){
		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
	    return auxiliar.substring(3, auxiliar.length());
	}
	/**
	 * Returns a size-10 paragraph of four lines: store number and name, the upper-cased supplier
	 * with the item count, the sales-rotation date range with whether stock was considered, and
	 * the replenishment period in days.
	 */
	private Paragraph criarCabecalhoUmFornecedor(String fornecedor, int qtdItens, JSONObject lojaJson, boolean estoque, String data1String, String data2String, int reposicao) throws JSONException{
		Paragraph p = new Paragraph();
		// The font is sized before any text is added, so each string added afterwards is set at 10
		// points.
		p.getFont().setSize(10);
		p.add("LOJA " + lojaJson.getInt("nLoja") + " - " + lojaJson.getString("nome"));
		p.add(Chunk.NEWLINE);
		p.add("RELATÓRIO DE SUGESTÃO DE COMPRAS - " + fornecedor.toUpperCase() + " - " + qtdItens + " ITENS");
		p.add(Chunk.NEWLINE);
		// The boolean picks one of two fixed phrases; the dates are printed exactly as they
		// arrived in the payload.
		p.add("GIRO CALCULADO ENTRE " + data1String + " E " + data2String + (estoque ? " LEVANDO O ESTOQUE EM CONSIDERAÇÃO" : " NÃO LEVANDO O ESTOQUE EM CONSIDERAÇÃO"));
		p.add(Chunk.NEWLINE);
		p.add("REPOSIÇÃO CALCULADA PARA " + reposicao + " DIAS");
		return p;
	}
}
