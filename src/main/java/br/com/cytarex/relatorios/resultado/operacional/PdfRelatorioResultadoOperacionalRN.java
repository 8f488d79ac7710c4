/*
 * Renders a RelatorioResultadoOperacional into an iText Document. It first writes a header table
 * with the title, company, period and store, then a separator line. After that comes a five-column
 * table with one row per Resultado, each followed by indented red rows for its Despesa entries.
 * geraPdf drives both steps. It holds a system database connection so that ExceptionUtils can
 * record DocumentException and ConnectionException failures before they are rethrown as
 * RNException. Every percentage in the result table is relative to the first Resultado's total.
 */
package br.com.cytarex.relatorios.resultado.operacional;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Empresa;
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

public class PdfRelatorioResultadoOperacionalRN {

	private SessionObject sessionObject;
	
	public PdfRelatorioResultadoOperacionalRN(SessionObject sessionObject){
		this.sessionObject = sessionObject;
	}
	
	/**
	 * This method only adds elements, so the Document must already be open. The connection is
	 * closed in finally whether or not rendering succeeded. If it was never obtained, the close
	 * attempt fails and only a message goes to stderr.
	 */
	public void geraPdf(RelatorioResultadoOperacional relatorio, Document document) throws RNException {		
		Connection conServerDBLogs = null;
		try {
			// The connection is taken before anything is added, so a connection failure leaves the
			// document untouched.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			criaCabecalho(this.sessionObject.getEmpresa(), relatorio, document);		
			// The empty paragraphs around the LineSeparator add vertical space between the header
			// table and the result table.
			document.add(new Paragraph());
			document.add(new Chunk(new LineSeparator()));
			document.add(new Paragraph());			
			criaExibicaoResultado(relatorio, document);
		} catch (DocumentException documentException) {
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, this.sessionObject);
		}catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		}finally{
			try{
				conServerDBLogs.close();
			}catch(Exception exception){
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}				
		}
	}

	private void criaExibicaoResultado(RelatorioResultadoOperacional relatorio, Document document) throws DocumentException {
		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor vermelhoEscuro = new BaseColor(227, 46, 51);
		
		Font fontVermelha6 = new Font();
		fontVermelha6.setSize(6);
		fontVermelha6.setColor(vermelhoEscuro);
		
		Font fontVermelha8 = new Font();
		fontVermelha8.setSize(8);
		fontVermelha8.setColor(vermelhoEscuro);
		
		Font fontPreta8 = new Font();
		fontPreta8.setSize(8);
		
		Font fontBranca8 = new Font();
		fontBranca8.setSize(8);
		fontBranca8.setColor(branco);
		
		// Widths 2:1:1:1:1 give the first column a third of the width and each other column a
		// sixth. Every row fills exactly five columns: the header as 3 + 1 + 1, data rows as 1 + 2
		// + 1 + 1.
		PdfPTable table = new PdfPTable(5);		
		table.setWidthPercentage(100.0f);		
		table.setWidths(new int[]{2, 1, 1, 1, 1});		
		// One cell object is reused for every addCell, so colspan, padding, color and alignment
		// are set again before each add. Anything not reset, such as the zero border, carries over
		// to every later cell.
		PdfPCell cell = new PdfPCell();
		cell.setBorderWidth(0.0f);
		
		//CABEÇALHO		
		cell.setColspan(3);
		cell.setBackgroundColor(roxo);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase(" ", fontBranca8));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setBackgroundColor(roxo);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setPhrase(new Phrase("(TOTAL)", fontBranca8));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setBackgroundColor(roxo);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setPhrase(new Phrase("(%S/V)", fontBranca8));
		table.addCell(cell);		
		//CABEÇALHO
		
		int qtdResultados = relatorio.getResultados().size();
		Resultado resultado;
		int qtdDespesas;
		Despesa despesa;
		Double perc;
		// This is the percentage base, taken from the first Resultado. It is never read when
		// resultados is empty.
		Double totalDaReceita = null;
		for(int i=0; i<qtdResultados; i++){
			resultado = relatorio.getResultados().get(i);
			
			if(i == 0){
				totalDaReceita = resultado.getTotalResultado();
			}
			
			cell.setColspan(1);
			cell.setPaddingLeft(0f);
			cell.setBackgroundColor(branco);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(new Phrase(resultado.getDescricao(), fontPreta8));			
			table.addCell(cell);
			
			cell.setColspan(2);
			cell.setPaddingLeft(0f);
			cell.setBackgroundColor(branco);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPhrase(new Phrase("............................................................", fontPreta8));			
			table.addCell(cell);
			
			cell.setColspan(1);
			cell.setPaddingLeft(0f);
			cell.setBackgroundColor(branco);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(resultado.getTotalResultado()), fontPreta8));			
			table.addCell(cell);					
			
			// The first row is always 100%. Later rows show their share of the base, e.g. 500.00
			// against a base of 2000.00 gives 25.00%. A base of zero or below shows 0.00% instead
			// of dividing.
			perc = i == 0 ? 100.00 : totalDaReceita > 0.00 ? (resultado.getTotalResultado() * 100) / totalDaReceita : 0.00;
			
			cell.setColspan(1);
			cell.setPaddingLeft(0f);
			cell.setBackgroundColor(branco);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase(new StringBuilder(String.valueOf(GeneralUtils.formataNumero(perc, 2, '.'))).append("%").toString(), fontPreta8));			
			table.addCell(cell);
			
			qtdDespesas = resultado.getDespesas().size();
			for(int j=0; j<qtdDespesas; j++){
				despesa = resultado.getDespesas().get(j);
				
				cell.setColspan(1);
				// A left padding of 2 indents each Despesa under its Resultado. The following
				// cells set it back to 0.
				cell.setPaddingLeft(2f);
				cell.setBackgroundColor(branco);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setPhrase(new Phrase(despesa.getDescricao(), fontVermelha6));
				table.addCell(cell);
				
				cell.setColspan(2);
				cell.setPaddingLeft(0f);
				cell.setBackgroundColor(branco);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setPhrase(new Phrase("............................................................", fontVermelha8));
				table.addCell(cell);
				
				cell.setColspan(1);
				cell.setPaddingLeft(0f);
				cell.setBackgroundColor(branco);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(despesa.getTotal()), fontVermelha6));
				table.addCell(cell);
				
				cell.setColspan(1);
				cell.setPaddingLeft(0f);
				cell.setBackgroundColor(branco);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				// This uses the same base as the Resultado rows: 300.00 against 2000.00 gives
				// 15.00%. With a base of zero or below it shows 100.00%, where Resultado rows
				// after the first would show 0.00%.
				cell.setPhrase(new Phrase(new StringBuilder(String.valueOf(
						GeneralUtils.formataNumero(totalDaReceita > 0.00 ? (despesa.getTotal() * 100) / totalDaReceita : 100.00, 2, '.')
						)).append("%").toString(), fontVermelha6));
				table.addCell(cell);
			}			
		}
		
		document.add(table);		
	}

	/**
	 * Builds a two-column header. A title cell spans both columns and two rows, then a gray row
	 * holds getRazaoSocial in upper case. A last row holds the period and the store line.
	 */
	private void criaCabecalho(Empresa empresa, RelatorioResultadoOperacional relatorio, Document document) throws DocumentException {
		PdfPTable table = new PdfPTable(2);		
		table.setWidths(new int[]{1,1});
		table.setWidthPercentage(100);
		PdfPCell cell = new PdfPCell();
		
		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);		
		BaseColor corCinza = new BaseColor(235, 235, 235);
		
		Font fontBranca = new Font();		
		fontBranca.setSize(10);
		fontBranca.setColor(corBranca);		
		
		//CABEÇALHO				
		cell.setColspan(2);
		cell.setRowspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(corRoxa);
		cell.setPhrase(new Phrase("RESULTADO OPERACIONAL", fontBranca));
		table.addCell(cell);	
		
		Font font8 = new Font();		
		font8.setSize(8);
		
		cell.setColspan(2);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(corCinza);
		cell.setPhrase(new Phrase(empresa.getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);		
		
		// Because the cell is reused, the white background stays for both remaining cells.
		cell.setBackgroundColor(corBranca);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);		
		// Only month and year are printed, as a two-digit month, a slash and a four-digit year.
		cell.setPhrase(new Phrase(new StringBuilder("PERÍODO: ").append(new SimpleDateFormat("MM/yyyy").format(relatorio.getPeriodo())).toString(), font8));
		table.addCell(cell);
		
		cell.setColspan(1);
		cell.setRowspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);		
		cell.setPhrase(new Phrase(new StringBuilder("LOJA ").
				append(relatorio.getLoja().getnLoja()).
				append(" - ").
				append(relatorio.getLoja().getFantasia().toUpperCase()).toString()
				, font8));
		table.addCell(cell);
		//CABEÇALHO		
		document.add(table);
	}
}
