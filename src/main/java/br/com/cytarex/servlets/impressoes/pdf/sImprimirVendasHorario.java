/*
 * Renders a sales-by-time-slot report as an A4 PDF written straight into the HTTP response. The
 * service method reads the period, store number and a JSON payload from request parameters. It
 * writes a header paragraph built from the session company and those values, then adds one table
 * per time slot. Each table comes from criarTabelaHorario, which uses montarStringHorario for the
 * slot title and formataValorMonetario for subsector amounts. The document is opened after the
 * writer is attached and closed at the end.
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

import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/imprimirvendashorario")
public class sImprimirVendasHorario extends HttpServlet{

	private static final long serialVersionUID = -6054702104371360519L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {

			response.addHeader("Access-Control-Allow-Origin", "*");
			
			// The header needs the company from the session; without it a bare exception jumps to
			// the catch block before any PDF output begins.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			if(sessionObject == null){
				throw new Exception();
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			int nLoja = Integer.valueOf(request.getParameter("nLoja"));
			
			// Expected shape: a "horarios" array whose entries hold integer "de" and "ate" hours
			// and a "setores" array; each sector has "nomeSetor", "totalVendido" and a
			// "subSetores" array of "nomeSubSetor" and numeric "totalVendido".
			JSONObject dadoBruto = new JSONObject(request.getParameter("dadoBruto"));
			
			//DEFINE O CONTENTTTYPE
			response.setContentType("application/pdf");
			Locale locale = new Locale("pt","br");

			Document documento = new Document(PageSize.A4);

			PdfWriter.getInstance(documento, response.getOutputStream());

			documento.open();

			documento.add(criarCabecalho(sessionObject, data1, data2, nLoja));
			documento.add(Chunk.NEWLINE);
			
			for(int i = 0; i < dadoBruto.getJSONArray("horarios").length();i++){
				JSONObject horarioJson = dadoBruto.getJSONArray("horarios").getJSONObject(i);
				documento.add(criarTabelaHorario(horarioJson, locale));
			}

			documento.close();
			
		} catch (Exception e) {
			// Every failure, including a bad date or non-numeric store number, is only printed;
			// this method sets no error status or message.
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a five-column, full-width table: a purple title row with the slot hours, then for
	 * each sector a gray row with its name over three columns and its total over two, a white row
	 * per subsector, and a blank spacer row.
	 */
	private PdfPTable criarTabelaHorario(JSONObject horarioJson, Locale locale) throws JSONException{

		PdfPTable table = new PdfPTable(5);
		table.setWidthPercentage(100);

		BaseColor branco = new BaseColor(255, 255, 255); 
		BaseColor cinza = new BaseColor(235, 235, 235); 
		BaseColor roxo = new BaseColor(60, 62, 148); 

		Font fontPreta8 = new Font();
		fontPreta8.setSize(8);

		Font fontBranca10 = new Font();
		fontBranca10.setSize(10);
		fontBranca10.setColor(branco);

		// One cell object is reconfigured and passed to addCell for every row, so any setting not
		// reset before a row carries over from the previous one.
		PdfPCell celula = new PdfPCell();

		celula.setBorderColor(cinza);
		celula.setColspan(5);
		celula.setBackgroundColor(roxo);
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase(montarStringHorario(horarioJson.getInt("de"), horarioJson.getInt("ate")), fontBranca10));
		table.addCell(celula);

		for(int i = 0; i < horarioJson.getJSONArray("setores").length(); i++){
			JSONObject setorJson = horarioJson.getJSONArray("setores").getJSONObject(i);

			// Resetting every border to gray undoes the white borders left by the previous
			// sector's spacer row.
			celula.setBorderColor(cinza);
			celula.setColspan(3);
			celula.setBackgroundColor(cinza);
			celula.setHorizontalAlignment(Element.ALIGN_LEFT);
			celula.setPhrase(new Phrase(setorJson.getString("nomeSetor"), fontPreta8));
			table.addCell(celula);

			celula.setColspan(2);
			celula.setBackgroundColor(cinza);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(setorJson.get("totalVendido").toString(), fontPreta8));
			table.addCell(celula);

			for(int j = 0; j < setorJson.getJSONArray("subSetores").length(); j++){
				JSONObject subSetor = setorJson.getJSONArray("subSetores").getJSONObject(j);

				celula.setColspan(3);
				celula.setBackgroundColor(branco);
				celula.setHorizontalAlignment(Element.ALIGN_LEFT);
				celula.setPaddingLeft(10);
				celula.setPhrase(new Phrase(subSetor.getString("nomeSubSetor"), fontPreta8));
				table.addCell(celula);

				celula.setColspan(2);
				celula.setBackgroundColor(branco);
				celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
				celula.setPaddingLeft(2);
				celula.setPhrase(new Phrase(formataValorMonetario(subSetor.getDouble("totalVendido"), locale), fontPreta8));
				table.addCell(celula);

			}

			// Spacer row: white borders all round except a gray top edge, which draws a line
			// closing the sector block.
			celula.setColspan(5);
			celula.setBackgroundColor(branco);
			celula.setBorderColor(branco);
			celula.setBorderColorTop(cinza);
			celula.setPhrase(new Phrase(" ", fontPreta8));
			table.addCell(celula);

		}

		return table;
	}

	private String formataValorMonetario(double valor, Locale locale){

		// Keeps everything after the first three characters of the pt-BR currency text, so a
		// result such as "R$ 1.234,50" becomes "1.234,50".
		String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
		return auxiliar.substring(3, auxiliar.length());
	}

	/**
	 * Zero-pads single-digit hours and appends ":00", so de 8 and ate 17 give "08:00 as 17:00".
	 */
	private String montarStringHorario(int horaDe, int horaAte){

		return (horaDe < 10 ? "0" + horaDe + ":00" : horaDe + ":00")
				+ " as " +
				(horaAte < 10 ? "0" + horaAte + ":00" : horaAte + ":00");

	}

	private Paragraph criarCabecalho(SessionObject sessionObject, Date data1, Date data2, int nLoja) throws JSONException, ParseException{

		// The parsed dates are formatted again with the same pattern, so the header shows them in
		// dd/MM/yyyy form whatever form the request used.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Paragraph p = new Paragraph();
		p.getFont().setSize(8);

		p.add(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
		p.add(Chunk.NEWLINE);
		p.add("VENDAS POR HORÁRIOS");
		p.add(Chunk.NEWLINE);
		p.add("PERÍODO : " + sdf.format(data1) + " ATÉ " + sdf.format(data2));
		p.add(Chunk.NEWLINE);
		p.add("LOJA : " + nLoja);

		return p;
	}
}
