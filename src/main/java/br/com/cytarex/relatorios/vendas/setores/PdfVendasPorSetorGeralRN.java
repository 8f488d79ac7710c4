/*
 * Builds the sales-by-sector PDF report and writes it into a caller-supplied iText Document.
 * geraPdf reloads the report data for the requested store and period, then writes a summary header
 * with criaCabecalho and one table per group with criaTabelaGrupo, in that order, since the
 * Document appends content sequentially. A database connection is held for the whole call, handed
 * to ExceptionUtils when a document or connection error occurs, and closed in the finally block.
 * Both table builders reuse one mutable PdfPCell and reset its properties before each addCell.
 */
package br.com.cytarex.relatorios.vendas.setores;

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
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.sql.Connection;
import java.text.SimpleDateFormat;

public class PdfVendasPorSetorGeralRN {

	/**
	 * Session state shared by every step: it is passed to the report loader and to the exception
	 * handlers, and it supplies the company name printed in the header.
	 */
	private SessionObject sessionObject = null;

	public PdfVendasPorSetorGeralRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Renderiza relatório de vendas por setor em formato PDF.
	 * 
	 * @param relatorio
	 * @param documentPdf
	 * @throws RNException
	 */
	public void geraPdf(RelatorioVendasSetores relatorio,
			Document documentPdf) throws RNException {
		// obtém conexão de acesso
		Connection con = null;

		try {
			// The connection is opened before any rendering so that the exception handlers below
			// can receive it; it is not passed to the report loader.
			con = ConnectionFactory
					.getDBConnection(Configuration.getSystemDBConf());

			// carrega dados do relatório
			RelatorioVendasSetoresRN relatorioVendasSetoresRN = new RelatorioVendasSetoresRN(
					sessionObject);
			// The caller's report object only supplies the store number and the two dates. It is
			// replaced by the freshly generated report, so the header and group tables print the
			// loaded totals, not whatever the argument held.
			relatorio = relatorioVendasSetoresRN.gera(relatorio.getLoja()
					.getnLoja(), relatorio.getDataInicial(),
					relatorio.getDataFinal(), true);

			// The header must be added first because Document content appears in the order it is
			// added; group tables then follow in the iteration order of getGrupos().values().
			criaCabecalho(relatorio, documentPdf);

			// aplica método para cada grupo montar suas tabelas
			for (GrupoRelVendasSetores grupo : relatorio.getGrupos().values()) {
				criaTabelaGrupo(grupo, documentPdf);
			}
		} catch (DocumentException de) {
			// Only DocumentException and ConnectionException are translated here, each into the
			// exception rethrown to the caller along with the open connection and session; any
			// other exception propagates unchanged after the finally block runs.
			throw ExceptionUtils.trataException(de, con, sessionObject);
		} catch (ConnectionException ce) {
			throw ExceptionUtils.trataConnectionException(ce, con,
					sessionObject);
		} finally {
			try {
				// If getDBConnection threw, con is still null, so close() throws; the catch
				// absorbs that and anything else thrown on close, and only prints a message to
				// stderr.
				con.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados em "
						+ this.getClass());
			}
		}

	}

	// método para criação de tabela para cada grupo
	private void criaTabelaGrupo(GrupoRelVendasSetores grupo,
			Document documentPdf) throws DocumentException {

		// define largura da tabela
		PdfPTable pdfPTableTitulo = new PdfPTable(8);
		// Relative widths summing to 9: the fourth column, VALOR TOTAL, gets 2/9 of the page width
		// (about 22%), and every other column gets 1/9 (about 11%).
		pdfPTableTitulo.setWidths(new int[] { 1, 1, 1, 2, 1, 1, 1, 1 });
		pdfPTableTitulo.setWidthPercentage(100);

		// cria célula
		PdfPCell pdfCell_table = new PdfPCell();

		// cor
		BaseColor bs_roxo = new BaseColor(0x3c, 0x3e, 0x94), bs_branco = new BaseColor(
				0xff, 0xff, 0xff);

		// cria objetos de fontes
		Font fontHeaderTable = new Font(), fontBodyTable = new Font();
		fontHeaderTable.setSize(8);
		fontHeaderTable.setColor(bs_branco);
		fontHeaderTable.setStyle(Font.BOLDITALIC);
		fontBodyTable.setSize(6);

		// CABEÇALHO DA TABELA
		pdfCell_table.setColspan(2);
		// The group name cell covers the first two columns for every row of this table: one header
		// row, one row per subgroup and one total row. For example, 3 subgroups give rowspan 5. If
		// this count disagreed with the rows actually added, the remaining cells would shift into
		// the wrong columns.
		pdfCell_table.setRowspan(grupo.getSubGrupos().size() + 2);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase(grupo.getDescricao().toUpperCase(),
				fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		// Because the same cell object is reused, colspan and rowspan must go back to 1 here;
		// otherwise the next cell would inherit the group cell's 2-column, multi-row span.
		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase("SUBSETOR", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase("VALOR TOTAL", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase("CUSTO TOTAL", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);
		
		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase("CUSTO TOTAL (ÚLT CUSTO)", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase("LUCRO(%)", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase("PART(%)", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		// ITENS DA TABELA
		for (GrupoSubRelVendasSetores sub : grupo.getSubGrupos().values()) {
			pdfCell_table.setColspan(1);
			pdfCell_table.setRowspan(1);
			pdfCell_table.setBackgroundColor(bs_branco);
			pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			pdfCell_table.setPhrase(new Phrase(sub.getDescricao()
					.toUpperCase(), fontBodyTable));
			pdfPTableTitulo.addCell(pdfCell_table);

			pdfCell_table.setColspan(1);
			pdfCell_table.setRowspan(1);
			pdfCell_table.setBackgroundColor(bs_branco);
			pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			pdfCell_table
					.setPhrase(new Phrase(GeneralUtils.formataMoeda(sub
							.getValorTotal()), fontBodyTable));
			pdfPTableTitulo.addCell(pdfCell_table);

			pdfCell_table.setColspan(1);
			pdfCell_table.setRowspan(1);
			pdfCell_table.setBackgroundColor(bs_branco);
			pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			pdfCell_table
					.setPhrase(new Phrase(GeneralUtils.formataMoeda(sub
							.getCustoTotal()), fontBodyTable));
			pdfPTableTitulo.addCell(pdfCell_table);

			pdfCell_table.setColspan(1);
			pdfCell_table.setRowspan(1);
			pdfCell_table.setBackgroundColor(bs_branco);
			pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			pdfCell_table
					.setPhrase(new Phrase(GeneralUtils.formataMoeda(sub
							.getCustoTotalUltimoCusto()), fontBodyTable));
			pdfPTableTitulo.addCell(pdfCell_table);

			pdfCell_table.setColspan(1);
			pdfCell_table.setRowspan(1);
			pdfCell_table.setBackgroundColor(bs_branco);
			pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			// Percentages are formatted with the same formataMoeda helper as the money values,
			// with a literal "%" appended.
			pdfCell_table
					.setPhrase(new Phrase(GeneralUtils.formataMoeda(sub
							.getPercMedioLucro()) + "%", fontBodyTable));
			pdfPTableTitulo.addCell(pdfCell_table);

			pdfCell_table.setColspan(1);
			pdfCell_table.setRowspan(1);
			pdfCell_table.setBackgroundColor(bs_branco);
			pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			pdfCell_table
					.setPhrase(new Phrase(GeneralUtils.formataMoeda(sub
							.getPercParticipacao()) + "%", fontBodyTable));
			pdfPTableTitulo.addCell(pdfCell_table);

		}

		// TOTAL DO GRUPO
		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		// An empty cell under SUBSETOR keeps the total row aligned, so the group totals land under
		// their matching value columns.
		pdfCell_table.setPhrase(new Phrase("", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		// The total row repeats the header styling (purple background, white bold-italic 8pt) to
		// set it apart from the white 6pt subgroup rows.
		pdfCell_table.setPhrase(new Phrase(GeneralUtils.formataMoeda(grupo
				.getValorTotal()), fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase(GeneralUtils.formataMoeda(grupo
				.getCustoTotal()), fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase(GeneralUtils.formataMoeda(grupo
				.getCustoTotalUltimoCusto()), fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase(GeneralUtils.formataMoeda(grupo
				.getPercMedioLucro())
				+ "%", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		pdfCell_table.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		pdfCell_table.setPhrase(new Phrase(GeneralUtils.formataMoeda(grupo
				.getPercParticipacao())
				+ "%", fontHeaderTable));
		pdfPTableTitulo.addCell(pdfCell_table);

		// adiciona tabela ao documento
		documentPdf.add(Chunk.NEWLINE);
		// A blank line separates consecutive group tables; keep-together asks iText to move the
		// whole table to the next page rather than split it, when it fits on one page.
		pdfPTableTitulo.setKeepTogether(true);
		documentPdf.add(pdfPTableTitulo);

	}

	// método para criação do header
	private void criaCabecalho(RelatorioVendasSetores relatorioVendasSetores,
			Document documentPdf) throws DocumentException {

		// define largura da tabela
		PdfPTable pdfPTableTitulo = new PdfPTable(4);
		// Four equal columns, each a quarter of the page width; the title, company, store and
		// period cells span all four, and only the totals row uses single columns.
		pdfPTableTitulo.setWidths(new int[] { 1, 1, 1, 1, });
		pdfPTableTitulo.setWidthPercentage(100);

		// cria célula
		PdfPCell pdfCell_table = new PdfPCell();

		// formata datas
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		// cor
		BaseColor bs_roxo = new BaseColor(0x3c, 0x3e, 0x94), bs_branco = new BaseColor(
				0xff, 0xff, 0xff), bs_cinza = new BaseColor(0xeb, 0xeb, 0xeb);

		// cria objetos de fontes
		Font fontWhite = new Font();
		fontWhite.setSize(10);
		fontWhite.setColor(bs_branco);

		// CABEÇALHO DA TABELA
		pdfCell_table.setColspan(4);
		// A full-width purple title band in white 10pt text; the company name below it uses gray,
		// and the later cells use black 8pt text.
		pdfCell_table.setRowspan(3);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		pdfCell_table.setBackgroundColor(bs_roxo);
		pdfCell_table.setPhrase(new Phrase("VENDAS POR SETOR", fontWhite));
		pdfPTableTitulo.addCell(pdfCell_table);

		Font fontBlack = new Font();
		fontBlack.setSize(8);

		pdfCell_table.setColspan(4);
		pdfCell_table.setRowspan(2);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		pdfCell_table.setBackgroundColor(bs_cinza);
		pdfCell_table.setPhrase(new Phrase(sessionObject.getEmpresa()
				.getRazaoSocial().toUpperCase(), fontBlack));
		pdfPTableTitulo.addCell(pdfCell_table);

		// The white background set here is never changed again, so it carries over to every
		// remaining header cell through the same reused cell object.
		pdfCell_table.setBackgroundColor(bs_branco);
		pdfCell_table.setColspan(4);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		pdfCell_table.setPhrase(new Phrase("LOJA: "
				+ relatorioVendasSetores.getLoja().getnLoja() + " - "
				+ relatorioVendasSetores.getLoja().getFantasia(), fontBlack));
		pdfPTableTitulo.addCell(pdfCell_table);

		// These four single-column cells together fill exactly one row: value total, cost total,
		// last-cost total and gross margin.
		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		pdfCell_table.setPhrase(new Phrase("VALOR TOTAL: "
				+ GeneralUtils.formataMoeda(relatorioVendasSetores
						.getValorTotal()), fontBlack));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		pdfCell_table.setPhrase(new Phrase("CUSTO TOTAL: "
				+ GeneralUtils.formataMoeda(relatorioVendasSetores
						.getCustoTotal()), fontBlack));
		pdfPTableTitulo.addCell(pdfCell_table);
		
		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		pdfCell_table.setPhrase(new Phrase("CUSTO TOTAL (ÚLT CUSTO): "
				+ GeneralUtils.formataMoeda(relatorioVendasSetores
						.getCustoTotalUltimoCusto()), fontBlack));
		pdfPTableTitulo.addCell(pdfCell_table);

		pdfCell_table.setColspan(1);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		pdfCell_table.setPhrase(new Phrase("MARGEM DE LUCRO BRUTO: "
				+ GeneralUtils.formataMoeda(relatorioVendasSetores
						.getPercMedioLucro()) + "%", fontBlack));
		pdfPTableTitulo.addCell(pdfCell_table);

		// período do relatório
		pdfCell_table.setColspan(4);
		pdfCell_table.setRowspan(1);
		pdfCell_table.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		// Both dates use the day/month/four-digit-year pattern of sdf and are joined by " ATÉ " in
		// one centered full-width row.
		pdfCell_table.setPhrase(new Phrase(sdf.format(
				relatorioVendasSetores.getDataInicial()).toString()
				+ " ATÉ "
				+ sdf.format(relatorioVendasSetores.getDataFinal()).toString(),
				fontBlack));
		pdfPTableTitulo.addCell(pdfCell_table);

		// adiciona tabela ao documento
		documentPdf.add(pdfPTableTitulo);

		// Espaço em branco
		Paragraph paragraph = new Paragraph();
		// Empty paragraph, horizontal rule and another empty paragraph separate the header block
		// from the first group table.
		documentPdf.add(paragraph);

		// Linha Separadora
		LineSeparator line = new LineSeparator();
		documentPdf.add(new Chunk(line));

		// Espaço em branco
		paragraph = new Paragraph();
		documentPdf.add(paragraph);
	}

}
