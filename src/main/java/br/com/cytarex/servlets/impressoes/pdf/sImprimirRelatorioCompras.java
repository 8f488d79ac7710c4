/*
 * Builds a purchases report as an A4 PDF and streams it straight into the HTTP response, from JSON
 * the client sends in the "dados" parameter plus two dd/MM/yyyy dates. service checks the session,
 * parses the inputs, opens the iText document and then, only for the single-supplier case, adds
 * the header paragraph, one table per store and a final table of totals across all stores. Each
 * builder returns a finished element that service adds in that order. All money values go through
 * formataValorMonetario, so every table shows amounts the same way.
 */
package br.com.cytarex.servlets.impressoes.pdf;

import br.com.cytarex.utils.SessionObject;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/imprimirRelatorioCompras")
public class sImprimirRelatorioCompras extends HttpServlet {
	private static final long serialVersionUID = -7933464106140282109L;

	public sImprimirRelatorioCompras() {
		super();
	}

	/**
	 * Handles every HTTP method the same way. Any exception thrown in the try block, including the
	 * one raised for a missing session or a date that fails to parse, goes to the catch, which
	 * prints it and returns without writing anything more.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");

			// The session must already hold a "sessionObject"; it supplies the company name for
			// the header.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			if (sessionObject == null)
				throw new Exception();

			JSONObject dadoBruto = new JSONObject(request.getParameter("dados"));
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));

			Document documento = new Document(PageSize.A4);
			// The writer is bound to the response stream before open, so content is written as
			// elements are added, and close finishes the PDF.
			PdfWriter.getInstance(documento, response.getOutputStream());
			documento.open();

			// Boolean.valueOf yields true only for "true" in any case; a missing or other value
			// means false and selects the single-supplier layout. When it is true, nothing is
			// added between open and close.
			boolean todosFornecedores = Boolean.valueOf(request.getParameter("todosFornecedores"));
			if (!todosFornecedores) {

				documento.add(criarCabecalhoUmFornecedor(sessionObject, data1, data2, dadoBruto));

				documento.add(Chunk.NEWLINE);

				// Each entry of "lojas" becomes its own table, followed by a blank line.
				for (int i = 0; i < dadoBruto.getJSONArray("lojas").length(); i++) {
					JSONObject lojaJson = dadoBruto.getJSONArray("lojas").getJSONObject(i);

					documento.add(criarTabelaLojaUmFornecedor(lojaJson));

					documento.add(Chunk.NEWLINE);
				}

				documento.add(criarTabelaTotaisGeraisUmFornecedor(dadoBruto.getJSONArray("movimentacoes")));
			}

			documento.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-column table with one row per entry of the given array, each showing a movement name and
	 * its formatted "total", under a purple title row.
	 */
	private PdfPTable criarTabelaTotaisGeraisUmFornecedor(JSONArray movimentacoesJson) throws JSONException {
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(100);

		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);

		Font fontPreta7 = new Font();
		fontPreta7.setSize(7f);
		Font fontBranca = new Font();
		fontBranca.setSize(10f);
		fontBranca.setColor(branco);

		// One cell object is reused for every cell. Each setter before addCell decides what the
		// next added cell shows, and any setting not reset carries over to later cells.
		PdfPCell celula = new PdfPCell();

