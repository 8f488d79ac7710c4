/*
 * Produces an A4 PDF listing the items sold for one store, sector and subsector over a period.
 * service reads the period, store number, sector, subsector and a JSON array of items from request
 * parameters. It writes a two-line heading, delegates the item table to gerarTabelaItens, then
 * closes the document. Any exception, such as a non-numeric store parameter or malformed JSON, is
 * caught and printed.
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

import java.io.IOException;
import java.text.DecimalFormat;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/imprimirItensVendasSetor")
public class sImprimirItensVendasSetor extends HttpServlet{
	private static final long serialVersionUID = 6944987721697219450L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");

			String data1 = request.getParameter("data1");
			String data2 = request.getParameter("data2");
			JSONArray itensJson = new JSONArray(request.getParameter("itens"));
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric value,
			// which ends processing before the document is opened.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			String setor = request.getParameter("setor");
			String subSetor = request.getParameter("subSetor");

			Document documento = new Document(PageSize.A4);
			PdfWriter.getInstance(documento, response.getOutputStream());
			documento.open();

			Paragraph paragrafo = new Paragraph();
			paragrafo.getFont().setSize(12f);
			paragrafo.add("Loja " + nLoja);
			paragrafo.add(Chunk.NEWLINE);
			documento.add(paragrafo);

			// The paragraph was already added, so clear() drops the store line and only the
			// description text goes out with the second add.
			paragrafo.clear();
			paragrafo.getFont().setSize(10f);
			// Sector, subsector and dates are inserted as received, so a missing parameter appears
			// as the text null.
			paragrafo.add("Itens vendidos do setor " + setor + "  e subsetor " + subSetor + " entre " + data1 + " e " + data2);
			paragrafo.add(Chunk.NEWLINE);
			paragrafo.add(Chunk.NEWLINE);
			documento.add(paragrafo);

			gerarTabelaItens(documento, itensJson);

			documento.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a six-column table with one header row and one row per array element, reading
	 * codigoBarra, descricao, qtd, valorTotal, custo and porcentagemLucro from each item. Headers
	 * and data use separate cell objects, so header styling never carries into data rows.
	 */
	private void gerarTabelaItens(Document document, JSONArray itensJson) throws JSONException, DocumentException {
		DecimalFormat df = new DecimalFormat("0.00");
		JSONObject itemJson;
		PdfPTable table = new PdfPTable(6); // 6 columns.
		Font font = new Font();
		font.setSize(7f);
		PdfPCell cell;
		PdfPCell cell2 = new PdfPCell();

		// cores
		BaseColor corRoxa = new BaseColor(67, 40, 119);
		BaseColor corBranca = new BaseColor(255, 255, 255);

		// titulos das colunas
		cell = new PdfPCell();
		cell.setBackgroundColor(corRoxa);

		Font fontBranca = new Font();
		fontBranca.setColor(corBranca);
		fontBranca.setSize(8f);

		cell.setPhrase(new Phrase("COD BARRAS", fontBranca));
		table.addCell(cell);

		cell.setPhrase(new Phrase("DESCRIÇÃO", fontBranca));
		table.addCell(cell);

		cell.setPhrase(new Phrase("QTD TOTAL", fontBranca));
		// Alignment is set before addCell, so it applies to this header. It then stays
		// right-aligned for the remaining headers, while the first two keep the cell's default
		// left alignment.
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		cell.setPhrase(new Phrase("TOTAL", fontBranca));
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		cell.setPhrase(new Phrase("CUSTO TOTAL", fontBranca));
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		cell.setPhrase(new Phrase("LUCRO EM %", fontBranca));
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		table.addCell(cell);

		// Set once on the reused cell, this alignment applies to every data column, the text
		// columns included.
		cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);

		for (int i = 0; i < itensJson.length(); i++) {
			itemJson = itensJson.getJSONObject(i);

			cell2.setPhrase(new Phrase(itemJson.getString("codigoBarra"), font));
			table.addCell(cell2);

			cell2.setPhrase(new Phrase(itemJson.getString("descricao"), font));
			table.addCell(cell2);

			// DecimalFormat follows the default locale, so a comma-decimal locale would print 2.5
			// as 2,50. The replace turns that into 2.50, but only for the quantity column; the
			// money and percentage columns keep the locale separator.
			cell2.setPhrase(new Phrase(df.format(itemJson.getDouble("qtd")).replace(",", "."), font));
			table.addCell(cell2);

			cell2.setPhrase(new Phrase(df.format(itemJson.getDouble("valorTotal")), font));
			table.addCell(cell2);

			cell2.setPhrase(new Phrase(df.format(itemJson.getDouble("custo")), font));
			table.addCell(cell2);

			cell2.setPhrase(new Phrase(df.format(itemJson.getDouble("porcentagemLucro")) + "%", font));
			table.addCell(cell2);
		}

		document.add(table);
	}
}
