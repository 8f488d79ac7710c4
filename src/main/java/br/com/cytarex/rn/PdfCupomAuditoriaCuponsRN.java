/*
 * Builds a PDF audit view of one sales coupon inside a Document that the caller supplies. geraPdf
 * opens a connection to the system log database and one to the company's "central" database,
 * checks the required identifiers, works out which base to query from the date and store, and
 * loads the coupon. It then writes a store header, a horizontal rule and a nine-column item table
 * into the Document. iText, DAO, connection and business-rule exceptions are each passed to the
 * matching ExceptionUtils handler along with the log connection and the session. Both connections
 * are closed in finally, and the Document itself is never opened or closed here.
 */
package br.com.cytarex.rn;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cupom;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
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
import java.util.Date;
import java.util.Locale;

public class PdfCupomAuditoriaCuponsRN {

	private SessionObject sessionObject;

	/**
	 * The session supplies the company used to pick the client database, and it is handed to every
	 * exception handler.
	 */
	public PdfCupomAuditoriaCuponsRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * The identifiers locate the coupon, and nLoja with data also select the base to search.
	 * Nothing is written to the document unless validation and the lookup both succeed.
	 */
	public void geraPdf(Integer necf, Integer ccf, Integer coo, Date data, Integer nLoja, Document document)
			throws RNException {
		Connection conServerDBLogs = null;
		Connection conDB = null;

		try {
			// The log connection is opened first so that the catch blocks receive it when the
			// client connection or any later step fails. If this call itself throws, the handlers
			// receive null.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDB = ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Validation runs after the connections are open, so its RNException reaches
			// trataRNException together with the log connection.
			validaDados(necf, ccf, coo, data, nLoja);

			CupomDAO cupomDAO = new CupomDAOJDBC(conDB);

			// The base name depends on both the date and the store and is passed straight to the
			// DAO lookup.
			String base = GeneralUtils.buscaBaseParaConsultaDeVendasPorData(data, nLoja);

			// If no coupon matches, an RNException is thrown before anything is written to the
			// document.
			Cupom cupom = cupomDAO.buscaPorNecfCcfCooData(necf, ccf, coo, data, base);
			// The exception is thrown inside the try, so the RNException catch below handles it
			// like any other business-rule failure.
			if (cupom == null) {
				throw new RNException("Ocorreu uma falha no carregamento do pdf para o cupom!", TIPO_LOG.ATIVIDADE,
						"Impressão de pdf do cupom mal sucedida, o cupom não foi encontrado!", LOG.USUARIO);
			}

			// The header is built from the requested arguments, while the table below prints the
			// values stored on the loaded coupon.
			colocaCabecalho(necf, ccf, coo, data, nLoja, document);
			// A LineSeparator wrapped in a Chunk draws a full-width rule between the header and
			// the table.
			document.add(new Chunk(new LineSeparator()));
			colocaTabelaItens(cupom, new Locale("pt", "br"), document);
		} catch (com.itextpdf.text.DocumentException documentException) {
			// Each checked failure type goes to its own ExceptionUtils handler, which returns the
			// RNException that is rethrown to the caller.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} catch (RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		} finally {
			// Each close has its own try so that a failure on the first does not skip the second.
			// A connection that was never opened is still null here, and the resulting
			// NullPointerException only prints the message.
			try {
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * The relative widths add up to 12, so the description column gets 3/12 (25%), the barcode
	 * 2/12 (about 16.7%) and each other column 1/12 (about 8.3%) of the full page width. The rows
	 * are a purple summary row, a grey column-title row and one white row per item.
	 */
	private void colocaTabelaItens(Cupom cupom, Locale locale, Document document)
			throws com.itextpdf.text.DocumentException {

		PdfPTable table = new PdfPTable(9);
		table.setWidths(new int[] { 1, 2, 3, 1, 1, 1, 1, 1, 1 });
		table.setWidthPercentage(100);

		BaseColor corRoxa = new BaseColor(60, 62, 148);
		BaseColor corBranca = new BaseColor(255, 255, 255);
		BaseColor corCinza = new BaseColor(235, 235, 235);

		Font font8Branca = new Font();
		font8Branca.setSize(8);
		font8Branca.setColor(corBranca);
		font8Branca.setStyle(Font.FontStyle.BOLD.ordinal());

		Font font8Preta = new Font();
		font8Preta.setSize(8);

		// One cell object is reused for every entry, so background, colspan and alignment carry
		// over to later cells until they are set again.
		PdfPCell cell = new PdfPCell();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		cell.setBackgroundColor(corRoxa);

		// In the summary row the colspans are 1+1+1+3+3 = 9, which fills exactly one row of the
		// nine-column table.
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase("NECF - " + cupom.getNecf(), font8Branca));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase("CCF - " + cupom.getCcf(), font8Branca));
		table.addCell(cell);

		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase("COO - " + cupom.getCoo(), font8Branca));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase("DATA - " + sdf.format(cupom.getData()), font8Branca));
		table.addCell(cell);

