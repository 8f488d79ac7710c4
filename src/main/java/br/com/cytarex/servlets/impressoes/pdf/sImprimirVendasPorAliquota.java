/*
 * Builds a sales-by-tax-rate report as an A4 PDF written to the HTTP response. The data come from
 * sVendasPorAliquota.geraRelatorio, whose result holds a "loja" object and a "dados" object with a
 * "cabecalho" period and an "aliquotas" array. After a header paragraph built from the session
 * company, the period and the store, each rate gets its own table from criaTabelaAliquota followed
 * by a page break. Every numeric column is formatted by formataValorMonetario.
 */
package br.com.cytarex.servlets.impressoes.pdf;

import br.com.cytarex.servlets.relatorios.sVendasPorAliquota;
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
import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/imprimirRelatorioVendasPorAliquota")
public class sImprimirVendasPorAliquota extends HttpServlet{

	private static final long serialVersionUID = -1713738646012949377L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			
			//LIBERA O CORS PRA RECEBER REQUISIÇÕES
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			// The report logic runs with this same request and response, before the PDF content
			// type is set.
			JSONObject json = new sVendasPorAliquota().geraRelatorio(request, response);
			JSONObject lojaJson = json.getJSONObject("loja");
			json = json.getJSONObject("dados");
			
			JSONObject cabecalhoJson = json.getJSONObject("cabecalho");
			JSONArray aliquotasJson = json.getJSONArray("aliquotas");

			// The session object is not checked here; if it is absent, building the header throws
			// and the catch block ends handling.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			//DEFINE O CONTENTTTYPE
			response.setContentType("application/pdf");
			Locale locale = new Locale("pt","br");

			Document documento = new Document(PageSize.A4);

			PdfWriter.getInstance(documento, response.getOutputStream());

			documento.open();

			documento.add(criaCabecalho(cabecalhoJson, lojaJson, sessionObject));
			documento.add(Chunk.NEWLINE);	
			
			// Each rate table is followed by a page break, so every rate starts on a new page.
			for(int i = 0; i < aliquotasJson.length(); i++){
				JSONObject aliquotaJson = aliquotasJson.getJSONObject(i);
				
				documento.add(criaTabelaAliquota(aliquotaJson, locale, cabecalhoJson.getString("data1"), cabecalhoJson.getString("data2")));
				documento.add(Chunk.NEXTPAGE);
			}
			
