/*
 * Builds a PDF report of an ICMS tax assessment from two JSON request parameters and sends it as
 * the HTTP response. service parses the report data and the header data and requires a
 * SessionObject in the session. It then adds to one A4 document, in order, a text header from
 * criarCabecalho, an entries table and a note-based outputs table from criarTabelaCfops, an ECF
 * outputs table from criarTabelaSaidasEcf and a two-column summary from criarTabelaResumoApuracao.
 * Each table builder reconfigures a single PdfPCell and adds it again and again, so every colour,
 * span, alignment and border setting carries over to later cells until it is changed. All money
 * values go through formataValorMonetario with the pt-BR locale.
 */
package br.com.cytarex.servlets.impressoes.pdf;

import br.com.cytarex.dao.LojaDao;
import br.com.cytarex.modelo.LojaAntiga;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The servlet answers this one path. Because service is overridden rather than doGet or doPost,
 * any HTTP method on the path produces the report.
 */
@WebServlet("/restrict/relatorios/imprimirapuracaoicms")
public class sImprimirApuracaoIcms extends HttpServlet {

	private static final long serialVersionUID = -7783367370052910686L;

	/**
	 * Overriding service means GET and POST are handled alike, and the inputs are read only from
	 * request parameters.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Any failure is printed and answered with HTTP 500. The PDF is built in memory first and
		// only sent once complete, so the client never gets a truncated file.
		try {

			// The wildcard CORS header is added before any work, so it is present on both the PDF
			// answer and the error answer.
			response.addHeader("Access-Control-Allow-Origin", "*");
			System.out.println("Chamou sImprimirApuracaoIcms!");

			// Both parameters must hold JSON object text. Malformed text makes the JSONObject
			// constructor throw, which ends in the catch below with a 500.
			JSONObject relatorio = new JSONObject(request.getParameter("dadoBruto"));
			JSONObject cabecalho = new JSONObject(request.getParameter("dadosCabecalho"));
			// The session object is required here and is passed on to the store lookup in
			// criarCabecalho. When it is absent, the bare Exception sends control straight to the
			// catch.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			if (sessionObject == null)
				throw new Exception();

			// The content type is set early, but nothing is written until the buffer is complete.
			// On failure, sendError can still replace this response.
			response.setContentType("application/pdf");

			// The same locale is passed to every table builder, so all amounts are formatted the
			// same way.
			Locale locale = new Locale("pt", "br");

			Document documento = new Document(PageSize.A4);
			// The writer fills an in-memory buffer. Nothing reaches the response until the
			// document is complete.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The writer must be attached before open, or the document has nowhere to write its
			// pages.
			PdfWriter.getInstance(documento, buffer);

			documento.open();

			// The header needs the client name from the report object as well as the separate
			// header object, so a missing "cliente" key stops the whole report.
			documento.add(criarCabecalho(cabecalho, relatorio.getString("cliente"), sessionObject));
			
			// The "entrada" object is expected to contain an "entradas" array. That key is what
			// makes criarTabelaCfops choose the credit labels and keys.
			documento.add(criarTabelaCfops(relatorio.getJSONObject("entrada"), locale));
						
			documento.add(Chunk.NEWLINE);
			
			// The same builder is reused for note-based outputs. Without an "entradas" key, this
			// object is read through "saidasAgrupadas" and "impostoDeb" instead.
			documento.add(criarTabelaCfops(relatorio.getJSONObject("saidaNotasFiscais"), locale));
						
			// The ECF table follows the outputs table with no blank line between them. Unlike the
			// other two tables, it has no subtotal section.
			documento.add(criarTabelaSaidasEcf(relatorio.getJSONObject("saidaEcf"), locale));
			
			documento.add(Chunk.NEWLINE);
			
			// The summary comes last and is the only two-column table in the document.
			documento.add(criarTabelaResumoApuracao(relatorio.getJSONObject("resumoApuracaoImposto"), locale));
			
			// Closing the document writes the PDF trailer. Without it the buffered bytes would
			// not open as a valid PDF.
			documento.close();

			// Setting the length from the buffer tells the client the exact size of the PDF before
			// any bytes are sent.
			response.setContentLength(buffer.size());
			buffer.writeTo(response.getOutputStream());

		} catch (Exception e) {
			// The stack trace only goes to standard error. The client learns nothing beyond the
			// status code.
			e.printStackTrace();
			// Calling sendError after the response is committed would throw IllegalStateException.
			// The check leaves a partly sent response as it is.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Lays out three sections (debit, credit and balance) as name and value pairs in two columns.
	 * Every nested key read here must be present, or getJSONObject or getDouble throws
	 * JSONException.
	 */
	private PdfPTable criarTabelaResumoApuracao(JSONObject resumo, Locale locale) throws JSONException {
		
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(100);

		// The colours are rebuilt on each call. The same three RGB values are repeated in the
		// other two table builders.
		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);
		BaseColor corVerde = new BaseColor(76, 184, 73);
		BaseColor corVermelha = new BaseColor(243, 71, 73);