		// titulo
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("TOTAIS DE TODAS AS LOJAS", fontBranca));
		celula.setBackgroundColor(roxo);
		table.addCell(celula);
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("VALORES", fontBranca));
		celula.setBackgroundColor(roxo);
		table.addCell(celula);

		Locale locale = new Locale("pt", "br");

		for (int i = 0; i < movimentacoesJson.length(); i++) {
			JSONObject movimentacaoJson = movimentacoesJson.getJSONObject(i);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase(movimentacaoJson.getString("movimentacao"), fontPreta7));
			celula.setBackgroundColor(branco);
			table.addCell(celula);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(formataValorMonetario(movimentacaoJson.getDouble("total"), locale), fontPreta7));
			celula.setBackgroundColor(branco);
			table.addCell(celula);
		}

		return table;
	}

	/**
	 * Six-column table for one store: a title row, then one row per purchase with its product
	 * lines, then the store's totals per movement. The colspans in each row add up to six, so a
	 * change to one span must be balanced by another or later cells shift into the wrong columns.
	 */
	private PdfPTable criarTabelaLojaUmFornecedor(JSONObject lojaJson) throws JSONException {
		PdfPTable table = new PdfPTable(6);
		table.setWidthPercentage(100);

		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor amareloClaro = new BaseColor(252, 248, 227);
		BaseColor cinza = new BaseColor(235, 235, 235);
		BaseColor azulNormal = new BaseColor(23, 168, 218);
		BaseColor azulClaro = new BaseColor(166, 203, 212);
		BaseColor azulMaisClaro = new BaseColor(215, 231, 235);

		Font fontPreta10 = new Font();
		fontPreta10.setSize(10f);
		Font fontPreta7 = new Font();
		fontPreta7.setSize(7f);
		Font fontBranca = new Font();
		fontBranca.setSize(10f);
		fontBranca.setColor(branco);
		Font fontRoxa = new Font();
		fontRoxa.setSize(10f);
		fontRoxa.setColor(roxo);

		PdfPCell celula = new PdfPCell();

		// Numero da loja
		celula.setColspan(6);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("LOJA " + lojaJson.getInt("nLoja"), fontBranca));
		celula.setBackgroundColor(roxo);
		table.addCell(celula);

		// With an empty "compras" array, the table holds only the title row and a single "SEM
		// REGISTROS" row, and the per-movement totals are skipped.
		if (lojaJson.getJSONArray("compras").length() >= 1) {
			celula.setColspan(1);
			// The grey background set here stays on all six header cells and on the first purchase
			// row; it is set again at the start of each purchase row because the product rows
			// below change it.
			celula.setBackgroundColor(cinza);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("COMPRA", fontPreta10));
			table.addCell(celula);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase("EMISSÃO", fontPreta10));
			table.addCell(celula);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase("RECEBIMENTO", fontPreta10));
			table.addCell(celula);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("NOTA", fontPreta10));
			table.addCell(celula);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase("MOVIMENTAÇÃO", fontPreta10));
			table.addCell(celula);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("TOTAL", fontPreta10));
			table.addCell(celula);

			Locale locale = new Locale("pt", "br");

			for (int i = 0; i < lojaJson.getJSONArray("compras").length(); i++) {
				JSONObject movimentacaoLojaJson = lojaJson.getJSONArray("compras").getJSONObject(i);

				celula.setBackgroundColor(cinza);
				celula.setColspan(1);
				celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
				celula.setPhrase(new Phrase(String.valueOf(movimentacaoLojaJson.getInt("nCompra")), fontRoxa));
				table.addCell(celula);

				celula.setColspan(1);
				celula.setHorizontalAlignment(Element.ALIGN_CENTER);
				celula.setPhrase(new Phrase(movimentacaoLojaJson.getString("dataEmissao"), fontRoxa));
				table.addCell(celula);

				celula.setColspan(1);
				celula.setHorizontalAlignment(Element.ALIGN_CENTER);
				celula.setPhrase(new Phrase(movimentacaoLojaJson.getString("dataRecto"), fontRoxa));
				table.addCell(celula);

				celula.setColspan(1);
				celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
				celula.setPhrase(new Phrase(String.valueOf(movimentacaoLojaJson.getInt("nNota")), fontRoxa));
				table.addCell(celula);

				celula.setColspan(1);
				celula.setHorizontalAlignment(Element.ALIGN_CENTER);
				celula.setPhrase(new Phrase(movimentacaoLojaJson.getString("movimentacao"), fontRoxa));
				table.addCell(celula);

				celula.setColspan(1);
				celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
				celula.setPhrase(
						new Phrase(formataValorMonetario(movimentacaoLojaJson.getDouble("totalNota"), locale), fontRoxa));
				table.addCell(celula);

				// A purchase with products gets a pale-yellow sub-header (2+2+1+1 columns) and one
				// white row per product. A purchase with none gets one full-width "SEM REGISTROS"
				// row.
				if (movimentacaoLojaJson.getJSONArray("produtos").length() >= 1) {
					celula.setBackgroundColor(amareloClaro);
					celula.setColspan(2);
					celula.setHorizontalAlignment(Element.ALIGN_LEFT);
					celula.setPhrase(new Phrase("CÓD. BARRAS", fontPreta7));
					table.addCell(celula);
					celula.setColspan(2);
					celula.setHorizontalAlignment(Element.ALIGN_LEFT);
					celula.setPhrase(new Phrase("DESCRIÇÃO", fontPreta7));
					table.addCell(celula);
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
					celula.setPhrase(new Phrase("QTD", fontPreta7));
					table.addCell(celula);
					celula.setColspan(1);
					celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
					celula.setPhrase(new Phrase("TOTAL", fontPreta7));
					table.addCell(celula);

					for (int j = 0; j < movimentacaoLojaJson.getJSONArray("produtos").length(); j++) {
						JSONObject produtosJson = movimentacaoLojaJson.getJSONArray("produtos").getJSONObject(j);

						celula.setBackgroundColor(branco);
						celula.setColspan(2);
						celula.setHorizontalAlignment(Element.ALIGN_LEFT);
						celula.setPhrase(new Phrase(produtosJson.getString("codigoBarra"), fontPreta7));
						table.addCell(celula);
						celula.setColspan(2);
						celula.setHorizontalAlignment(Element.ALIGN_LEFT);
						celula.setPhrase(new Phrase(produtosJson.getString("descricao"), fontPreta7));
						table.addCell(celula);
						celula.setColspan(1);
						celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
						// "qtd" is read as a string and printed unchanged, unlike the totals,
						// which are formatted as money.
						celula.setPhrase(new Phrase(produtosJson.getString("qtd"), fontPreta7));
						table.addCell(celula);
						celula.setColspan(1);
						celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
						celula.setPhrase(new Phrase(formataValorMonetario(produtosJson.getDouble("total"), locale), fontPreta7));
						table.addCell(celula);
					}
				} else {
					celula.setColspan(6);
					celula.setBackgroundColor(amareloClaro);
					celula.setHorizontalAlignment(Element.ALIGN_CENTER);
					celula.setPhrase(new Phrase("SEM REGISTROS", fontPreta7));
					table.addCell(celula);
				}
			}

			// Totals section for the store: a full-width blue title, then header and data rows
			// split 4+2 columns.
			celula.setBackgroundColor(azulNormal);
			celula.setColspan(6);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase("TOTAIS MOVIMENTAÇÕES DA LOJA", fontBranca));
			table.addCell(celula);
			celula.setBackgroundColor(azulClaro);
			celula.setColspan(4);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase("MOVIMENTAÇÃO", fontPreta10));
			table.addCell(celula);
			celula.setColspan(2);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase("TOTAL", fontPreta10));
			table.addCell(celula);

			// Reads the store's own "movimentacoes" array, which is separate from the top-level
			// one used for the all-store totals.
			for (int i = 0; i < lojaJson.getJSONArray("movimentacoes").length(); i++) {
				JSONObject movimentacaoJson = lojaJson.getJSONArray("movimentacoes").getJSONObject(i);

				celula.setBackgroundColor(azulMaisClaro);
				celula.setColspan(4);
				celula.setHorizontalAlignment(Element.ALIGN_CENTER);
				celula.setPhrase(new Phrase(movimentacaoJson.getString("movimentacao"), fontPreta7));
				table.addCell(celula);
				celula.setColspan(2);
				celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
				celula.setPhrase(new Phrase(formataValorMonetario(movimentacaoJson.getDouble("total"), locale), fontPreta7));
				table.addCell(celula);
			}

			return table;
		} else {
			celula.setColspan(6);
			celula.setBackgroundColor(cinza);
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase("SEM REGISTROS", fontPreta7));
			table.addCell(celula);

			return table;
		}
	}

	/**
	 * Formats the absolute value as currency for the given locale, drops the first three
	 * characters (the currency symbol and the space after it), then puts a minus sign back in
	 * front for negatives. For example, -1234.5 is formatted as "R$ 1.234,50", which gives
	 * "1.234,50" and then "-1.234,50". Working on the absolute value keeps the sign out of the
	 * text being cut.
	 */
	private String formataValorMonetario(double valor, Locale locale) {
		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(Math.abs(valor));
		return (valor < 0 ? "-" : "") + auxiliar.substring(3, auxiliar.length());
	}

	/**
	 * Builds the eight-point text header: the company name in upper case, the date range, the
	 * supplier, the movements and the list of types, each on its own line.
	 */
	private Paragraph criarCabecalhoUmFornecedor(SessionObject sessionObject, Date data1, Date data2,
			JSONObject dadoBruto) throws JSONException {
		// The dates are shown with the same dd/MM/yyyy pattern used to parse them in service.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		Paragraph p = new Paragraph();
		p.getFont().setSize(8f);
		
		p.add(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
		p.add(Chunk.NEWLINE);
		p.add("RELATÓRIO DE COMPRAS - " + sdf.format(data1) + " ATÉ " + sdf.format(data2));
		p.add(Chunk.NEWLINE);
		p.add("FORNECEDOR - " + dadoBruto.getString("fornecedor"));
		p.add(Chunk.NEWLINE);
		p.add("MOVIMENTAÇÕES: " + dadoBruto.getString("movimentacao"));
		p.add(Chunk.NEWLINE);
		// Joins the "tipos" entries with a comma after every entry except the last. For example,
		// ["A","B","C"] gives "TIPOS: A, B, C", and an empty array leaves just "TIPOS:".
		String tipos = "TIPOS:";
		JSONArray tiposJson = dadoBruto.getJSONArray("tipos");
		for (int i = 0; i < tiposJson.length(); i++) {
			if(i == tiposJson.length() -1) {
				tipos = tipos + " " + tiposJson.getString(i);
			} else {
				tipos = tipos + " " + tiposJson.getString(i) + ",";
			}
		}
		p.add(tipos);
		
		return p;
	}
}
