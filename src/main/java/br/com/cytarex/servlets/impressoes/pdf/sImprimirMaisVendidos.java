/*
 * Generates an A4 PDF ranking of best-selling items, with one table per store, for a request that
 * has a session. service requires the session attribute sessionObject, parses the two dd/MM/yyyy
 * dates and the item count, writes the heading from criarCabecalho, and then adds one table per
 * element of dadoBruto.lojas built by criarTabelaItensDaLoja. Every number in the tables passes
 * through formataValorMonetario with a pt/br locale. Exceptions, including the missing-session
 * case, are caught and printed.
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
import java.text.ParseException;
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

@WebServlet("/restrict/relatorios/imprimirmaisvendidos")
public class sImprimirMaisVendidos extends HttpServlet {
	private static final long serialVersionUID = 762077788306341671L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");

			SessionObject sessionObject = (SessionObject) request.getSession()
					.getAttribute("sessionObject");
			// A missing session attribute throws a bare Exception, so the catch block ends the
			// request before any parameter is parsed, the content type is set or the document is
			// opened.
			if (sessionObject == null)
				throw new Exception();

			JSONObject dadoBruto = new JSONObject(request.getParameter("dadoBruto"));
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// parse throws ParseException when the text does not start with a date in the
			// dd/MM/yyyy pattern. criarCabecalho later reformats these dates with the same
			// pattern.
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			// qtdItens only feeds the heading text. The number of rows per store comes from that
			// store's itens array.
			int qtdItens = Integer.valueOf(request.getParameter("qtdItens"));

			response.setContentType("application/pdf");
			Locale locale = new Locale("pt", "br");
			Document documento = new Document(PageSize.A4);

			PdfWriter.getInstance(documento, response.getOutputStream());
			documento.open();

			documento.add(criarCabecalho(sessionObject, qtdItens, data1, data2));
			documento.add(Chunk.NEWLINE);
			documento.add(Chunk.NEWLINE);
			JSONObject lojaJson;

			JSONArray lojasJson = dadoBruto.getJSONArray("lojas");
			for (int i = 0; i < lojasJson.length(); i++) {
				lojaJson = lojasJson.getJSONObject(i);
				// Each store table is followed by an empty line, which separates consecutive
				// tables.
				documento.add(criarTabelaItensDaLoja(lojaJson, locale));
				documento.add(Chunk.NEWLINE);
			}

			documento.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns a three-column table. It has a full-width title row with the store number, a header
	 * row, one row per element of itens, and a full-width footer with the share percentage, period
	 * total and item total. Quantity and value both go through the currency formatter, so
	 * quantities also show two decimals.
	 */
	private PdfPTable criarTabelaItensDaLoja(JSONObject lojaJson, Locale locale)
			throws JSONException {
		PdfPTable table = new PdfPTable(3);

		table.setWidthPercentage(100);

		BaseColor roxo = new BaseColor(68, 41, 120);
		BaseColor roxoClaro = new BaseColor(130, 112, 165);
		BaseColor branca = new BaseColor(255, 255, 255);

		Font fontPreta8 = new Font();
		fontPreta8.setSize(8f);

		Font fontBranca10 = new Font();
		fontBranca10.setColor(branca);
		fontBranca10.setSize(10f);

		PdfPCell celula = new PdfPCell();

		// The single cell is reused, so colspan is set explicitly on every use. After the
		// three-column title it must go back to 1, or each header would fill a whole row.
		celula.setColspan(3);
		celula.setBackgroundColor(roxo);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("LOJA " + lojaJson.getInt("nLoja"), fontBranca10));
		table.addCell(celula);

		celula.setColspan(1);
		celula.setBackgroundColor(roxoClaro);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPhrase(new Phrase("ITEM", fontBranca10));
		table.addCell(celula);

		celula.setColspan(1);
		celula.setBackgroundColor(roxoClaro);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("QUANTIDADE", fontBranca10));
		table.addCell(celula);

		celula.setColspan(1);
		celula.setBackgroundColor(roxoClaro);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("VALOR TOTAL", fontBranca10));
		table.addCell(celula);

		JSONObject itemJson;
		// An empty itens array still produces the title, header and footer rows.
		for (int i = 0; i < lojaJson.getJSONArray("itens").length(); i++) {
			itemJson = lojaJson.getJSONArray("itens").getJSONObject(i);

			celula.setColspan(1);
			celula.setBackgroundColor(branca);
			celula.setHorizontalAlignment(Element.ALIGN_LEFT);
			celula.setPhrase(new Phrase(itemJson.getString("descricao"), fontPreta8));
			table.addCell(celula);

			celula.setColspan(1);
			celula.setBackgroundColor(branca);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(formataValorMonetario(itemJson.getDouble("qtd"), locale), fontPreta8));
			table.addCell(celula);

			celula.setColspan(1);
			celula.setBackgroundColor(branca);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(formataValorMonetario(itemJson.getDouble("valorTotal"), locale), fontPreta8));
			table.addCell(celula);
		}

		// Setting colspan back to 3 makes the summary a single full-width row. percPartItens gets
		// a literal % appended with no scaling.
		celula.setColspan(3);
		celula.setBackgroundColor(roxoClaro);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("PART: " + formataValorMonetario(lojaJson.getDouble("percPartItens"), locale)
				+ "%" + " | TOT PERÍODO: "
				+ formataValorMonetario(lojaJson.getDouble("totalVendidoPeriodo"), locale) + " | TOT ITENS: "
				+ formataValorMonetario(lojaJson.getDouble("totalVendidoItens"), locale), fontBranca10));
		table.addCell(celula);

		return table;
	}

	// Formats as currency and strips the leading currency symbol.
	private String formataValorMonetario(double valor, Locale locale) {
		// Formats with the locale passed in, then removes the first three characters. The result
		// therefore depends on the currency prefix occupying exactly three characters, and the
		// rest keeps the locale's grouping and decimal separators.
		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
		return auxiliar.substring(3, auxiliar.length());
	}

	/**
	 * Builds a three-line heading at size 8. The lines are the upper-cased getRazaoSocial value of
	 * the session's getEmpresa, the item count, and the period reformatted as dd/MM/yyyy.
	 */
	private Paragraph criarCabecalho(SessionObject sessionObject, int qtdItens, Date data1, Date data2)
			throws JSONException, ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Paragraph p = new Paragraph();
		p.getFont().setSize(8f);
		p.add(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
		p.add(Chunk.NEWLINE);
		p.add("RELATÓRIO DOS " + qtdItens + " ITENS MAIS VENDIDOS");
		p.add(Chunk.NEWLINE);
		p.add("ENTRE : " + sdf.format(data1) + " E " + sdf.format(data2));
		p.add(Chunk.NEWLINE);
		return p;
	}
}
