/*
 * Builds a PDF report of items for one store and streams it straight into the HTTP response. The
 * request gives the store number, two quantities, two dates and a JSON object whose "tipo" picks
 * the layout. With tipo 1 the report lists items with no sales in the date range, in three
 * columns. With tipo 2 it lists items whose sold quantity falls in the range, in four columns.
 * Both layouts start with a title holding the store name, which buscaNomeLoja reads from the
 * company's central database. Any error is only printed to the server log, so the client receives
 * whatever bytes were already written.
 */
package br.com.cytarex.servlets.impressoes.pdf;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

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
import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet(urlPatterns = { "/restrict/relatorios/imprimirAnaliseItem" })
public class sImprimirAnaliseItem extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {						
		
		try {
			
			//informações de servico
			response.addHeader("Access-Control-Allow-Origin", "*");  
			
			// qtd1, qtd2 and loja are parsed for both layouts, so a missing or non-numeric value
			// throws NumberFormatException before any PDF output, even though tipo 1 never prints
			// qtd1 or qtd2.
			int qtd1 = Integer.valueOf( request.getParameter("qtd1") ), 
				qtd2 = Integer.valueOf( request.getParameter("qtd2") );
			
			String data1 = request.getParameter("data1"), 
				   data2 = request.getParameter("data2");
			
			// If the session has no such attribute this is null, and buscaNomeLoja then fails
			// after the document has been opened.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			
			int nLoja = Integer.valueOf( request.getParameter("loja") );						
			
			String itensString = request.getParameter( "jsonItens" );
			
		    // The expected shape is an integer "tipo" and an "itens" array; if either is missing,
		    // the JSON call that reads it throws and the catch at the end takes over.
		    JSONObject itensJson = new JSONObject( itensString );  	
		    	    
		    response.setContentType("application/pdf");    
		    
		    // Any tipo other than 1 or 2 writes nothing, leaving a response marked as PDF with an
		    // empty body.
		    if( itensJson.getInt("tipo") == 1 ) {
		    
			    //Montando o template do PDF
			    Document documento = new Document( PageSize.A4 );                
			    
			    // The writer is tied to the response stream, so from here on content reaches the
			    // client as it is produced, and a later failure can leave a truncated file.
			    PdfWriter.getInstance( documento, response.getOutputStream()  );    
			    
			    documento.open();
			    
			    //Inserindo um parágrafo de texto
			    Paragraph paragrafo = new Paragraph();
			    
			    paragrafo.getFont().setSize( 19 ); //Aplicando tamanho da fonte
			    
			    // For store 5 this prints "Lj 5 - " followed by the store name, or by nothing when
			    // no row matches.
			    paragrafo.add( "" + "Lj " + nLoja + " - " + buscaNomeLoja( sessionObject, nLoja ) );
			    
			    paragrafo.add( Chunk.TABBING );
			    
			    documento.add( paragrafo );
			    
			    // Clearing lets the same Paragraph carry the subtitle; text already added to the
			    // document stays on the page.
			    paragrafo.clear();
			    
			    paragrafo.getFont().setSize( 15 ); //Aplicando tamanho da fonte
			    
			    paragrafo.add( "Itens sem registro de vendas entre " + data1 + " e " + data2 );
			    
			    paragrafo.add( Chunk.TABBING );
			    
			    documento.add( paragrafo );
			    
			    //Inserindo tabela de dados						
				PdfPTable table = new PdfPTable( 3 );			
		
				table.setSpacingBefore( 10 ); //Define o espaço antes da tabela
				
				table.setWidthPercentage( 100 ); //Porcentagem de tamanho da página para tabela
				
				//Cabeçalho da tabela
				Font font = new Font();
				font.setSize( 8 );
				
				// One right-aligned cell is reused for every price: its phrase is replaced before
				// each addCell, so each row shows its own price.
				PdfPCell cell = new PdfPCell();
				cell.setHorizontalAlignment( Element.ALIGN_RIGHT ); 
				
				// These two columns are added as bare phrases, so they keep the table's default
				// alignment; only the third column is right-aligned.
				table.addCell( new Phrase( "Código de Barras", font) );
				table.addCell( new Phrase( "Descrição", font ) );
				cell.setPhrase( new Phrase( "Preço", font ) ); table.addCell( cell );			
				
				//Dados da tabela
		        for( int i = 0; i < itensJson.getJSONArray("itens").length(); i++ ) {
		        	
		            // The "itens" array is read again on each pass; an item without "codigoBarra"
		            // or "descricao" throws, and the document stops at that point.
		            JSONObject itemJSON = itensJson.getJSONArray("itens").getJSONObject(i);								            
		            
		            table.addCell( new Phrase( itemJSON.getString("codigoBarra"), font) );
		            table.addCell( new Phrase( itemJSON.getString("descricao"), font ) );
		            // get requires "preco" to be present. A missing key throws
		            // JSONException, which ends the document early.
		            cell.setPhrase( new Phrase( itemJSON.get("preco").toString(), font ) ); table.addCell( cell );	            
		        }
			    
			    documento.add( table );
			        
			    // The table has already been written to the document, so deleting its rows does
			    // not change the output.
			    table.deleteBodyRows(); //Limpando tabela
			    
			    // Closing finalizes the PDF; if it is skipped because of an earlier exception, the
			    // client gets an incomplete file.
			    documento.close();
			    
		    } else if( itensJson.getInt("tipo") == 2 ) {
		    
			    //Montando o template do PDF
			    Document documento = new Document( PageSize.A4 );                
			    
			    PdfWriter.getInstance( documento, response.getOutputStream()  );    
			    
			    documento.open();
			    
			    //Inserindo um parágrafo de texto
			    Paragraph paragrafo = new Paragraph();
			    
			    paragrafo.getFont().setSize( 19 ); //Aplicando tamanho da fonte
			    
			    paragrafo.add( "" + "Lj " + nLoja + " - " + buscaNomeLoja( sessionObject, nLoja ) );
			    
			    paragrafo.add( Chunk.TABBING );
			    
			    documento.add( paragrafo );
			    
			    paragrafo.clear();
			    
			    paragrafo.getFont().setSize( 15 ); //Aplicando tamanho da fonte
			    
			    // For example, qtd1 = 10 and qtd2 = 50 give "Itens com quantidade vendida entre 10
			    // e 50".
			    paragrafo.add( "Itens com quantidade vendida entre " + qtd1 + " e " + qtd2);
			    
			    paragrafo.add( Chunk.TABBING );
			    
			    documento.add( paragrafo );
			    			    
			    paragrafo.clear();
			    paragrafo.add( "Período : " + data1 + " a " + data2  );
			    paragrafo.add( Chunk.TABBING );
			    
			    documento.add( paragrafo );
			    
			    
			    //Inserindo tabela de dados						
				PdfPTable table = new PdfPTable( 4 );			
		
				table.setSpacingBefore( 10 ); //Define o espaço antes da tabela
				
				table.setWidthPercentage( 100 ); //Porcentagem de tamanho da página para tabela
				
				//Cabeçalho da tabela
				Font font = new Font();
				font.setSize( 8 );
				
				// The same reused right-aligned cell now serves two numeric columns, so its phrase
				// must be set before each of the two addCell calls in a row.
				PdfPCell cell = new PdfPCell();
				cell.setHorizontalAlignment( Element.ALIGN_RIGHT ); 
				
				table.addCell( new Phrase( "Código de Barras", font) );
				table.addCell( new Phrase( "Descrição", font ) );
				cell.setPhrase( new Phrase( "Quantidade", font ) ); table.addCell( cell );
				cell.setPhrase( new Phrase( "Valor Total", font ) ); table.addCell( cell );
				
				
				//Dados da tabela
		        for( int i = 0; i < itensJson.getJSONArray("itens").length(); i++ ) {
		        	
		            JSONObject itemJSON = itensJson.getJSONArray("itens").getJSONObject(i);								            
		            
		            table.addCell( new Phrase( itemJSON.getString("codigoBarra"), font) );
		            table.addCell( new Phrase( itemJSON.getString("descricao"), font ) );
		            // Both "qtd" and "valorTotal" are printed as received, with no number
		            // formatting.
		            cell.setPhrase( new Phrase( itemJSON.get("qtd").toString(), font ) ); table.addCell( cell );
		            cell.setPhrase( new Phrase( itemJSON.get("valorTotal").toString(), font ) ); table.addCell( cell );
		        }
			    
			    documento.add( table );
			        
			    table.deleteBodyRows(); //Limpando tabela
			    
			    documento.close();
			    
		    }
	    
		} catch( Exception e) {
			// Only the stack trace is recorded; no error status or message is sent to the client.
			e.printStackTrace();
		}
	}
	
	// Looks up the store name for nLoja in the "central" database of the session's company. It
	// returns an empty string when there is no matching row.
	private String buscaNomeLoja( SessionObject sessionObject, int nLoja ) throws SQLException, ConnectionException {
		
		String sqlMysql = "select nome_contribuinte from sefcontribuinte where nLoja = ?;";		
							
		// Opens a new connection on every call. If the query throws, the connection is still
		// closed in the finally block.
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection( Configuration.getClientDBConf( sessionObject.getEmpresa(), "central") );			
		
		try {
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement( sqlMysql );
		
		stmtMysql.setInt( 1, nLoja );
		
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		String nomeLoja = "";
		
		// When several rows match, the last one read wins; when none match, nomeLoja keeps its
		// initial empty value.
		while( rsMysql.next() )
			nomeLoja = rsMysql.getString("nome_contribuinte");
		
		// These closes are skipped if the query throws, and only the connection close in the
		// finally block still runs.
		rsMysql.close();
		stmtMysql.close();				
		
		return nomeLoja;
		} finally {
			conMysql.close();
		}
	}	
}
