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

/**
 * Servlet implementation class sImprimirApuracaoPisCofins
 */
@WebServlet(urlPatterns = { "/restrict/relatorios/imprimirapuracaopiscofins" })
public class sImprimirApuracaoPisCofins extends HttpServlet {
	
	private static final long serialVersionUID = -3301707493196209383L;
	
	// Builds the PIS/COFINS assessment PDF from the cabecalho and dadoBruto JSON parameters. Any
	// failure is only printed, leaving whatever was already streamed.
	@Override
	protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {						
		
		try {			
			
			//<editor-fold defaultstate="collapsed" desc="Configurando a resposta">	
			response.addHeader("Access-Control-Allow-Origin", "*");  //informações de servico			
			response.setContentType("application/pdf");
			//</editor-fold>
			
			//<editor-fold defaultstate="collapsed" desc="Obtendo sessionObject">	
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			// Throwing here means no session gives an empty body. The PDF writer has not been
			// opened yet at this point.
			if( sessionObject == null ) {	        
				//Sessão vazia
				throw new Exception();
			}
			//</editor-fold>	
			
			//<editor-fold defaultstate="collapsed" desc="Declarando variaveis">
			JSONObject cabecalho = new JSONObject( request.getParameter("cabecalho") );
			
			JSONObject relatorio = new JSONObject( request.getParameter("dadoBruto") );
			
	        Locale locale = new Locale("pt", "br"); //localização	
			
			Document documento = new Document(PageSize.A4);
			
			PdfWriter.getInstance(documento, response.getOutputStream());
			
			documento.open();			
			//</editor-fold>
			
			//<editor-fold defaultstate="collapsed" desc="Criando cabeçalho">
			documento.add( criarCabecalho(cabecalho, relatorio.getString("cliente")) );
			
			// The header, the inflow table, the outflow table and then the three assessment totals
			// are added in that order, which is the order they appear on the page.
			documento.add( Chunk.NEWLINE );			
			//</editor-fold>
			
			//<editor-fold defaultstate="collapsed" desc="Entradas">
			JSONObject entrada = relatorio.getJSONObject("entrada");
			
			// criarTabela reads "entradas" when that key exists and falls back to "saidas"
			// otherwise. The JSON for each side must therefore carry the matching array.
			documento.add( criarTabela(entrada, locale) );
			
			documento.add( Chunk.NEWLINE );
			//</editor-fold>
			
			//<editor-fold defaultstate="collapsed" desc="Saídas">
			JSONObject saida = relatorio.getJSONObject("saida");
			
			documento.add( criarTabela(saida, locale) );		
			
			documento.add( Chunk.NEWLINE );
			//</editor-fold>
			
			//<editor-fold defaultstate="collapsed" desc="apuracaoTotal">
			documento.add( criarTabelaApuracao(relatorio.getJSONObject("apuracaoTotal"), locale) );
			//</editor-fold>
			
			//<editor-fold defaultstate="collapsed" desc="apuracaoPis">
			documento.add( criarTabelaApuracao(relatorio.getJSONObject("apuracaoPis"), locale) );
			//</editor-fold>
			
			//<editor-fold defaultstate="collapsed" desc="apuracaoCofins">
			documento.add( criarTabelaApuracao(relatorio.getJSONObject("apuracaoCofins"), locale) );
			//</editor-fold>
			
			documento.close();
	    
		} catch( Exception e) {
			e.printStackTrace();
		}
	}
	
