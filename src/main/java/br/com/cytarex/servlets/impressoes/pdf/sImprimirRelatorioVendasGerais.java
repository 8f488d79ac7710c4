/*
 * Serves a PDF sales report built from request parameters: two dd/MM/yyyy dates, a JSON array of
 * store numbers and a JSON object of figures. service checks the session, parses the inputs and
 * streams an A4 iText document into the response. It adds a header from criarCabecalho, then one
 * block per entry of dadoBruto's lojas array from criarBlocoLoja, then the grand-total table from
 * criarTabelaTotais. Each store block stacks one criarTabelaPeriodo table per period above a
 * criarTabelaTotaisLoja table. No totals are computed here; every amount is read from the JSON and
 * passed through formataValorMonetario.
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
import com.itextpdf.text.pdf.draw.LineSeparator;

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

@WebServlet("/restrict/relatorios/imprimirrelatoriovendasgerais")
public class sImprimirRelatorioVendasGerais extends HttpServlet
{
	private static final long serialVersionUID = -190913311530308691L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			// Lets a browser page from any origin read this response; it is added first, before
			// any step that can fail.
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			// If there is no session object, an exception is thrown. The catch below prints
			// it and answers the client with an error status.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
						
			/*
			 * Verifica se os dados da sessão estão corretos
			 */
			
			if(sessionObject == null) throw new Exception();
			
			// SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over
			// instead of failing, and the header later reprints the rolled-over date in the same
			// pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");			
			
			// parse throws ParseException when the text does not match dd/MM/yyyy, and it also
			// fails on a missing parameter. Either way the request ends in the catch, which
			// answers with an error status.
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			
			// Only the header's store list uses this array; the store blocks come from dadoBruto,
			// and nothing checks that the two name the same stores. Malformed JSON throws here,
			// before any PDF bytes exist, so the catch can still send an error status.
			JSONArray nLojas = new JSONArray(request.getParameter("lojas"));
			
			// Expected to hold a lojas array, a numeric totalGeral and a formas array; a missing
			// key throws later, while the document is being built.
			JSONObject dadoBruto = new JSONObject(request.getParameter("dadoBruto"));
			
			/*
			 * Prepara o parâmetro de resposta para receber o arquivo PDF
			 */
			
			response.setContentType("application/pdf"); // Tipo MIME
						
			// The Locale constructor upper-cases the country, so this is pt_BR, whose currency
			// output formataValorMonetario trims.
			Locale locale = new Locale("pt", "br");
			
			Document documento = new Document(PageSize.A4);
			
			/*
			 * Instancia um gerenciador PDF
			 */
			
			PdfWriter.getInstance(documento, response.getOutputStream());
			
			// open must come before any add; from here the writer streams into the response, so a
			// later failure may find the response already committed.
			documento.open();
			
			documento.add(criarCabecalho(sessionObject, data1, data2, nLojas));
			
			documento.add( Chunk.NEWLINE );
			
			// With an empty lojas array the PDF holds only the header and the grand totals.
			for(int i = 0; i < dadoBruto.getJSONArray("lojas").length(); i++)
			{				
				JSONObject lojaJson = dadoBruto.getJSONArray("lojas").getJSONObject(i);
				
				documento.add( criarBlocoLoja(lojaJson, locale) );
					
				// A separator follows every store, the last one included, before the grand-total
				// table.
				documento.add( new Chunk(new LineSeparator()));
						
				documento.add( Chunk.NEWLINE );
			}
			
			documento.add( criarTabelaTotais(dadoBruto, locale) );
				
			// close writes the end of the PDF; a failure before it leaves the client with an
			// incomplete file.
			documento.close();		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// sendError throws IllegalStateException on a committed response. If PDF bytes were
			// already flushed, the client keeps the truncated body and the printed stack trace is
			// the only record of the failure.
			if(!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Builds a full-width three-column table: a title row spanning all columns with the grand
	 * totalGeral, a grey header row, then one row per formas entry with forma, total and
	 * porcentagem.
	 */
	private PdfPTable criarTabelaTotais(JSONObject dadoBruto, Locale locale) throws JSONException
	{
		PdfPTable table = new PdfPTable(3);
			
		table.setWidthPercentage(100);
		
		BaseColor verdeEscuro = new BaseColor(37,126,58);
		BaseColor branco = new BaseColor(255,255,255);
		BaseColor cinzaClaro = new BaseColor(211, 212, 213);
		
		Font fontBranca10 = new Font();
		fontBranca10.setSize(10);
		fontBranca10.setColor(branco);
		
		Font fontPreta8 = new Font();
		fontPreta8.setSize(8);
		
		// One cell object serves every add, and before each add colspan, alignment, background and
		// phrase are all set again. Colspan must drop back to 1 after the title row, or the next
		// cell would span the whole row.
		PdfPCell celula= new PdfPCell();
		
		celula.setColspan(3);
		celula.setHorizontalAlignment( Element.ALIGN_CENTER );
		celula.setBackgroundColor(verdeEscuro);
		celula.setPhrase( new Phrase("TOTAL GERAL : " + formataValorMonetario(dadoBruto.getDouble("totalGeral"), locale), fontBranca10) );

		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_LEFT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("FORMA DE PAGAMENTO", fontPreta8) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("TOTAL", fontPreta8) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("(%)", fontPreta8) );

		table.addCell(celula);

		for(int i = 0; i < dadoBruto.getJSONArray("formas").length(); i++)
		{
			JSONObject vendaJson = dadoBruto.getJSONArray("formas").getJSONObject(i);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_LEFT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(  vendaJson.getString("forma") , fontPreta8) );

			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(formataValorMonetario(vendaJson.getDouble("total"), locale), fontPreta8) );

			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
			celula.setBackgroundColor(branco);
			// With the pt-BR output "12,50" for 12.5, the comma becomes a dot and the cell reads
			// "12.50%". A value of 1234.5 would read "1.234.50%", because the grouping dot stays.
			celula.setPhrase( new Phrase(formataValorMonetario(vendaJson.getDouble("porcentagem"), locale).replace(",", ".") + "%", fontPreta8) );

			table.addCell(celula);
		}
		
		return table;
	}

	/**
	 * Puts a "Loja n" heading, then one period table per periodo entry with no gap between them, a
	 * blank line, and the store totals. Needs an integer nLoja and a periodo array, plus the keys
	 * criarTabelaTotaisLoja reads.
	 */
	private Paragraph criarBlocoLoja(JSONObject lojaJson, Locale locale) throws JSONException
	{
		Paragraph p = new Paragraph();
		
		Font fontPreta14 = new Font();
		fontPreta14.setSize(14);
		
		Font fontPreta10 = new Font();
		fontPreta10.setSize(10);

		p.add( new Phrase("Loja " + lojaJson.getInt("nLoja"), fontPreta14) );
		
		p.add( Chunk.NEWLINE );

		for(int i = 0; i < lojaJson.getJSONArray("periodo").length(); i++)
		{
			JSONObject periodoJson = lojaJson.getJSONArray("periodo").getJSONObject(i);
			
			p.add( criarTabelaPeriodo(periodoJson, locale) );
		}
		
		p.add( Chunk.NEWLINE );
		
		p.add( criarTabelaTotaisLoja(lojaJson, locale) );
		
		return p;
	}

	/**
	 * Same layout as criarTabelaTotais, but the title reads "TOTAL : " on a different color and
	 * the figures are the store's own totalGeral and formas.
	 */
	private PdfPTable criarTabelaTotaisLoja(JSONObject lojaJson, Locale locale) throws JSONException
	{
		PdfPTable table = new PdfPTable(3);
		
		table.setWidthPercentage(100);
		
		BaseColor branco = new BaseColor(255,255,255);

		BaseColor roxo = new BaseColor(62,64,149);
		
		Font fontBranca10 = new Font();
		fontBranca10.setSize(10);
		fontBranca10.setColor(branco);
		
		Font fontPreta8 = new Font();
		fontPreta8.setSize(8);
		
		PdfPCell celula= new PdfPCell();
		
		celula.setColspan(3);
		celula.setHorizontalAlignment( Element.ALIGN_CENTER );
		celula.setBackgroundColor(roxo);
		celula.setPhrase( new Phrase("TOTAL : " + formataValorMonetario(lojaJson.getDouble("totalGeral"), locale), fontBranca10) );

		table.addCell(celula);
		
		BaseColor cinzaClaro = new BaseColor(211, 212, 213);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_LEFT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("FORMA DE PAGAMENTO", fontPreta8) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("TOTAL", fontPreta8) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("(%)", fontPreta8) );

		table.addCell(celula);

		for(int i = 0; i < lojaJson.getJSONArray("formas").length(); i++)
		{
			JSONObject vendaJson = lojaJson.getJSONArray("formas").getJSONObject(i);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_LEFT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(  vendaJson.getString("forma") , fontPreta8) );

			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(formataValorMonetario(vendaJson.getDouble("total"), locale), fontPreta8) );

			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(formataValorMonetario(vendaJson.getDouble("porcentagem"), locale).replace(",", ".") + "%", fontPreta8) );

			table.addCell(celula);
		}
		
		return table;
	}

	/**
	 * Builds one period's table. The title row is split into the period label and the period
	 * total. Rows come from "vendas" and read the amount from "valor", not the "total" key used by
	 * both totals tables.
	 */
	private PdfPTable criarTabelaPeriodo(JSONObject periodoJson, Locale locale) throws JSONException
	{
		PdfPTable table = new PdfPTable(3);
		
		table.setWidthPercentage(100);
		
		BaseColor branco = new BaseColor(255,255,255);
		
		BaseColor roxo = new BaseColor(62,64,149);
		
		BaseColor cinzaClaro = new BaseColor(211, 212, 213);
		
		Font fontPreta8 = new Font();
		fontPreta8.setSize(8);
		
		Font fontBranca10 = new Font();
		fontBranca10.setSize(10);
		fontBranca10.setColor(branco);
		
		PdfPCell celula= new PdfPCell();
		
		// Two columns here plus one for the total fill the three-column row, so the grey header
		// row starts on a fresh row.
		celula.setColspan(2);
		celula.setHorizontalAlignment( Element.ALIGN_CENTER );
		celula.setBackgroundColor(roxo);
		celula.setPhrase( new Phrase(formataPeriodo(periodoJson), fontBranca10) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
		celula.setBackgroundColor(roxo);
		celula.setPhrase( new Phrase("TOTAL : " + formataValorMonetario(periodoJson.getDouble("totalGeral"), locale), fontBranca10) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_LEFT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("FORMA DE PAGAMENTO", fontPreta8) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("TOTAL", fontPreta8) );

		table.addCell(celula);

		celula.setColspan(1);
		celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
		celula.setBackgroundColor(cinzaClaro);
		celula.setPhrase( new Phrase("(%)", fontPreta8) );

		table.addCell(celula);

		for(int i = 0; i < periodoJson.getJSONArray("vendas").length(); i++)
		{
			JSONObject vendaJson = periodoJson.getJSONArray("vendas").getJSONObject(i);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_LEFT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(  vendaJson.getString("forma") , fontPreta8) );

			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(formataValorMonetario(vendaJson.getDouble("valor"), locale), fontPreta8) );

			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment( Element.ALIGN_RIGHT );
			celula.setBackgroundColor(branco);
			celula.setPhrase( new Phrase(formataValorMonetario(vendaJson.getDouble("porcentagem"), locale).replace(",", ".") + "%", fontPreta8) );

			table.addCell(celula);
		}
		
		return table;
	}

	/**
	 * Percentages go through here too, so they also get exactly two decimals. NumberFormat rounds
	 * half-even by default.
	 */
	private String formataValorMonetario(double valor, Locale locale)
	{
		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(Math.abs(valor));
		
		// Drops the first three characters of the pt-BR currency string, meant to be the "R$"
		// symbol and the space after it. With pt-BR formatting, 1234.5 comes back as "R$ 1.234,50"
		// and this returns "1.234,50". If the JDK's locale data puts a non-breaking space there,
		// the cut lands in a different place. The sign is removed before formatting and put back in front.
		return (valor < 0 ? "-" : "") + auxiliar.substring(3, auxiliar.length());
	}

	/**
	 * Both ends share mesDoisDigitos and ano, so the label can only describe a range inside one
	 * month. ano is read through get().toString(), so a number or a string both print.
	 */
	private String formataPeriodo(JSONObject periodoJson) throws JSONException
	{
		return periodoJson.getString("diaInicio") + "/" + periodoJson.getString("mesDoisDigitos") +
				"/" +   periodoJson.get("ano").toString() + " até " +
				periodoJson.getString("diaFim") + "/" + periodoJson.getString("mesDoisDigitos") +
				"/" +   periodoJson.get("ano").toString();
	}
	
	/**
	 * Builds the header: the company name from the session in upper case, the report title, the
	 * period from data1 and data2 in dd/MM/yyyy, and the store list.
	 */
	private Paragraph criarCabecalho(SessionObject sessionObject, Date data1, Date data2, JSONArray nLojas) throws JSONException, ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		Paragraph p = new Paragraph();
		
		// The size is set on the paragraph's font before the adds, so the plain strings added
		// afterwards use the 8-point size.
		p.getFont().setSize(8);
		
		p.add( sessionObject.getEmpresa().getRazaoSocial().toUpperCase() );
		
		p.add( Chunk.NEWLINE );
		
		p.add( "RELATÓRIO DE VENDAS" );
		
		p.add( Chunk.NEWLINE );
	
		p.add( "PERÍODO : " + sdf.format(data1) + " ATÉ " + sdf.format(data2) );
		
		p.add( Chunk.NEWLINE );
		
		String lojas = "LOJAS : ";
		
		for(int i = 0; i < nLojas.length(); i++)
		{
			int nLoja =  nLojas.getInt(i);
			
			// Every number but the last gets a trailing ", ", so [1,3,7] gives "LOJAS : 1, 3, 7"
			// and an empty array leaves "LOJAS : ". A non-numeric entry makes getInt throw.
			if(i < nLojas.length() - 1) lojas += nLoja + ", ";
			else 						lojas += nLoja;
		}
		
		p.add( lojas );
		
		return p;
	}
}