		cell.setColspan(3);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase("HORA - " + cupom.getHora(), font8Branca));
		table.addCell(cell);

		// The grey background persists for all nine column titles.
		cell.setBackgroundColor(corCinza);

		// Colspan must drop back to 1 here, after the two 3-wide summary cells. The later title
		// cells rely on this value without setting it again.
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("N° ITEM", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("COD BARRAS", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("DESCRICAO", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase("UND", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setPhrase(new Phrase("QTD", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setPhrase(new Phrase("VAL UNIT", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setPhrase(new Phrase("VAL TOT", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase("CANCEL", font8Preta));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("ALQ", font8Preta));
		table.addCell(cell);

		// Item rows switch to a white background. Colspan and alignment are still reset for every
		// cell.
		cell.setBackgroundColor(corBranca);

		Font font6Preta = new Font();
		font6Preta.setSize(6);

		// Each item adds exactly nine cells, so every item fills one complete row. An empty item
		// list leaves only the two heading rows.
		for (ZCupomItem item : cupom.getItens()) {
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			// The item number must be non-null, because toString is called on it directly.
			cell.setPhrase(new Phrase(item.getNitem().toString(), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(new Phrase(item.getCodigoBarra(), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(new Phrase(item.getDescricao(), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPhrase(new Phrase(item.getUnidade(), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			// Quantity and both money values are right-aligned, matching their column titles.
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtd(), 2, '.'), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getValorUnitario()), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getValorTotal()), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPhrase(new Phrase(item.getIndCancel(), font6Preta));
			table.addCell(cell);

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPhrase(new Phrase(item.getAlq(), font6Preta));
			table.addCell(cell);
		}

		// The table is added to the document only once, after every row is built.
		document.add(table);

	}

	/**
	 * Of its arguments, only the store number is printed. The second line shows the current date
	 * at generation time, in day/month/four-digit-year form at size 6, not the coupon's date.
	 */
	private void colocaCabecalho(Integer necf, Integer ccf, Integer coo, Date data, Integer nLoja, Document document)
			throws DocumentException {
		Paragraph paragrafoCabecalho = new Paragraph();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		// CABEÇALHO
		Font font10 = new Font();
		font10.setSize(10);
		paragrafoCabecalho.add(new Phrase("LOJA " + nLoja, font10));
		paragrafoCabecalho.add(Chunk.NEWLINE);

		Font font6 = new Font();
		font6.setSize(6);
		paragrafoCabecalho.add(new Phrase(sdf.format(new Date()), font6));
		paragrafoCabecalho.add(Chunk.NEWLINE);

		// Only the content already added to the paragraph at this point is written to the
		// document.
		document.add(paragrafoCabecalho);

		paragrafoCabecalho.add(Chunk.NEWLINE);
	}

	/**
	 * Only the four Integer arguments are checked, in the order necf, ccf, coo, nLoja. The first
	 * null one throws, and its detail message names that field.
	 */
	private void validaDados(Integer necf, Integer ccf, Integer coo, Date data, Integer nLoja) throws RNException {
		if (necf == null) {
			throw new RNException("Ocorreu uma falha no carregamento do pdf para o cupom!", TIPO_LOG.ATIVIDADE,
					"Impressão de pdf do cupom mal sucedida, o necf é nulo!", LOG.USUARIO);
		}

		if (ccf == null) {
			throw new RNException("Ocorreu uma falha no carregamento do pdf para o cupom!", TIPO_LOG.ATIVIDADE,
					"Impressão de pdf do cupom mal sucedida, o ccf é nulo!", LOG.USUARIO);
		}

		if (coo == null) {
			throw new RNException("Ocorreu uma falha no carregamento do pdf para o cupom!", TIPO_LOG.ATIVIDADE,
					"Impressão de pdf do cupom mal sucedida, o coo é nulo!", LOG.USUARIO);
		}

		if (nLoja == null) {
			throw new RNException("Ocorreu uma falha no carregamento do pdf para o cupom!", TIPO_LOG.ATIVIDADE,
					"Impressão de pdf do cupom mal sucedida, o nLoja é nulo!", LOG.USUARIO);
		}
	}
}