	// Builds a one-row table of name and total. A total of zero or below is shown in green with a
	// leading "-", and a positive total is shown in red.
	private PdfPTable criarTabelaApuracao(JSONObject apuracao, Locale locale) throws JSONException {
		PdfPTable table = new PdfPTable( 2 );
		table.setWidthPercentage( 100 ); //Porcentagem de tamanho da página para tabela
					
		BaseColor color = null;
		String valor = null;
		
		// The "-" is added to a formatted value that may already carry its own sign, for example
		// when formatting -10.5. This branch also applies when the total is exactly 0.
		if(apuracao.getDouble("total") <= 0) {
			color = new BaseColor( 23, 160, 94 ); //Verde
			valor = "-"+formataValorMonetario(apuracao.getDouble("total"), locale);
		} else {
			color = new BaseColor( 222, 82, 70 ); //Vermelho
			valor = formataValorMonetario(apuracao.getDouble("total"), locale);
		}
		
        Font fontPreta8 = new Font(); fontPreta8.setSize(8);
        Font fontAux8 = new Font(); fontAux8.setSize(8); fontAux8.setColor( color );
        
        PdfPCell celula = new PdfPCell();        
        	        	
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar
        celula.setHorizontalAlignment( Element.ALIGN_CENTER ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( apuracao.getString("nome"), fontPreta8 ) ); //Define o conteúdo da célula
        table.addCell( celula );
        
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar
        celula.setHorizontalAlignment( Element.ALIGN_RIGHT ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( valor, fontAux8 ) ); //Define o conteúdo da célula
        table.addCell( celula );
        
        return table;
	}
	

	// The table has a purple title row, then one "cod - nome | total" row for each rate, then the
	// purple rows for the credit or debit total, PIS and COFINS.
	private PdfPTable criarTabela(JSONObject json, Locale locale) throws JSONException {
		
		// The presence of "entradas" alone decides the title, the array key and the total key,
		// which is apuracaoCredito for inflows and apuracaoDebito for outflows.
		String TIPO = ( json.has("entradas") ) ? "ENTRADAS" : "SAÍDAS";
		
		String ARRAY_VALORES = ( json.has("entradas") ) ? "entradas" : "saidas";
		String TIPO_TOTAL = ( json.has("entradas") ) ? "apuracaoCredito" : "apuracaoDebito";
		
		PdfPTable table = new PdfPTable( 2 );
		table.setWidthPercentage( 100 ); //Porcentagem de tamanho da página para tabela
					
		//<editor-fold defaultstate="collapsed" desc="Carregando cores, fonte e celula">
		BaseColor c1 = new BaseColor( 60, 62, 148 ); //Roxo
		BaseColor c2 = new BaseColor( 255, 255, 255 ); //Branco
		BaseColor c3 = new BaseColor( 235, 235, 235 ); //Branco acinzentado
		
        // One cell is reused for every row. Colspan, background and alignment carry over from the
        // previous row unless they are set again, so each block sets them before adding.
        PdfPCell celula = new PdfPCell(); celula.setBorderColor( c3 );
        
        Font fontPreta = new Font(); fontPreta.setSize(8);
        Font fontBranca = new Font(); fontBranca.setSize(8); fontBranca.setColor( c2 );
		//</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="Linha principal">        
        celula.setColspan( 2 ); //Define a quantidade de colunas que a linha ira ocupar
        celula.setBackgroundColor( c1 ); //Define a cor de fundo da célula
        celula.setHorizontalAlignment( Element.ALIGN_CENTER ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( TIPO, fontBranca ) ); //Define o conteúdo da célula
        table.addCell( celula );        
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="Array de aliquotas">        
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar
        // The rate rows switch to a white background. The summary rows below set purple again.
        celula.setBackgroundColor( c2 ); //Define a cor de fundo da célula
        		
		JSONArray alqs = json.getJSONArray(ARRAY_VALORES);
		
		for(int i = 0; i < alqs.length(); i++) {
			
			JSONObject alq = alqs.getJSONObject(i);
					
			celula.setHorizontalAlignment( Element.ALIGN_LEFT ); //Alinhamento do conteudo dentro da célula
			celula.setPhrase( new Phrase( alq.getString("cod") + " - " + alq.getString("nome") , fontPreta ) ); //Define o conteúdo da célula
			table.addCell( celula );
			
			celula.setHorizontalAlignment( Element.ALIGN_RIGHT ); //Alinhamento do conteudo dentro da célula
			celula.setPhrase( new Phrase( formataValorMonetario(alq.getDouble("total"), locale) , fontPreta ) ); //Define o conteúdo da célula
			table.addCell( celula );
		} 		
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="Linha principal2">  
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar
        celula.setBackgroundColor( c1 ); //Define a cor de fundo da célula
        celula.setHorizontalAlignment( Element.ALIGN_LEFT ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( json.getJSONObject(TIPO_TOTAL).getString("nome"), fontBranca ) ); //Define o conteúdo da célula
        table.addCell( celula );
        
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar        
        celula.setHorizontalAlignment( Element.ALIGN_RIGHT ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( formataValorMonetario(json.getJSONObject(TIPO_TOTAL).getDouble("total"), locale), fontBranca ) ); //Define o conteúdo da célula
        table.addCell( celula );
        //</editor-fold>
                
        //<editor-fold defaultstate="collapsed" desc="PIS"> 
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar
        celula.setBackgroundColor( c1 ); //Define a cor de fundo da célula
        celula.setHorizontalAlignment( Element.ALIGN_LEFT ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( json.getJSONObject("pis").getString("nome"), fontBranca ) ); //Define o conteúdo da célula
        table.addCell( celula );
        
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar        
        celula.setHorizontalAlignment( Element.ALIGN_RIGHT ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( formataValorMonetario(json.getJSONObject("pis").getDouble("total"), locale), fontBranca ) ); //Define o conteúdo da célula
        table.addCell( celula );
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="COFINS"> 
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar
        celula.setBackgroundColor( c1 ); //Define a cor de fundo da célula
        celula.setHorizontalAlignment( Element.ALIGN_LEFT ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( json.getJSONObject("cofins").getString("nome"), fontBranca ) ); //Define o conteúdo da célula
        table.addCell( celula );
        
        celula.setColspan( 1 ); //Define a quantidade de colunas que a linha ira ocupar        
        celula.setHorizontalAlignment( Element.ALIGN_RIGHT ); //Alinhamento do conteudo dentro da célula
        celula.setPhrase( new Phrase( formataValorMonetario(json.getJSONObject("cofins").getDouble("total"), locale), fontBranca ) ); //Define o conteúdo da célula
        table.addCell( celula );
        //</editor-fold>
        
		return table;
	}

