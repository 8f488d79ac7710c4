/*
 * Builds a one-page-style A4 PDF report of operating results from figures the client sends in the
 * request, and streams it straight back as the response body. service checks that the session
 * holds a sessionObject, reads the period text, the store number and a JSON object of precomputed
 * amounts and percentages, then writes a header paragraph from criarCabecalho, a blank line and a
 * four-column table from criarTabelaResultadoOperacional. Every amount and percentage cell is
 * rendered through formataValorMonetario with a Brazilian Portuguese locale. No figure is
 * calculated here: each value is printed as it arrives in the JSON. Any failure along the way is
 * caught and only printed to the error stream.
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
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The servlet answers at this single path; because service is overridden, GET, POST and every
 * other HTTP method run the same code.
 */
@WebServlet(value = { "/restrict/relatorios/imprimirresultadooperacional" })
public class sImprimirResultadoOperacional extends HttpServlet {
	private static final long serialVersionUID = 8479496435737443996L;

	// Overriding service instead of doGet/doPost means the report is produced whatever the request
	// method, as long as the parameters are present.
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Every exception is caught below, including the missing-session case, a non-numeric nLoja
		// and a missing JSON key, and is only printed; no error status is set here, so the caller
		// gets whatever was written before the failure.
		try {
			// Lets a page from any origin read the response under CORS rules.
			response.addHeader("Access-Control-Allow-Origin", "*");
			// getSession() creates a session when none exists, so the real guard is the attribute
			// check that follows, not the session itself.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			// A bare Exception is thrown only to jump to the catch block, so no PDF is started for
			// a request without a logged-in sessionObject.
			if (sessionObject == null)
				throw new Exception();
			// Printed verbatim in the header; a missing parameter would appear as the text "null"
			// through string concatenation.
			String periodo = request.getParameter("periodo");
			// Integer.valueOf throws NumberFormatException on a missing or non-numeric value, e.g.
			// "3" gives 3 but "3a" aborts the request before any PDF output.
			int nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// The whole set of report figures arrives as JSON text in one parameter; each key read
			// by the table builder must be present and numeric or getDouble throws JSONException.
			JSONObject dadoBruto = new JSONObject(request.getParameter("dadoBruto"));
			// All parameter parsing happens before this point, so malformed input fails before the
			// content type is set or any PDF bytes are written.
			response.setContentType("application/pdf");
			// The Locale constructor normalizes the country to upper case, giving pt_BR, whose
			// currency format uses "." for thousands and "," for decimals.
			Locale locale = new Locale("pt", "br");
			// A4 page with iText's default margins; the table below is sized as a percentage of
			// the space between them.
			Document documento = new Document(PageSize.A4);
			// Binding the writer to the response stream must happen before open(), otherwise the
			// document has nothing to write to.
			PdfWriter.getInstance(documento, response.getOutputStream());
			// Content can only be added after open(); adds on an unopened document fail.
			documento.open();
			documento.add(criarCabecalho(sessionObject, periodo, nLoja));
			// Separates the header paragraph from the table by one empty line.
			documento.add(Chunk.NEWLINE);
			documento.add(criarTabelaResultadoOperacional(dadoBruto, locale));
			// Closing finishes the PDF structure and flushes it to the response; skipping it would
			// leave the client with an incomplete file.
			documento.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Lays out a four-column table (label, dotted leader, amount, percentage) with a gray heading
	// row followed by fourteen white rows, from sales revenue down to final profit. Deduction rows
	// are indented with red text and subtotal rows marked "(=)" use black 10-point text. Each
	// amount and percentage is read by a fixed key from dadoBruto and formatted with
	// formataValorMonetario; a missing or non-numeric key throws JSONException, which reaches the
	// catch block in service.
	private PdfPTable criarTabelaResultadoOperacional(JSONObject dadoBruto, Locale locale) throws JSONException {
		PdfPTable table;
		PdfPCell celula;
		Font fontPreta10;
		Font fontVermelha8;
		Font fontVermelha10;
		Font fontAzul10;
		BaseColor cinza;
		BaseColor branco;
		BaseColor azulEscuro;
		BaseColor vermelhoEscuro;
		// PdfPTable fills cells left to right and wraps every four columns, so each row must
		// contribute exactly four column slots or all later rows shift out of alignment.
		table = new PdfPTable(4);
		// Stretches the table across the full width between the page margins.
		table.setWidthPercentage(100);
		cinza = new BaseColor(235, 235, 235);
		branco = new BaseColor(255, 255, 255);
		azulEscuro = new BaseColor(49, 112, 143);
		vermelhoEscuro = new BaseColor(227, 46, 51);
		fontPreta10 = new Font();
		fontPreta10.setSize(10);
		fontVermelha8 = new Font();
		fontVermelha8.setSize(8);
		fontVermelha8.setColor(vermelhoEscuro);
		fontVermelha10 = new Font();
		fontVermelha10.setSize(10);
		fontVermelha10.setColor(vermelhoEscuro);
		fontAzul10 = new Font();
		fontAzul10.setSize(10);
		fontAzul10.setColor(azulEscuro);
		// One PdfPCell object is reused for every cell, so any property not set before an addCell
		// keeps its last value; the "(=)" rows set no padding, for example, and therefore inherit
		// the left padding of 2 left by the previous deduction row, while "(-)" labels are pushed
		// to 10.
		celula = new PdfPCell();
		celula.setBorderColor(branco);
		// The empty heading cell spans the label and dotted columns, so with the two headings
		// after it the first row fills exactly four columns.
		celula.setColspan(2);
		celula.setBackgroundColor(cinza);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase(" ", fontPreta10));
		table.addCell(celula);
		// Colspan must go back to 1 here, otherwise the next heading would take two columns and
		// break the four-column layout.
		celula.setColspan(1);
		celula.setBackgroundColor(cinza);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("(TOTAL)", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(cinza);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("(%S/V)", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		// From this row on the background is white; only the heading row is gray.
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPhrase(new Phrase("RECEITA DE VENDAS", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		// The run of dots acts as a leader between the label and its amount; it is centered and
		// fills the second column in every row.
		celula.setPhrase(new Phrase("........................................", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("receitaVendas"), locale), fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		// Sales revenue is the base row, so its percentage is the literal "100%" rather than a
		// value read from the JSON.
		celula.setPhrase(new Phrase("100%", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		// Deduction rows get a left padding of 10 and the small red font to set them apart from
		// the subtotal rows; the padding is reduced to 2 again for the three cells that follow.
		celula.setPaddingLeft(10);
		celula.setPhrase(new Phrase("(-) Imposto", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		// The amount uses the same red 8-point font as the label, while the dotted leader in
		// between uses red at size 10.
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("imposto"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		// Percentages go through the currency formatter too, so 12.5 becomes "12,50" and then
		// "12,50%" with the suffix appended.
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("impostoPerc"), locale) + "%",
				fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		celula.setPhrase(new Phrase("(-) Custo de Aquisição", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("custoAquisicao"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(
				new Phrase(formataValorMonetario(dadoBruto.getDouble("custoAquisicaoPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		celula.setPhrase(new Phrase("(-) Desp. Variáveis de Vendas", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(
				new Phrase(formataValorMonetario(dadoBruto.getDouble("despVariaveisVendas"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("despVariaveisVendasPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		// Subtotal row in black 10 point; its padding is inherited from the preceding deduction
		// cell because it is not reset here.
		celula.setPhrase(new Phrase("(=) Margem de Contribuição", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("........................................", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(
				new Phrase(formataValorMonetario(dadoBruto.getDouble("margemContribuicao"), locale), fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("margemContribuicaoPerc"), locale) + "%", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		celula.setPhrase(new Phrase("(-) Desp. Administrativas", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("despAdministrativas"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("despAdministrativasPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		celula.setPhrase(new Phrase("(-) Desp. Comerciais", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("despComerciais"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("despComerciaisPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		celula.setPhrase(new Phrase("(-) Desp. Máquinas", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("despMaquinas"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("despMaquinasPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		celula.setPhrase(new Phrase("(-) Desp. Bancárias", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("despBancarias"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("despBancariasPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		// Subtotal printed after the five deductions below the contribution margin; the value and
		// percentage are taken from the JSON, not summed from the rows above.
		celula.setPhrase(new Phrase("(=) Resultado Operacional (EBITDA)", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("........................................", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("resultadoOperacional"), locale), fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("resultadoOperacionalPerc"), locale) + "%", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		// The financial expenses deduction sits between the operating result and the pre-tax
		// profit subtotal.
		celula.setPhrase(new Phrase("(-) Desp. Financeiras", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("despFinanceiras"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("despFinanceirasPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPhrase(new Phrase("(=) Lucro AIR (EBITDA)", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("........................................", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("lucroAir"), locale), fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("lucroAirPerc"), locale) + "%", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPaddingLeft(10);
		// The last deduction row; its label, leader, amount and percentage cells all keep the left
		// padding of 2 or 10 set here.
		celula.setPhrase(new Phrase("(-) I. R.", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase("........................................", fontVermelha10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("ir"), locale), fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPaddingLeft(2);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("irPerc"), locale) + "%", fontVermelha8));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		// Final subtotal row; like the others it prints the value supplied in the JSON as is.
		celula.setPhrase(new Phrase("(=) Lucro Final", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("........................................", fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(dadoBruto.getDouble("lucroFinal"), locale), fontPreta10));
		table.addCell(celula);
		celula.setColspan(1);
		celula.setBackgroundColor(branco);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(
				formataValorMonetario(dadoBruto.getDouble("lucroFinalPerc"), locale) + "%", fontPreta10));
		table.addCell(celula);
		// The finished table holds the heading row plus fourteen data rows, fifteen rows of four
		// columns in all.
		return table;
	}

	// Formats a number with two decimals in the locale's currency style and removes the leading
	// currency symbol, so both amounts and percentages come out as plain locale-style numbers.
	private String formataValorMonetario(double valor, Locale locale) {
		String prefixo = "";
		// The sign is taken from valor itself and put back in front, because the cut below removes
		// the leading characters of the formatted text.
		if (valor < 0)
			prefixo = "-";
		// NumberFormat's currency instance rounds to two decimals, so 1234.567 is formatted as the
		// currency text for 1.234,57.
		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
		// Dropping the first three characters removes the currency symbol and the space after it;
		// for pt_BR, 1234.5 formats as "R$ 1.234,50" and returns "1.234,50".
		return prefixo + auxiliar.substring(3, auxiliar.length());
	}

	// Builds the small header block in four lines: the company's corporate name in upper case, the
	// report title, the period text and the store number.
	private Paragraph criarCabecalho(SessionObject sessionObject, String periodo,int nLoja)
			throws JSONException, ParseException {
		Paragraph p = new Paragraph();
		// The size is set on the paragraph's own font, which the strings added afterwards take on,
		// so the whole header prints at 8 points.
		p.getFont().setSize(8);
		// The company name is read from the session object that service has already checked for
		// null.
		p.add(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
		p.add(Chunk.NEWLINE);
		p.add("RESULTADO OPERACIONAL");
		p.add(Chunk.NEWLINE);
		p.add("PERÍODO : " + periodo);
		p.add(Chunk.NEWLINE);
		// The store number is the integer parsed in service, so it appears without any formatting,
		// e.g. "LOJA : 3".
		p.add("LOJA : " + nLoja);
		return p;
	}
}