			documento.close();

		} catch (Exception e) {
			// Failures are only printed; this method sets no error status or message.
			e.printStackTrace();
		}
	}

	/**
	 * Builds a six-column table for one rate. It starts with a purple title row holding the label
	 * and period, then a row of three totals each spanning two columns. Each "ecfs" entry then
	 * adds a gray block title with its "necf" and a gray column-header row. These are followed by
	 * one white row per item in "cupons", or a single "NENHUM ITEM VENDIDO" row when that array is
	 * empty.
	 */
	private PdfPTable criaTabelaAliquota(JSONObject aliquotaJson, Locale locale, String data1, String data2) throws JSONException, DocumentException{
		
		int i,j;
		
		PdfPTable table = new PdfPTable(6);
		table.setWidthPercentage(100);
		// Relative widths 1,2,1,1,1,1 give the description column 2/7 of the width and each other
		// column 1/7.
		table.setWidths(new int[]{1,2,1,1,1,1});

		BaseColor branco = new BaseColor(255, 255, 255); 
		BaseColor cinza = new BaseColor(235, 235, 235); 
		BaseColor roxo = new BaseColor(60, 62, 148); 

		Font fontPreta8 = new Font();
		fontPreta8.setSize(8);

		Font fontBranca10 = new Font();
		fontBranca10.setSize(10);
		fontBranca10.setColor(branco);

		// One cell object serves every row; settings changed before each addCell otherwise carry
		// over, such as the purple background the totals row keeps from the title row.
		PdfPCell celula = new PdfPCell();

		celula.setBorderColor(cinza);
		celula.setColspan(6);
		celula.setBackgroundColor(roxo);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("ALÍQUOTA " + aliquotaJson.getString("label") + " - " + data1 + " até " + data2, fontBranca10));
		table.addCell(celula);
		// Three two-column cells fill exactly one six-column row with the cost, last-cost and sale
		// totals.
		celula.setColspan(2);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("Custo Total: " + formataValorMonetario(aliquotaJson.getDouble("custoTotal"), locale), fontBranca10));
		table.addCell(celula);
		celula.setColspan(2);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("Custo Total (ÚLT CUSTO): " + formataValorMonetario(aliquotaJson.getDouble("custoTotalUltimoCusto"), locale), fontBranca10));
		table.addCell(celula);
		celula.setColspan(2);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("Valor Total: " + formataValorMonetario(aliquotaJson.getDouble("valorTotal"), locale), fontBranca10));
		table.addCell(celula);
		
		for(i = 0; i < aliquotaJson.getJSONArray("ecfs").length(); i++){
			JSONObject ecf = aliquotaJson.getJSONArray("ecfs").getJSONObject(i);
			
			// Gray is set again at each block because the previous block's item rows left the
			// background white.
			celula.setBackgroundColor(cinza);
			celula.setColspan(6);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase("ALÍQUOTA " + aliquotaJson.getString("label") + " - NECF " + ecf.getInt("necf"), fontPreta8));
			table.addCell(celula);
			
			// Six single-column labels make one full row lining up with the item columns below.
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_LEFT);
			celula.setPhrase(new Phrase("COD BARRAS", fontPreta8));
			table.addCell(celula);
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_LEFT);
			celula.setPhrase(new Phrase("DESSCRIÇAO", fontPreta8));
			table.addCell(celula);
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("QTD", fontPreta8));
			table.addCell(celula);	
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("CUSTO TOTAL", fontPreta8));
			table.addCell(celula);	
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("CUSTO TOTAL (ÚLT CUSTO)", fontPreta8));
			table.addCell(celula);	
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("VALOR TOTAL", fontPreta8));
			table.addCell(celula);	
			
			if(ecf.getJSONArray("cupons").length() > 0){
				for(j = 0; j < ecf.getJSONArray("cupons").length(); j++){
					JSONObject cupomJson = ecf.getJSONArray("cupons").getJSONObject(j);
					
					celula.setBackgroundColor(branco);
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_LEFT);
					celula.setPhrase(new Phrase(cupomJson.getString("codigoBarra"), fontPreta8));
					table.addCell(celula);
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_LEFT);
					celula.setPhrase(new Phrase(cupomJson.getString("descricao"), fontPreta8));
					// No-wrap stays set on the shared cell from here on, so it also applies to
					// later cells in this table, including the next block's header labels.
					celula.setNoWrap(true);
					table.addCell(celula);
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
					// The quantity goes through the same currency formatter, so it shows two
					// decimal places like the money columns.
					celula.setPhrase(new Phrase(formataValorMonetario(cupomJson.getDouble("qtd"), locale), fontPreta8));
					table.addCell(celula);	
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
					celula.setPhrase(new Phrase(formataValorMonetario(cupomJson.getDouble("custo"), locale), fontPreta8));
					table.addCell(celula);	
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
					celula.setPhrase(new Phrase(formataValorMonetario(cupomJson.getDouble("custoUltimoCusto"), locale), fontPreta8));
					table.addCell(celula);	
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
					celula.setPhrase(new Phrase(formataValorMonetario(cupomJson.getDouble("valorTotal"), locale), fontPreta8));
					table.addCell(celula);
				}
			}else{
				celula.setBackgroundColor(branco);
				celula.setColspan(6);
				celula.setHorizontalAlignment(Element.ALIGN_CENTER);
				celula.setPhrase(new Phrase("NENHUM ITEM VENDIDO", fontPreta8));
				table.addCell(celula);
			}
		}
		
		return table;
	}
	
	private String formataValorMonetario(double valor, Locale locale){

		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
		// Keeps everything after the first three characters of the pt-BR currency text, so a
		// result such as "R$ 1.234,50" becomes "1.234,50".
		return auxiliar.substring(3, auxiliar.length());
	}

	/**
	 * Four 8-point lines: the session company's getRazaoSocial text upper-cased, the report title,
	 * the period strings as received in "cabecalho", and the store number and name from "loja".
	 */
	private Paragraph criaCabecalho(JSONObject cabecalhoJson, JSONObject lojaJson, SessionObject sessionObject) throws JSONException{

		Paragraph paragraph = new Paragraph();
		paragraph.getFont().setSize(8);

		paragraph.add(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
		paragraph.add(Chunk.NEWLINE);
		paragraph.add("VENDAS POR ALÍQUOTA");
		paragraph.add(Chunk.NEWLINE);
		paragraph.add("PERÍODO : " + cabecalhoJson.getString("data1") + " ATÉ " + cabecalhoJson.getString("data2"));
		paragraph.add(Chunk.NEWLINE);
		paragraph.add("LOJA " + lojaJson.getInt("nLoja") + " - " + lojaJson.getString("nome"));

		return paragraph;
	}
}