	// Dates in data1 and data2 must match dd/MM/yyyy, or a ParseException aborts the report. They
	// are parsed and formatted again only to check them.
	private Paragraph criarCabecalho(JSONObject cabecalho, String cliente) throws JSONException, ParseException {
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); 
		
		Date data1 = sdf.parse( cabecalho.getString("data1") );
		Date data2 = sdf.parse( cabecalho.getString("data2") );
		
		// nLoja comes as a string and must be an integer, so "12" works and "12a" throws
		// NumberFormatException.
		int nLoja = Integer.valueOf( cabecalho.getString("nLoja") );	
		
		Paragraph p = new Paragraph();
		
		p.getFont().setSize(8);
		p.add(cliente.toUpperCase());
		p.add(Chunk.NEWLINE);
		p.add("Apuração PIS/COFINS ("+cabecalho.getString("tipoRelatorio")+")");
		p.add(Chunk.NEWLINE);
		p.add("PERÍODO : "+sdf.format(data1)+" ATÉ "+sdf.format(data2));
		p.add(Chunk.NEWLINE);
		p.add("LOJA : "+nLoja);
				
		return p;
	}
	
	// Formats the value as Brazilian currency and drops the first three characters, the currency
	// symbol and its separator, so 1234.5 is shown as "1.234,50". The locale parameter is ignored
	// and pt-BR is always used.
	private String formataValorMonetario( double valor, Locale locale ) {	
		String auxiliar = NumberFormat.getCurrencyInstance( new Locale("pt", "br") ).format( valor );
		return auxiliar.substring(3, auxiliar.length());
	}
}
