/*
 * Builds the body of a notes report into an iText PDF `Document` that the caller supplies, in one
 * of three layouts chosen by overload: overall totals grouped by movement, one detailed note, or a
 * list of detailed notes. Each public `geraPdf` opens a system database connection, writes a
 * one-column header table and then the matching body table, and closes the connection in
 * `finally`. The connection is used only as an argument to the `ExceptionUtils` handlers when an
 * iText or connection error is turned into an `RNException`. The session object supplies the
 * company name shown in every header. Every table is built by reusing a single template cell whose
 * properties are reset before each `addCell`.
 */
package br.com.cytarex.relatorios.notas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CompraProdutos;
import br.com.cytarex.modelo.Compras;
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
import java.util.List;

public class PdfRelatorioNotasRN {

	/**
	 * Session data shared by every call on this instance: its company gives the uppercase name row
	 * of each header, and it is passed to the exception handlers.
	 */
	private SessionObject sessionObject;

	public PdfRelatorioNotasRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Totals layout: writes the filter header and then the table of counts and totals per
	 * movement. The caller owns the `Document` and is expected to have opened it, as iText
	 * requires before content is added. This method only appends elements and never closes it.
	 */
	public void geraPdf(PdfRelatorioNotasTotais pdfRelatorioNotasTotais, Document document) throws RNException {
		// Declared before the `try` so that both catch blocks and the `finally` can reach it.
		// Nothing in this class runs queries on it; it only travels to the error handlers.
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			// The order matters because `document.add` appends in call order, so the header has to
			// be written before the table to appear above it.
			criaCabecalho(sessionObject.getEmpresa(), pdfRelatorioNotasTotais, document);
			criaTabelaMovimentacoes(pdfRelatorioNotasTotais, document);
		} catch (DocumentException documentException) {
			// The handler receives the connection and the session and returns the exception that
			// is thrown here. Only `DocumentException` and `ConnectionException` are converted;
			// any other exception from the builders propagates unchanged.
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			// A failure while closing is only printed to stderr, so it never replaces the
			// `RNException` already being thrown. If `getDBConnection` itself failed, the variable
			// is still null, and the resulting exception from `close` is absorbed by this same
			// catch.
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Single-note layout. The header shows the note number, store and supplier, and the body lists
	 * that note's products and CFOP lines. Connection handling and error conversion are identical
	 * to the totals overload.
	 */
	public void geraPdf(PdfRelatorioNotasFornecedorNota pdfRelatorioNotasFornecedorNota, Document document)
			throws RNException {
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			criaCabecalho(sessionObject.getEmpresa(), pdfRelatorioNotasFornecedorNota, document);
			// Passes only the `Compras` object taken from the report, because the body table needs
			// nothing else from it.
			criaTabelaNota(pdfRelatorioNotasFornecedorNota.getNota(), document);
		} catch (DocumentException documentException) {
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * List layout. It uses the same header fields as the totals report, except that it shows one
	 * store, and then a detailed block for each note in `getCompras()`. An empty list still
	 * produces a table holding a single notice row.
	 */
	public void geraPdf(PdfRelatorioNotasFornecedorNotas pdfNotasFornecedor, Document document) throws RNException {
		Connection conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			criaCabecalho(sessionObject.getEmpresa(), pdfNotasFornecedor, document);
			criaTabelaNotas(pdfNotasFornecedor.getCompras(), document);
		} catch (DocumentException documentException) {
			throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Método que cria o conteudo da tabela com os totais gerais do relatório de
	 * fornecedores
	 * 
	 * @throws DocumentException
	 */
	private void criaTabelaMovimentacoes(PdfRelatorioNotasTotais pdfRelatorioNotasTotais, Document document)
			throws DocumentException {

		// Five columns with relative widths 2:1:1:1:1, so the movement name takes 2/6 (about 33%)
		// of the page width and each numeric column takes 1/6 (about 17%).
		PdfPTable table = new PdfPTable(5);
		table.setWidths(new int[]{2, 1, 1, 1, 1});
		table.setWidthPercentage(100f);
		// A single template cell is reused for every cell in the table.
		// `PdfPTable.addCell(PdfPCell)` copies the cell it is given, so changing this object
		// afterwards does not alter cells already added. Because settings carry over from one add
		// to the next, each cell re-sets its colspan, alignment and background before it is added.
		PdfPCell cell = new PdfPCell();

		// RGB colours shared by every table: (60,62,148) is a dark violet for title and summary
		// rows, (255,255,255) is white for data rows, and (235,235,235) is light grey for column
		// headings.
		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor cinza = new BaseColor(235, 235, 235);

		// Both fonts are 6 pt. The white one is used only on violet backgrounds and the
		// default-coloured one on grey or white backgrounds.
		Font font10Bw = new Font();
		font10Bw.setSize(6);
		font10Bw.setColor(branco);

		Font font10 = new Font();
		font10.setSize(6);

		// Summary row: the note count spans the first two columns, and the three totals fill the
		// remaining three, for 2+1+1+1 = 5 cells, which completes the row.
		cell.setColspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("QTD NOTAS: " + pdfRelatorioNotasTotais.getQtdNotas(), font10Bw));
		table.addCell(cell);
		// The colspan must go back to 1 here; without the reset, the 2 set for the count cell
		// would carry into this cell and push the row out of line with the five columns.
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("VAL TOT PRODS: " + GeneralUtils.formataMoeda(pdfRelatorioNotasTotais.getTotalProdutos()), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("VAL TOT NOTAS: " + GeneralUtils.formataMoeda(pdfRelatorioNotasTotais.getTotalNotas()), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("DIF: " + GeneralUtils.formataMoeda(pdfRelatorioNotasTotais.getDiferencaTotalProdutosTotalNota()), font10Bw));
		table.addCell(cell);

		// Grey heading row whose five labels line up, one each, with the five columns used by the
		// data rows below.
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("MOVIMENTAÇÃO", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("QTD NOTAS", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("TOT PRODS", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("TOT NOTAS", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("DIF", font10));
		table.addCell(cell);

		// One white row per movement, in list order. The movement string is the key into four maps
		// on the report: counts, product totals, note totals and differences. Every listed
		// movement must be present in each map, because the count value is dereferenced with
		// `toString()`.
		for (String movimentacao : pdfRelatorioNotasTotais.getMovimentacoes()) {

			// Movimentação
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(movimentacao, font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(pdfRelatorioNotasTotais.getQtdsNotasMovimentacoes().get(movimentacao).toString(), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(
					new Phrase(GeneralUtils.formataMoeda(pdfRelatorioNotasTotais.getTotaisProdutosMovimentacoes().get(movimentacao)), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(pdfRelatorioNotasTotais.getTotaisNotasMovimentacoes().get(movimentacao)), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(
					GeneralUtils.formataMoeda(pdfRelatorioNotasTotais.getDiferencasTotaisProdutosTotalNotaMovimentacoes().get(movimentacao)), font10));
			table.addCell(cell);
		}

		// The table reaches the document only after all rows are built, so an exception in the
		// loop leaves none of this table in the PDF. Any header written earlier stays in the
		// document.
		document.add(table);

	}

	/**
	 * Método que cria o conteudo da tabela para nota detalhada
	 * 
	 * @throws DocumentException
	 */
	private void criaTabelaNota(Compras compra, Document document) throws DocumentException {

		// Eight columns with relative widths 1:2:1:1:1:1:1:1, summing to 9. The second column gets
		// 2/9 of the width and each of the others gets 1/9.
		PdfPTable table = new PdfPTable(8);
		table.setWidths(new int[]{1, 2, 1, 1, 1, 1, 1, 1});
		table.setWidthPercentage(100f);
		PdfPCell cell = new PdfPCell();

		// A new `SimpleDateFormat` is made on every call. The class is not thread-safe, so keeping
		// the instance local avoids sharing one formatter between concurrent report builds.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor cinza = new BaseColor(235, 235, 235);

		Font font10Bw = new Font();
		font10Bw.setSize(6);
		font10Bw.setColor(branco);

		Font font10 = new Font();
		font10.setSize(6);

		// Violet title row for the note: number, type, issue date, receipt date, movement, product
		// total, note total and difference. That is eight single-column cells filling all eight
		// columns.
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("NOTA: " + compra.getnNota(), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("TIPO: " + compra.getTipo(), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(roxo);
		// Both the issue date and the receipt date must be non-null, because `sdf.format` needs a
		// real date to render the "dd/MM/yyyy" text.
		cell.setPhrase(new Phrase("EM: " + sdf.format(compra.getDataEmissao()), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("REC: " + sdf.format(compra.getDataRecto()), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase(compra.getMovimentacao(), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("TOT PROD: " + GeneralUtils.formataMoeda(compra.getTotalProdutos()), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("TOT NOTA: " + GeneralUtils.formataMoeda(compra.getTotalNota()), font10Bw));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("DIF: " + GeneralUtils.formataMoeda(compra.getDiferencaTotalProdutosTotalNota()), font10Bw));
		table.addCell(cell);

		/*
		 * PRODUTOS
		 */

		cell.setColspan(1);
		// Product heading row: code (1) + description spanning 2 + packing, quantity, stock entry,
		// cost and total cost (5) = 8 columns, which matches the product rows below.
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("COD", font10));
		table.addCell(cell);
		cell.setColspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("DESC", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("EMB", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("QTD", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("ENT EST", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("CUST", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("CUST TOT", font10));
		table.addCell(cell);

		// One white row per product, using the same 1 + 2 + 5 span pattern as the heading. An
		// empty product list leaves the heading with no rows beneath it.
		for (CompraProdutos compraProduto : compra.getProdutos()) {

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(compraProduto.getCodigoBarra(), font10));
			table.addCell(cell);
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(compraProduto.getDescricao(), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(branco);
			// The packing cell joins the unit and the per-pack quantity with a slash. For example,
			// unit "UN" and quantity per pack 6 give "UN/6".
			cell.setPhrase(new Phrase(compraProduto.getUnid() + "/" + compraProduto.getQtdEmb(), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(compraProduto.getQtd(), 2, '.'), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataNumero(compraProduto.getQtdEntradaEstoque(), 2, '.'), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(compraProduto.getCusto()), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(compraProduto.getTotal()), font10));
			table.addCell(cell);

		}

		/*
		 * CFOPS
		 */

		cell.setColspan(1);
		// CFOP heading row reusing the same eight columns with a different split: code (1) +
		// accounting value (2) + calculation base (2) + three single value columns = 8.
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("CFOP", font10));
		table.addCell(cell);
		cell.setColspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("VALOR CONTÁBIL", font10));
		table.addCell(cell);
		cell.setColspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("BASE DE CÁLCULO", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("IMPOSTO CRÉD.", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("II OU NN", font10));
		table.addCell(cell);
		cell.setColspan(1);
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase("OUTRAS", font10));
		table.addCell(cell);

		// One row per CFOP entry of the note, using the same 1/2/2/1/1/1 spans as its heading. All
		// five values go through `formataMoeda`.
		for (Compras.CfopNota cfopNota : compra.getCfopsNota()) {

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(cfopNota.getCodigo(), font10));
			table.addCell(cell);
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getValorContabil()), font10));
			table.addCell(cell);
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getBaseCalculo()), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getImpostoCred()), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getIiOuNn()), font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(branco);
			cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getOutras()), font10));
			table.addCell(cell);

		}

		// The whole note (title, products and CFOPs) is added as one table, so its columns stay
		// aligned across the three sections.
		document.add(table);

	}

	/**
	 * Método que cria o conteudo da tabela para notas detalhadas
	 * 
	 * @throws DocumentException
	 */
	private void criaTabelaNotas(List<Compras> compras, Document document) throws DocumentException {

		// Same 8-column layout and colours as the single-note table. Here every note in the list
		// is written into one shared table.
		PdfPTable table = new PdfPTable(8);
		table.setWidths(new int[]{1, 2, 1, 1, 1, 1, 1, 1});
		table.setWidthPercentage(100f);
		PdfPCell cell = new PdfPCell();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor cinza = new BaseColor(235, 235, 235);

		Font font10Bw = new Font();
		font10Bw.setSize(6);
		font10Bw.setColor(branco);

		Font font10 = new Font();
		font10.setSize(6);

		// With no notes, one row spanning all 8 columns says that no note was found, so the body
		// is never an empty table.
		if (compras.size() < 1) {

			cell.setColspan(8);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("NENHUMA NOTA ENCONTRADA", font10Bw));
			table.addCell(cell);

		}

		// For each note, the block is the same as in `criaTabelaNota`: a violet title row, product
		// heading and rows, then CFOP heading and rows. Notes appear in list order.
		for (Compras compra : compras) {

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("NOTA: " + compra.getnNota(), font10Bw));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("TIPO: " + compra.getTipo(), font10Bw));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("EM: " + sdf.format(compra.getDataEmissao()), font10Bw));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("REC: " + sdf.format(compra.getDataRecto()), font10Bw));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase(compra.getMovimentacao(), font10Bw));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("TOT PROD: " + GeneralUtils.formataMoeda(compra.getTotalProdutos()), font10Bw));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("TOT NOTA: " + GeneralUtils.formataMoeda(compra.getTotalNota()), font10Bw));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase("DIF: " + GeneralUtils.formataMoeda(compra.getDiferencaTotalProdutosTotalNota()), font10Bw));
			table.addCell(cell);

			/*
			 * PRODUTOS
			 */

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("COD", font10));
			table.addCell(cell);
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("DESC", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("EMB", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("QTD", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("ENT EST", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("CUST", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("CUST TOT", font10));
			table.addCell(cell);

			for (CompraProdutos compraProduto : compra.getProdutos()) {

				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(compraProduto.getCodigoBarra(), font10));
				table.addCell(cell);
				cell.setColspan(2);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(compraProduto.getDescricao(), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(compraProduto.getUnid() + "/" + compraProduto.getQtdEmb(), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataNumero(compraProduto.getQtd(), 2, '.'), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataNumero(compraProduto.getQtdEntradaEstoque(), 2, '.'), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(compraProduto.getCusto()), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(compraProduto.getTotal()), font10));
				table.addCell(cell);

			}

			/*
			 * CFOPS
			 */

			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("CFOP", font10));
			table.addCell(cell);
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("VALOR CONTÁBIL", font10));
			table.addCell(cell);
			cell.setColspan(2);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("BASE DE CÁLCULO", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("IMPOSTO CRÉD.", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("II OU NN", font10));
			table.addCell(cell);
			cell.setColspan(1);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setBackgroundColor(cinza);
			cell.setPhrase(new Phrase("OUTRAS", font10));
			table.addCell(cell);

			for (Compras.CfopNota cfopNota : compra.getCfopsNota()) {

				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(cfopNota.getCodigo(), font10));
				table.addCell(cell);
				cell.setColspan(2);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getValorContabil()), font10));
				table.addCell(cell);
				cell.setColspan(2);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getBaseCalculo()), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getImpostoCred()), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getIiOuNn()), font10));
				table.addCell(cell);
				cell.setColspan(1);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				cell.setBackgroundColor(branco);
				cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(cfopNota.getOutras()), font10));
				table.addCell(cell);

			}

			// A violet row spanning all 8 columns with a single space closes each note and
			// visually separates it from the next one. The colspan of 8 is reset to 1 by the next
			// note's first cell.
			cell.setColspan(8);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(roxo);
			cell.setPhrase(new Phrase(" ", font10Bw));
			table.addCell(cell);

		}

		// The table is added once, after every note has been written into it. iText splits it
		// across pages as needed.
		document.add(table);

	}

	/**
	 * Cabeçalho para nota detalhada
	 * 
	 * @throws DocumentException
	 */
	private void criaCabecalho(Empresa empresa, PdfRelatorioNotasFornecedorNota pdfNotasFornecedor, Document document) throws DocumentException {

		// Header is a one-column table at full width. Each piece of information is its own row, so
		// a `setColspan` call is never needed here.
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		PdfPCell cell = new PdfPCell();

		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor cinza = new BaseColor(235, 235, 235);

		Font font12Bw = new Font();
		font12Bw.setSize(10);
		font12Bw.setColor(branco);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(roxo);
		// The title shows the note number from the report's `Compras`, not a fixed report name,
		// and is drawn in 10 pt white on violet.
		cell.setPhrase(new Phrase("NOTA N° " + pdfNotasFornecedor.getNota().getnNota(), font12Bw));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(cinza);
		// The company name comes from the session object, not from the `empresa` parameter. It is
		// uppercased and drawn on grey in 8 pt.
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);

		// The white background set here also carries over to the supplier row below, which changes
		// only the alignment.
		cell.setBackgroundColor(branco);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LOJA: " + pdfNotasFornecedor.getLoja().getnLoja() + " - " + pdfNotasFornecedor.getLoja().getFantasia(), font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("FORNECEDOR: " + pdfNotasFornecedor.getNomeFornecedor(), font8));
		table.addCell(cell);

		document.add(table);

		// An empty paragraph, a horizontal rule and another empty paragraph put spacing and a line
		// between the header and the body table.
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());

	}

	/**
	 * Cabeçalho para notas detalhadas
	 * 
	 * @throws DocumentException
	 */
	private void criaCabecalho(Empresa empresa, PdfRelatorioNotasFornecedorNotas pdfNotasFornecedor, Document document) throws DocumentException {

		// Header for the note-list report. It shows the title, company, one store, supplier, the
		// movement and note-type filters, the report type and the date range, each on its own row.
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		PdfPCell cell = new PdfPCell();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor cinza = new BaseColor(235, 235, 235);

		Font font12Bw = new Font();
		font12Bw.setSize(10);
		font12Bw.setColor(branco);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("RELATÓRIO DE NOTAS", font12Bw));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);

		cell.setBackgroundColor(branco);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("LOJA: " + pdfNotasFornecedor.getLoja().getnLoja() + " - " + pdfNotasFornecedor.getLoja().getFantasia(), font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("FORNECEDOR: " + pdfNotasFornecedor.getNomeFornecedor(), font8));
		table.addCell(cell);

		// Builds a comma-separated list after the label. The items ["A","B","C"] give
		// "MOVIMENTAÇÕES: A, B, C", and an empty list leaves only the label. The comma is skipped
		// after the last index.
		String movimentacoes = "MOVIMENTAÇÕES:";

		for (int i = 0; i < pdfNotasFornecedor.getMovimentacoes().size(); i++) {

			movimentacoes += " " + pdfNotasFornecedor.getMovimentacoes().get(i);

			if (i != pdfNotasFornecedor.getMovimentacoes().size() - 1) {
				movimentacoes += ",";
			}

		}

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(movimentacoes, font8));
		table.addCell(cell);

		String tiposNota = "TIPOS DE NOTAS:";

		for (int i = 0; i < pdfNotasFornecedor.getTiposNota().size(); i++) {

			tiposNota += " " + pdfNotasFornecedor.getTiposNota().get(i);

			if (i != pdfNotasFornecedor.getTiposNota().size() - 1) {
				tiposNota += ",";
			}

		}

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(tiposNota, font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		// The report type's `toString()` has underscores replaced with spaces, so a value written
		// as "X_Y" is printed as "TIPO: X Y".
		cell.setPhrase(new Phrase("TIPO: " + pdfNotasFornecedor.getTipo().toString().replace("_", " "), font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		// Centred period line in the form "dd/MM/yyyy ATÉ dd/MM/yyyy". Both dates must be
		// non-null.
		cell.setPhrase(new Phrase(sdf.format(pdfNotasFornecedor.getDataInicial()) + " ATÉ " + sdf.format(pdfNotasFornecedor.getDataFinal()), font8));
		table.addCell(cell);

		document.add(table);

		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());

	}

	/**
	 * Cabeçalho para total
	 * 
	 * @throws DocumentException
	 */
	private void criaCabecalho(Empresa empresa, PdfRelatorioNotasTotais relatorioNotasTotais, Document document) throws DocumentException {

		// Header for the totals report. It matches the note-list header except that it lists
		// several store numbers instead of one store.
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		PdfPCell cell = new PdfPCell();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		BaseColor roxo = new BaseColor(60, 62, 148);
		BaseColor branco = new BaseColor(255, 255, 255);
		BaseColor cinza = new BaseColor(235, 235, 235);

		Font font12Bw = new Font();
		font12Bw.setSize(10);
		font12Bw.setColor(branco);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(roxo);
		cell.setPhrase(new Phrase("RELATÓRIO DE NOTAS", font12Bw));
		table.addCell(cell);

		Font font8 = new Font();
		font8.setSize(8);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(cinza);
		cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
		table.addCell(cell);

		cell.setBackgroundColor(branco);
		// White is set once here and stays in effect for every remaining row of this header, since
		// no later cell changes the background.
		String lojas = "LOJAS:";

		// The store numbers are joined like the other filters. The array {1, 3} gives "LOJAS: 1,
		// 3", and an empty array gives just "LOJAS:".
		for (int i = 0; i < relatorioNotasTotais.getnLojas().length; i++) {

			lojas += " " + relatorioNotasTotais.getnLojas()[i];

			if (i != relatorioNotasTotais.getnLojas().length - 1) {
				lojas += ",";
			}

		}
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(lojas, font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("FORNECEDOR: " + relatorioNotasTotais.getNomeFornecedor(), font8));
		table.addCell(cell);

		String movimentacoes = "MOVIMENTAÇÕES:";

		for (int i = 0; i < relatorioNotasTotais.getMovimentacoes().size(); i++) {

			movimentacoes += " " + relatorioNotasTotais.getMovimentacoes().get(i);

			if (i != relatorioNotasTotais.getMovimentacoes().size() - 1) {
				movimentacoes += ",";
			}

		}

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(movimentacoes, font8));
		table.addCell(cell);

		String tiposNota = "TIPOS DE NOTAS:";

		// Same join rule as the movements: each type is preceded by a space, and every item except
		// the last is followed by a comma.
		for (int i = 0; i < relatorioNotasTotais.getTiposNota().size(); i++) {

			tiposNota += " " + relatorioNotasTotais.getTiposNota().get(i);

			if (i != relatorioNotasTotais.getTiposNota().size() - 1) {
				tiposNota += ",";
			}

		}

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase(tiposNota, font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setPhrase(new Phrase("TIPO: " + relatorioNotasTotais.getTipo().toString().replace("_", " "), font8));
		table.addCell(cell);

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase(sdf.format(relatorioNotasTotais.getDataInicial()) + " ATÉ " + sdf.format(relatorioNotasTotais.getDataFinal()), font8));
		table.addCell(cell);

		document.add(table);

		// Same spacing and rule as the other headers, so all three report layouts start their body
		// at the same distance below the header.
		document.add(new Paragraph());
		document.add(new Chunk(new LineSeparator()));
		document.add(new Paragraph());

	}

}