		PdfPCell celula = new PdfPCell();
		celula.setBorderColor(corCinza);

		Font fontPreta = new Font();
		fontPreta.setSize(8);

		Font fontBranca = new Font();
		fontBranca.setSize(8);
		fontBranca.setColor(corBranca);
		
		Font fontVerde = new Font();
		fontVerde.setSize(8);
		fontVerde.setColor(corVerde);
		
		Font fontVermelha = new Font();
		fontVermelha.setSize(8);
		fontVermelha.setColor(corVermelha);
		
		// The title spans both columns, so it fills the first row by itself.
		celula.setColspan(2);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		celula.setPhrase(new Phrase("RESUMO DA APURAÇÃO DO IMPOSTO", fontPreta));
		table.addCell(celula);
		
		// From here on every cell spans one column, so cells pair up as name and value on each
		// row.
		celula.setColspan(1);
		
		// DEBÍTO DO IMPOSTO
		JSONObject debitoDoImposto = resumo.getJSONObject("debitoImposto");
		// Purple marks a section header row. The colour stays in effect for the "VALORES" cell
		// added next.
		celula.setBackgroundColor(corRoxa);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(debitoDoImposto.getString("nome"), fontBranca));
		table.addCell(celula);

		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("VALORES", fontBranca));
		table.addCell(celula);

		// Switching back to white before the value rows is required, because the cell would
		// otherwise keep the purple background of the header.
		celula.setBackgroundColor(corBranca);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(debitoDoImposto.getJSONObject("porSaidas").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		// Each total is a double formatted without the currency symbol, for example 1234.5 becomes
		// "1.234,50".
		celula.setPhrase(new Phrase(formataValorMonetario(debitoDoImposto.getJSONObject("porSaidas").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(debitoDoImposto.getJSONObject("outros").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(debitoDoImposto.getJSONObject("outros").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(debitoDoImposto.getJSONObject("estornoCreditos").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(debitoDoImposto.getJSONObject("estornoCreditos").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(debitoDoImposto.getJSONObject("subTotalDebito").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(debitoDoImposto.getJSONObject("subTotalDebito").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		// CRÉDITO DO IMPOSTO
		JSONObject creditoDoImposto = resumo.getJSONObject("creditoImposto");
		// The credit section repeats the debit pattern: a purple header pair followed by white
		// name and value pairs.
		celula.setBackgroundColor(corRoxa);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(creditoDoImposto.getString("nome"), fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("VALORES", fontBranca));
		table.addCell(celula);
		
		celula.setBackgroundColor(corBranca);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(creditoDoImposto.getJSONObject("porEntradas").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(creditoDoImposto.getJSONObject("porEntradas").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(creditoDoImposto.getJSONObject("icmsFronteira").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(creditoDoImposto.getJSONObject("icmsFronteira").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(creditoDoImposto.getJSONObject("estornoDebitos").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(creditoDoImposto.getJSONObject("estornoDebitos").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(creditoDoImposto.getJSONObject("subTotalCredito").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(creditoDoImposto.getJSONObject("subTotalCredito").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(creditoDoImposto.getJSONObject("saldoCredor").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(creditoDoImposto.getJSONObject("saldoCredor").getDouble("total"), locale), fontPreta));
		table.addCell(celula);	
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(creditoDoImposto.getJSONObject("totalCredito").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(creditoDoImposto.getJSONObject("totalCredito").getDouble("total"), locale), fontPreta));
		table.addCell(celula);	
		
		// APURAÇÃO DO SALDO
		JSONObject apuracaoSaldo = resumo.getJSONObject("apuracaoSaldo");
		// The balance section header. The two amounts below it are coloured by their sign.
		celula.setBackgroundColor(corRoxa);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(apuracaoSaldo.getString("nome"), fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("VALORES", fontBranca));
		table.addCell(celula);
		
		celula.setBackgroundColor(corBranca);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(apuracaoSaldo.getJSONObject("saldoDevedor").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		// A positive debtor balance is printed in red, and zero or a negative value in green. For
		// example, 150.25 is red and 0.0 is green. The total is read twice, once to format and
		// once to choose the font.
		celula.setPhrase(new Phrase(formataValorMonetario(apuracaoSaldo.getJSONObject("saldoDevedor").getDouble("total"), locale), 
				apuracaoSaldo.getJSONObject("saldoDevedor").getDouble("total") > 0 ? fontVermelha : fontVerde));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(apuracaoSaldo.getJSONObject("deducoes").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(apuracaoSaldo.getJSONObject("deducoes").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(apuracaoSaldo.getJSONObject("impostoRecolher").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		// The same sign rule applies to the tax to be paid. Any amount above zero is shown in red.
		celula.setPhrase(new Phrase(formataValorMonetario(apuracaoSaldo.getJSONObject("impostoRecolher").getDouble("total"), locale), 
				apuracaoSaldo.getJSONObject("impostoRecolher").getDouble("total") > 0 ? fontVermelha : fontVerde));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase(apuracaoSaldo.getJSONObject("saldoCredorApuracao").getString("nome"), fontPreta));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		// The creditor balance of the assessment always uses the black font, whatever its sign.
		celula.setPhrase(new Phrase(formataValorMonetario(apuracaoSaldo.getJSONObject("saldoCredorApuracao").getDouble("total"), locale), fontPreta));
		table.addCell(celula);
			
		return table;
		
	}

	/**
	 * Draws the ECF outputs with the same six-column layout as criarTabelaCfops, but with fixed
	 * keys and output labels and no subtotal rows.
	 */
	private PdfPTable criarTabelaSaidasEcf(JSONObject saidaEcf, Locale locale) throws JSONException {
		
		// The keys are fixed because this object is always read as outputs. They match the ones
		// criarTabelaCfops picks when "entradas" is absent.
		final String ARRAY_CFOPS = "saidasAgrupadas";
		final String IMPOSTO = "impostoDeb";

		PdfPTable table = new PdfPTable(6);
		table.setWidthPercentage(100);

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		PdfPCell celula = new PdfPCell();
		celula.setBorderColor(corCinza);

		Font fontPreta = new Font();
		fontPreta.setSize(8);

		Font fontBranca = new Font();
		fontBranca.setSize(8);
		fontBranca.setColor(corBranca);

		// The title spans all six columns, so it makes up the first row alone.
		celula.setColspan(6);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		celula.setPhrase(new Phrase("SAÍDAS ECF", fontPreta));
		table.addCell(celula);

		celula.setBackgroundColor(corRoxa);
		celula.setColspan(1);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("CFOP", fontBranca));
		table.addCell(celula);

		celula.setPhrase(new Phrase("VALOR", fontBranca));
		// With no bottom border, "VALOR" joins visually with the "CONTABIL" cell below it, which
		// has its top border removed.
		celula.setBorderWidthBottom(0);
		table.addCell(celula);

		// The bottom border is restored so that the two grouped headings keep theirs.
		celula.setBorderWidthBottom(1);
		// Each group heading spans two columns, so this row adds up to 1 + 1 + 2 + 2 = 6 cells.
		celula.setColspan(2);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		celula.setPhrase(new Phrase("COM DÉBITO DO IMPOSTO", fontBranca));
		table.addCell(celula);
		celula.setPhrase(new Phrase("SEM DÉBITO DO IMPOSTO", fontBranca));
		table.addCell(celula);

		celula.setBackgroundColor(corBranca);

		// The grey sub-header row gives a label to each of the six data columns.
		celula.setBackgroundColor(corCinza);
		celula.setColspan(1);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		// This empty cell sits under "CFOP" and keeps the six columns aligned.
		celula.setPhrase(new Phrase("", fontPreta));
		table.addCell(celula);

		// The top border width of zero is never reset, so every later cell in this table,
		// including the data and total rows, is drawn without a top border.
		celula.setBorderWidthTop(0);
		celula.setPhrase(new Phrase("CONTABIL", fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase("BASE CALC.", fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase("IMPOSTO DEB.", fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase("II OU NN", fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase("OUTRAS", fontPreta));
		table.addCell(celula);

		celula.setBackgroundColor(corBranca);
		
		// LINHAS (CFOPS)
		celula.setBackgroundColor(corBranca);

		// The array is looked up again on each pass. An empty array adds no rows, and a missing
		// key throws JSONException.
		for (int i = 0; i < saidaEcf.getJSONArray(ARRAY_CFOPS).length(); i++) {
			JSONObject cfop = saidaEcf.getJSONArray(ARRAY_CFOPS).getJSONObject(i);

			// The CFOP code stays right-aligned and grey-bordered, because this loop inherits the
			// alignment and border set in the header.
			celula.setPhrase(new Phrase(cfop.getString("cfop"), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("valorContabil"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("baseCalc"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble(IMPOSTO), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("IIouNN"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("outros"), locale), fontPreta));
			table.addCell(celula);
			
		}

		// LINHA DOS TOTAIS

		JSONObject totais = saidaEcf.getJSONObject("totais");
		
		// The totals row is grey with a left-aligned label. Its five amounts are switched back to
		// right alignment.
		celula.setBackgroundColor(corCinza);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase("TOTAIS : ", fontPreta));
		table.addCell(celula);

		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("valorContabil"), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("baseCalc"), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble(IMPOSTO), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("IIouNN"), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("outros"), locale), fontPreta));
		table.addCell(celula);

		celula.setBackgroundColor(corBranca);
		
		return table;
		
	}
	
	/**
	 * Draws either the entries table or the note-based outputs table. Which one depends only on
	 * whether the object has an "entradas" key.
	 */
	private PdfPTable criarTabelaCfops(JSONObject json, Locale locale) throws JSONException {

		// All five constants depend on the same test. For example, an object with "entradas" reads
		// "impostoCred", is titled "ENTRADAS" and labels its groups "CRÉDITO". Otherwise it reads
		// "saidasAgrupadas" and "impostoDeb".
		final String ARRAY_CFOPS = json.has("entradas") ? "entradas" : "saidasAgrupadas";
		final String IMPOSTO = json.has("entradas") ? "impostoCred" : "impostoDeb";
		final String IMPOSTO_NOME = json.has("entradas") ? "IMPOSTO CRED." : "IMPOSTO DEB.";
		final String TITULO = json.has("entradas") ? "ENTRADAS" : "SAÍDAS NOTAS FISCAIS";
		final String SITUACAO = json.has("entradas") ? "CRÉDITO" : "DÉBITO";
		
		PdfPTable table = new PdfPTable(6);
		table.setWidthPercentage(100);

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		PdfPCell celula = new PdfPCell();
		celula.setBorderColor(corCinza);

		Font fontPreta = new Font();
		fontPreta.setSize(8);

		Font fontBranca = new Font();
		fontBranca.setSize(8);
		fontBranca.setColor(corBranca);

		celula.setColspan(6);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		// The title comes from the chosen mode and spans all six columns.
		celula.setPhrase(new Phrase(TITULO, fontPreta));
		table.addCell(celula);

		celula.setBackgroundColor(corRoxa);
		celula.setColspan(1);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("CFOP", fontBranca));
		table.addCell(celula);

		celula.setPhrase(new Phrase("VALOR", fontBranca));
		// This removes the border between "VALOR" and "CONTABIL", in the same way as the ECF
		// table.
		celula.setBorderWidthBottom(0);
		table.addCell(celula);

		celula.setBorderWidthBottom(1);
		celula.setColspan(2);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		// For entries this gives "COM CRÉDITO DO IMPOSTO". For outputs it gives "COM DÉBITO DO
		// IMPOSTO".
		celula.setPhrase(new Phrase("COM " + SITUACAO + " DO IMPOSTO", fontBranca));
		table.addCell(celula);
		celula.setPhrase(new Phrase("SEM " + SITUACAO + " DO IMPOSTO", fontBranca));
		table.addCell(celula);

		celula.setBackgroundColor(corBranca);

		celula.setBackgroundColor(corCinza);
		celula.setColspan(1);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("", fontPreta));
		table.addCell(celula);

		// From here on every cell, including the subtotal and total rows, has no top border.
		celula.setBorderWidthTop(0);
		celula.setPhrase(new Phrase("CONTABIL", fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase("BASE CALC.", fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(IMPOSTO_NOME, fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase("II OU NN", fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase("OUTRAS", fontPreta));
		table.addCell(celula);

		celula.setBackgroundColor(corBranca);

		// LINHAS (CFOPS)
		celula.setBackgroundColor(corBranca);

		// Each array element becomes one row of six cells, with every amount right-aligned as set
		// in the header.
		for (int i = 0; i < json.getJSONArray(ARRAY_CFOPS).length(); i++) {
			JSONObject cfop = json.getJSONArray(ARRAY_CFOPS).getJSONObject(i);

			celula.setPhrase(new Phrase(cfop.getString("cfop"), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("valorContabil"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("baseCalc"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble(IMPOSTO), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("IIouNN"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(cfop.getDouble("outros"), locale), fontPreta));
			table.addCell(celula);
			
		}
		
		celula.setBackgroundColor(corBranca);

		// LINHA DOS SUBTOTAIS
		celula.setBackgroundColor(corCinza);
		// The subtotal label spans the full width, so it forms a row of its own ahead of the
		// subtotal lines.
		celula.setColspan(6);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase("SUBTOTAIS " + TITULO, fontPreta));
		table.addCell(celula);
		
		celula.setBackgroundColor(corBranca);

		celula.setBackgroundColor(corBranca);
		// The span must go back to 1 before the loop. Otherwise each subtotal cell would fill a
		// whole row.
		celula.setColspan(1);

		// Alignment is set inside the loop because each row starts with a left-aligned name and
		// then switches to right for its five amounts.
		for (int i = 0; i < json.getJSONArray("subTotais").length(); i++) {
			JSONObject subTotal = json.getJSONArray("subTotais").getJSONObject(i);

			celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			celula.setPhrase(new Phrase(subTotal.getString("nome"), fontPreta));
			table.addCell(celula);

			celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(formataValorMonetario(subTotal.getDouble("valorContabil"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(subTotal.getDouble("baseCalc"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(subTotal.getDouble(IMPOSTO), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(subTotal.getDouble("IIouNN"), locale), fontPreta));
			table.addCell(celula);

			celula.setPhrase(new Phrase(formataValorMonetario(subTotal.getDouble("outros"), locale), fontPreta));
			table.addCell(celula);
			
		}
		
		celula.setBackgroundColor(corBranca);

		// LINHA DOS TOTAIS

		JSONObject totais = json.getJSONObject("totais");
		
		// The grand totals come from "totais" and use the tax key chosen at the top.
		celula.setBackgroundColor(corCinza);
		celula.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		celula.setPhrase(new Phrase("TOTAIS : ", fontPreta));
		table.addCell(celula);

		celula.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("valorContabil"), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("baseCalc"), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble(IMPOSTO), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("IIouNN"), locale), fontPreta));
		table.addCell(celula);

		celula.setPhrase(new Phrase(formataValorMonetario(totais.getDouble("outros"), locale), fontPreta));
		table.addCell(celula);

		celula.setBackgroundColor(corBranca);
		
		return table;

	}

	/**
	 * Formats the value with the locale's currency pattern and then drops the first three
	 * characters. With pt-BR this removes the currency symbol and the character after it, so
	 * 1234.5 gives "1.234,50". For negative values, a "-" is put in front of whatever remains.
	 */
	private String formataValorMonetario(double valor, Locale locale) {
		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
		// Remove os 3 primeiros caracteres (símbolo da moeda) e mantém o sinal negativo
		return ((valor < 0) ? "-" : "") + auxiliar.substring(3, auxiliar.length());
	}

	/**
	 * Builds four small text lines: the client, the store, the report type and the period. Bad
	 * dates throw ParseException, and a non-numeric store number throws NumberFormatException;
	 * both end in the catch in service.
	 */
	private Paragraph criarCabecalho(JSONObject cabecalho, String cliente, SessionObject sessionObject)
			throws JSONException, ParseException {

		// One formatter both parses and prints the dates, so the period is printed in the same
		// dd/MM/yyyy pattern it was given in.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date data1 = sdf.parse(cabecalho.getString("data1"));
		Date data2 = sdf.parse(cabecalho.getString("data2"));
		// The store number arrives as a string and is converted before the lookup, so it must be
		// plain digits.
		int nLoja = Integer.valueOf(cabecalho.getString("nLoja"));

		LojaDao lojaDAO = new LojaDao();
		// The lookup uses the session object checked in service.
		LojaAntiga loja = lojaDAO.buscarPorNLoja(nLoja, sessionObject);

		Paragraph p = new Paragraph();
		// Setting the size on the paragraph's own font makes every line added below print at size
		// 6.
		p.getFont().setSize(6);
		p.add(cliente.toUpperCase());
		p.add(Chunk.NEWLINE);
		// When no store is found, the line still shows the number, followed by an empty name.
		p.add("LOJA " + nLoja + " - " + ((loja != null) ? loja.getFantasia() : ""));
		p.add(Chunk.NEWLINE);
		// The report type text is copied as given into the third line, between parentheses.
		p.add("APURAÇÃO DO ICMS (" + cabecalho.getString("tipoRelatorio") + ") - APROXIMADO");
		p.add(Chunk.NEWLINE);
		p.add("PERÍODO : " + sdf.format(data1) + " ATÉ " + sdf.format(data2));

		return p;

	}

}
