/*
 * Prints one ABC classification, already computed by the caller, as a PDF streamed straight into
 * the HTTP response. service checks the session and parses every parameter before opening the
 * document. It then adds the summary header from criarCabecalho and the item table from
 * criarTabelaItens. The header shows the item count, totals and an average margin. The table has
 * one 9-column row per item, in the order the JSON array gives them.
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
 * Servlet implementation class sImprimirCurvaABC
 */

@WebServlet("/restrict/relatorios/imprimircurvaabc")
public class sImprimirCurvaABC extends HttpServlet {
	private static final long serialVersionUID = 5321559297170762785L;

	/**
	 * Prints one ABC classification that has already been computed. Parameters: "dadoBruto"
	 * (JSON), "nLoja", "data1" and "data2" (dd/MM/yyyy), and "titulo". Errors are logged and
	 * rethrown as ServletException so the container reports the failure to the client.
	 */
	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response)throws ServletException, IOException {
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			
			final SessionObject sessionObject = (SessionObject)request.getSession().getAttribute("sessionObject");			
			// Without this attribute there is no company name for the header, so the request is
			// rejected before any output.
			if( sessionObject == null )
				throw new Exception();
			
			// OBJETO CONTENDO A SAIDA JA PRONTA, APENAS PARA FAZER O "PRINT"
			final JSONObject classificacaoJson = new JSONObject(request.getParameter("dadoBruto"));
			// All parameters are parsed before getOutputStream is called, so a bad value raises
			// the ServletException before any PDF has been written. Integer.valueOf fails on a
			// null or non-numeric nLoja.
			final int nLoja = Integer.valueOf(request.getParameter("nLoja"));
			// SimpleDateFormat is lenient by default. An out-of-range day or month rolls over into
			// the following period instead of failing, and any text after the date is ignored.
			final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			final Date data1 = sdf.parse( request.getParameter("data1") );
			final Date data2 = sdf.parse( request.getParameter("data2") );
			final String titulo = request.getParameter("titulo");
			
			response.setContentType("application/pdf");			
			final Locale locale = new Locale("pt", "br");
			final Document documento = new Document(PageSize.A4);
						
			// The writer must be bound to the response stream before open(), and close() below
			// finishes the file.
			PdfWriter.getInstance(documento, response.getOutputStream());
			documento.open();
			
			documento.add( this.criarCabecalho(sessionObject, classificacaoJson, data1, data2, nLoja, titulo ) );
		
			// Two blank lines separate the summary header from the table.
			documento.add(Chunk.NEWLINE);
			documento.add(Chunk.NEWLINE);
						
			documento.add( this.criarTabelaItens(classificacaoJson, locale) );
			documento.close();
		}catch(final Exception error) {
			error.printStackTrace();
			throw new ServletException(error);
		}
	}
	
	/**
	 * FUNÇÂO QUE RECEBE O ITENS DE DETERMINADA CLASSIFICAÇÃO E MONTA A TABELA COM OS DADOS
	 * @param classificacaoJson - JSON CONTENDO TODOS OS ITENS DE DETERMINADA CLASSIFICAÇÃO
	 * @throws DocumentException 
	 * @throws JSONException 
	 */
	private PdfPTable criarTabelaItens(final JSONObject classificacaoJson, final Locale locale) throws JSONException, DocumentException {
		final String classificacao = classificacaoJson.getString("classificacao");
		
		// Nine columns, with the description twice as wide as each of the others, so the page
		// width is split into 1+2+7×1 = 10 parts.
		final PdfPTable table = new PdfPTable(9);
		table.setWidths(new int []{ 1,2,1,1,1,1,1,1,1 });
		table.setWidthPercentage(100);
		
		// The title color follows the class letter, case-insensitive: A is green, B blue, C red.
		// Any other letter leaves the color null, and that null is what the title font receives.
		BaseColor corPersonalizada = null;
		if( classificacao.equalsIgnoreCase("A") )
			corPersonalizada = new BaseColor(0,180,0);
		else if( classificacao.equalsIgnoreCase("B") )
			corPersonalizada = new BaseColor(0,0,180);
		else if( classificacao.equalsIgnoreCase("C") )
			corPersonalizada = new BaseColor(180,0,0);
		
		final Font fontPersonalizada10 = new Font();
		fontPersonalizada10.setSize(10);
		fontPersonalizada10.setColor(corPersonalizada);
		
		final Font fontPreta6 = new Font();
		fontPreta6.setSize(6);
		final BaseColor corRoxa = new BaseColor(60,62,148);
		final BaseColor corBranca = new BaseColor(255,255,255);
		final BaseColor corCinza = new BaseColor(235,235,235);
		final Font fontBranca6 = new Font();
		fontBranca6.setSize(6);
		fontBranca6.setColor( corBranca );
		
		PdfPCell celula = new PdfPCell();
		
		// TITULO DA CLASSIFICAÇÂO SENDO IMPRESSA NA TABELA
		celula.setColspan(9);
		// The title cell spans all 9 columns, so it fills a whole row by itself.
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase( new Phrase("CLASSIFICAÇÃO " + classificacao, fontPersonalizada10) );
		celula.setBackgroundColor(corCinza);
		table.addCell(celula);

		// CABECALHO DA CLASSIFICACAO
		celula.setColspan(1);
		// The purple background set here carries over to DESC, which does not set its own. The
		// header cells after DESC set it again.
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPhrase( new Phrase("COD", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_LEFT);
		celula.setPhrase( new Phrase("DESC", fontBranca6) );
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("QTD", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("VAL TOT", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("CUST TOT", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("CUST TOT (ULT CUST)", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("(%)MARG", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("(%)ITEM", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		celula.setColspan(1);
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase( new Phrase("(%)ACUM", fontBranca6) );
		celula.setBackgroundColor(corRoxa);
		table.addCell(celula);
		
		// The "itens" array is looked up again on every check and every row. Rows follow its
		// order, since nothing here sorts them.
		for( int i = 0 ; i < classificacaoJson.getJSONArray("itens").length() ; i++){
			final JSONObject itemJson = classificacaoJson.getJSONArray("itens").getJSONObject(i);
			
			// White replaces the purple that the header row left on the shared cell.
			celula.setBackgroundColor(corBranca);
			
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
			// Concatenating with "" uses Double.toString, so 4 prints as "4.0" and very small
			// values switch to exponent form such as "1.0E-4". The same holds for margem, porcItem
			// and porcAcumulada below: no rounding and no currency formatting.
			celula.setPhrase( new Phrase(itemJson.getDouble("qtd")+"", fontPreta6) );
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( this.formataValorMonetario( itemJson.getDouble("totalVendido"), locale ), fontPreta6) );
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( this.formataValorMonetario( itemJson.getDouble("custoTotal"), locale ), fontPreta6) );
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			// The last-cost total is ultimoCusto × qtd when the key exists, otherwise 0.0. For
			// example, ultimoCusto 3.5 and qtd 4 give 14.0, printed as "14,00".
			celula.setPhrase( new Phrase( this.formataValorMonetario( ( itemJson.has("ultimoCusto") ? itemJson.getDouble("ultimoCusto") * itemJson.getDouble("qtd") : 0.0 ), locale ), fontPreta6) );
			table.addCell(celula);
			
			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( itemJson.getDouble("margem")+"", fontPreta6) );
			table.addCell(celula);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( itemJson.getDouble("porcItem")+"", fontPreta6) );
			table.addCell(celula);

			celula.setColspan(1);
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase( new Phrase( itemJson.getDouble("porcAcumulada")+"", fontPreta6) );
			table.addCell(celula);		
		}		
		return table;
	}

	/**
	 * The dates are formatted again with the same pattern, so the header shows the parsed values,
	 * which may differ from the raw parameters when leniency rolled them over.
	 */
	private Paragraph criarCabecalho(final SessionObject sessionObject, final JSONObject classificacaoJson, final Date data1, final Date data2,final int nLoja, final String titulo) throws JSONException, ParseException {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		final Paragraph p = new Paragraph();
		p.getFont().setSize(9);
		
		p.add( sessionObject.getEmpresa().getRazaoSocial().toUpperCase() );
		
		p.add( Chunk.NEWLINE );
		p.add( titulo + " - ITENS DA CLASSIFICAÇÃO \"" + classificacaoJson.getString("classificacao") + "\"" );
		
		p.add( Chunk.NEWLINE );
		p.add( "PERÍODO : " + sdf.format(data1) + " ATÉ " + sdf.format(data2) );
		
		p.add( Chunk.NEWLINE );
		p.add( "LOJA : " + nLoja );

		p.add( Chunk.NEWLINE );
		p.add( "QTD ITENS : " + classificacaoJson.getInt("qtdItens") );
		
		p.add( Chunk.NEWLINE );		
		// String.format uses the JVM default locale, so these totals may show a dot or a comma,
		// unlike the pt-BR money columns in the table.
		p.add( "C.TOTAL : " + String.format("%.2f", classificacaoJson.getDouble("custoTotal")) );
		
		p.add( Chunk.NEWLINE );
		p.add( "V.TOTAL : " + String.format("%.2f", classificacaoJson.getDouble("valorTotal")) );

		// CALCULANDO MARGEM
		final double margemMedia;
		// The average margin is the markup over cost. With custoTotal 80 and valorTotal 100 it is
		// 100×100/80 − 100 = 25.00%. A cost of zero or less skips the division and shows 100.00%.
		if( classificacaoJson.getDouble("custoTotal") > 0 )
			margemMedia = (classificacaoJson.getDouble("valorTotal") * 100.0 / classificacaoJson.getDouble("custoTotal") ) - 100.0;
		else
			margemMedia = 100.0;
		
		p.add( Chunk.NEWLINE );
		p.add( "MARGEM : " + String.format("%.2f", margemMedia) + "%" );
		return p;
	}

	/**
	 * The value goes through the locale's currency format, then the first three characters are
	 * cut. With pt-BR, 1234.5 becomes "1.234,50".
	 */
	private String formataValorMonetario(final double valor, final Locale locale) {
	    final String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
	    return auxiliar.substring(3 , auxiliar.length() );	   	    
	}



}
