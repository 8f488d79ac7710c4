/*
 * Renders a sales-evolution report into an iText Document that the caller supplies and manages.
 * geraPdf first writes a header block with the company, store, period and, when one is set, the
 * item. It then chooses one of two data tables: an eight-column table with quantity columns when
 * the report has an item, or a six-column table otherwise. Both tables follow the same
 * header-then-rows pattern, with one row per daily record and a single reused cell whose settings
 * carry over between addCell calls. Failures are turned into RNException through ExceptionUtils,
 * which also receives the session and a system database connection opened at the start.
 */
package br.com.cytarex.relatorios.evolucaovendas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;

/*******************************************************************************************************************
 * Regra de negócio do PDF do relatório de evolução nas vendas<br>
 * Ela faz parte do pacote br.com.cytarex.relatorios.evolucaovendas<br>
 *******************************************************************************************************************/
public class PdfRelatorioEvolucaoVendasRN
{
	/**
	 * Supplies the company name printed in the header, and is passed to every ExceptionUtils call
	 * when an error is converted.
	 */
	private SessionObject sessionObject;
	
	public PdfRelatorioEvolucaoVendasRN(SessionObject sessionObject)
	{
		this.sessionObject = sessionObject;
	}

	/**
	 * Adds content only. The caller owns the Document, must open it beforehand and close it
	 * afterwards.
	 */
	public void geraPdf(RelatorioEvolucaoNasVendas relatorio,Document document) throws RNException
	{
		Connection conServerDBLogs = null;
		
		try
		{
			// Opened before any drawing. The catch blocks pass it to ExceptionUtils, and nothing
			// else in this class uses it.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

			/* cria cabeçalho */
			criaCabecalho(relatorio,document);
			
			// The item decides the layout: a non-null item adds the QTD and QTD ACUMULADA columns.
			// The header also prints an ITEM line under the same test.
			if (relatorio.getItem() != null)
				criaTabelaEvolucaoDeItem(relatorio, document);
			else
				criaTabelaEvolucaoDeGeral(relatorio, document);
		}
		catch (DocumentException documentException)
		{
			// DocumentException and ConnectionException get their own handling ahead of the
			// general Exception branch. These more specific catch clauses must stay above the
			// Exception one, or the code does not compile.
			throw ExceptionUtils.trataException(documentException,conServerDBLogs,sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException,conServerDBLogs,sessionObject);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			throw ExceptionUtils.trataException(exception,conServerDBLogs,sessionObject);
		}
		finally
		{
			// Closing has its own try, so any exception raised while closing only prints a
			// message. It never replaces the RNException already thrown from a catch block.
			try
			{
				conServerDBLogs.close();
			}
			catch (Exception ignore)
			{
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass()).toString());
			}
		}
	}

	/**
	 * Builds the header as a three-column, equal-width table across the page width, where every
	 * cell has colspan 3 and so fills a whole row. One PdfPCell is reused and keeps its last
	 * colspan, rowspan, alignment, colour and phrase, so each block sets what it needs before
	 * addCell. Requires the session's empresa, the report's loja and both period dates to be
	 * non-null.
	 */
	private void criaCabecalho(RelatorioEvolucaoNasVendas relatorio,Document document) throws DocumentException
	{
		PdfPTable table = new PdfPTable(3); // nova tabela
		
		table.setWidths(new int[]{1,1,1});
		table.setWidthPercentage(100);

		/* criando uma celula */ 
		PdfPCell cell = new PdfPCell();
		
		/* formatar data */
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		
		/* cores */
		BaseColor corRoxa = new BaseColor(60,62,148); 
		BaseColor corBranca = new BaseColor(255,255,255); 
		BaseColor corCinza = new BaseColor(235,235,235); 
		
		/* fonte padrão */
		Font FontBranca = new Font(); 
		FontBranca.setSize(10.0f);
		FontBranca.setColor(corBranca);

		cell.setColspan(3);
		cell.setRowspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("RELATÓRIO DE EVOLUÇÃO NAS VENDAS",FontBranca));

		table.addCell(cell);

		/* fonte */
		Font font8 = new Font(); 
		font8.setSize(8.0f);

		cell.setColspan(3);
		cell.setRowspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corCinza);
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(),font8));
		
		table.addCell(cell);

		// From here on the background is white, and it stays white for the store, period and item
		// lines, which set no colour of their own.
		cell.setBackgroundColor(corBranca);
		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(new StringBuilder("LOJA ").append(relatorio.getLoja().getnLoja()).append(" - ").append(relatorio.getLoja().getFantasia()).toString(),font8));
		
		table.addCell(cell);

		cell.setColspan(3);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		// Both period dates are shown as day/month/four-digit year and joined with " E ".
		cell.setPhrase(new Phrase(new StringBuilder("PERÍODO: ").append(formatter.format(relatorio.getDataInicial())).append(" E ").append(formatter.format(relatorio.getDataFinal())).toString(),font8));
		
		table.addCell(cell);
		
		if (relatorio.getItem() != null)
		{
			cell.setColspan(3);
			cell.setRowspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(new Phrase(new StringBuilder("ITEM : ").append(relatorio.getItem().getCodigoBarra()).append(" - ").append(relatorio.getItem().getDescricao()).toString(),font8));
			
			table.addCell(cell);
			
		}
		/* insere a tabela no doc */
		document.add(table);
		// A horizontal rule between empty paragraphs separates the header from the data table that
		// follows.
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator())); // desenha uma linha
		document.add(new Paragraph());
	}
	
	/**
	 * Six-column table for reports without an item. The six header cells and the six cells added
	 * per record must keep the same count and order, because PdfPTable starts a new row after
	 * every sixth cell. Adding or dropping a cell in only one of the two places shifts every later
	 * value into the wrong column.
	 */
	private void criaTabelaEvolucaoDeGeral(RelatorioEvolucaoNasVendas relatorio,Document document) throws Exception
	{
		PdfPTable table = new PdfPTable(6); // nova tabela
		table.setSpacingBefore(10f);
		table.setWidthPercentage(100);
		
		/* cores */
		BaseColor corRoxa = new BaseColor(60,62,148); 
		BaseColor corBranca = new BaseColor(255,255,255); 
		BaseColor corCinza = new BaseColor(235,235,235); 
		
		/* criando uma celula */ 
		PdfPCell celula = new PdfPCell();	
		celula.setBorderColor(corCinza); // cor da borda
		
		// DADOS
		Font fontPreta = new Font(); 
		fontPreta.setSize(8.0f);	
		
		// CABEÇALHOS
		Font fontBranca = new Font(); 
		fontBranca.setSize(8.0f);
		fontBranca.setColor(corBranca);	
		
		// The purple background covers all six header cells. Alignment is set again for each cell
		// because the reused cell keeps its previous value.
		celula.setBackgroundColor(corRoxa);
		
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("DATA",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TOTAL VENDIDO",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("(%) VAR. TOTAL VENDIDO",fontBranca));
		table.addCell(celula);

		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TOTAL VENDIDO ACUMULADO",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TICKETS",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TICKET MÉDIO",fontBranca));
		table.addCell(celula);
		
        /* Cria o formato de data */
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		celula.setBackgroundColor(corBranca); // depois usarei ela branca
		
		/* adiciona os dados na tabela */
		for(Data data:relatorio.getDatas())
		{
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase(sdf.format(data.getData()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(GeneralUtils.formataMoeda(data.getTotalVendasCupom()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(new StringBuilder(String.valueOf(GeneralUtils.formataNumero(data.getVariacaoVendasCupom(),2,'.'))).append("%").toString(),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(GeneralUtils.formataMoeda(data.getTotalVendasAcumuladasCupom()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(String.valueOf(data.getTotalClientesCupom()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(GeneralUtils.formataMoeda(data.getTicketMedioCupom()),fontPreta));
			table.addCell(celula);
		}
		
		/* insere a tabela no doc */
		document.add(table);
	}
	
	/**
	 * Eight-column variant used when an item is set: the same columns as the general table, with
	 * QTD and QTD ACUMULADA inserted after DATA. The eight header cells and the eight cells per
	 * record must keep the same count and order, since a row closes after every eighth cell.
	 */
	private void criaTabelaEvolucaoDeItem(RelatorioEvolucaoNasVendas relatorio,Document document) throws Exception
	{
		PdfPTable table = new PdfPTable(8); // nova tabela
		table.setSpacingBefore(10f);
		table.setWidthPercentage(100);
		
		/* cores */
		BaseColor corRoxa = new BaseColor(60,62,148); 
		BaseColor corBranca = new BaseColor(255,255,255); 
		BaseColor corCinza = new BaseColor(235,235,235); 
		
		/* criando uma celula */ 
		PdfPCell celula = new PdfPCell();	
		celula.setBorderColor(corCinza); // cor da borda
		
		// DADOS
		Font fontPreta = new Font(); 
		fontPreta.setSize(8.0f);	
		
		// CABEÇALHOS
		Font fontBranca = new Font(); 
		fontBranca.setSize(8.0f);
		fontBranca.setColor(corBranca);	
		
		celula.setBackgroundColor(corRoxa);
		
		celula.setHorizontalAlignment(Element.ALIGN_CENTER);
		celula.setPhrase(new Phrase("DATA",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("QTD",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("QTD ACUMULADA",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TOTAL VENDIDO",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("(%) VAR. TOTAL VENDIDO",fontBranca));
		table.addCell(celula);

		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TOTAL VENDIDO ACUMULADO",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TICKETS",fontBranca));
		table.addCell(celula);
		
		celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
		celula.setPhrase(new Phrase("TICKET MÉDIO",fontBranca));
		table.addCell(celula);
		
        /* Cria o formato de data */
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		celula.setBackgroundColor(corBranca); // depois usarei ela branca
		
		/* adiciona os dados na tabela */
		for(Data data:relatorio.getDatas())
		{
			celula.setHorizontalAlignment(Element.ALIGN_CENTER);
			celula.setPhrase(new Phrase(sdf.format(data.getData()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			// Daily and accumulated quantities use formataNumero with the same arguments as the
			// variation column, but without the percent sign.
			celula.setPhrase(new Phrase(GeneralUtils.formataNumero(data.getQtdVendida(),2,'.'),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(GeneralUtils.formataNumero(data.getQtdVendidaAcumulada(),2,'.'),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(GeneralUtils.formataMoeda(data.getTotalVendasCupom()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(new StringBuilder(String.valueOf(GeneralUtils.formataNumero(data.getVariacaoVendasCupom(),2,'.'))).append("%").toString(),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(GeneralUtils.formataMoeda(data.getTotalVendasAcumuladasCupom()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(String.valueOf(data.getTotalClientesCupom()),fontPreta));
			table.addCell(celula);
			
			celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
			celula.setPhrase(new Phrase(GeneralUtils.formataMoeda(data.getTicketMedioCupom()),fontPreta));
			table.addCell(celula);
		}
		
		/* insere a tabela no doc */
		document.add(table);
	}
}
