package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class ExcelVendasPorSessaoApenasItensRN {
	private SessionObject sessionObject;

	public ExcelVendasPorSessaoApenasItensRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public void gera(int codSubGrupo, int codSessao, RelatorioVendasSetores relatorio, SXSSFWorkbook wb)
			throws RNException {
		Connection conServerDBLogs = null;
		GrupoRelVendasSetores grupo;
		GrupoSubRelVendasSetores subGrupo;
		GrupoMarcaRelVendasSetores sessao;
		int cursor;
		SXSSFSheet sheet;

		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			RelatorioVendasSetoresRN relatorioVendasSetoresRN = new RelatorioVendasSetoresRN(sessionObject);
			// The report is regenerated rather than used as received. The incoming object only
			// supplies the store number and the date range, and the parameter is then replaced by
			// the freshly built report.
			relatorio = relatorioVendasSetoresRN.gera(relatorio.getLoja().getnLoja(), relatorio.getDataInicial(),
					relatorio.getDataFinal(), true);

			// The same code is used first to find the parent group and then as the key of its
			// subgroup map. Subgroup codes are therefore expected to be unique across all groups.
			grupo = buscaGrupo(relatorio.getGrupos(), codSubGrupo);
			subGrupo = grupo.getSubGrupos().get(codSubGrupo);
			// The session is looked up by its code within the chosen subgroup only. The same
			// session code under another subgroup is not considered.
			sessao = subGrupo.getGruposMarca().get(codSessao);

			// Every section below writes at the row index held in cursor and returns the next free
			// row. The calls must stay in this order because each one starts where the previous
			// one stopped.
			sheet = wb.createSheet("VENDAS_SESSAO");
			cursor = 0;

			// Monta cabeçalho
			cursor = criaCabecalho(relatorio, grupo, subGrupo, sessao, new SimpleDateFormat("dd/MM/yyyy"), wb, sheet,
					cursor);

			// Monta bloco de totais (Sessão)
			cursor = montaBlocoGrupoMarca(sheet, wb, cursor, sessao);

			// Monta títulos dos itens
			cursor = montaTitulosItens(sheet, wb, cursor);

			// Monta linhas dos itens
			cursor = montaLinhasItens(getAsSortedList(sessao.getItens().values()), sheet, wb, cursor);

		} catch (ConnectionException connectionException) {
			// Connection failures are handed to the shared handler together with the still-open
			// connection, so it can use that connection before the finally block closes it.
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				// A failure to close is only printed, so it never replaces the result or the
				// exception of the try block.
				System.err.println(
						new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(getClass())
								.toString());
			}
		}
	}

	/**
	 * Returns the first group whose subgroup map has the given code, or null when no group has it.
	 * The iteration order of the map decides which group wins if more than one matches.
	 */
	private GrupoRelVendasSetores buscaGrupo(Map<Integer, GrupoRelVendasSetores> mapGrupos, int codSubGrupo) {
		GrupoRelVendasSetores grupo = null;
		for (GrupoRelVendasSetores g : mapGrupos.values()) {
			if (g.getSubGrupos().get(codSubGrupo) != null) {
				grupo = g;
				break;
			}
		}
		return grupo;
	}

	/**
	 * Cria o cabeçalho das telas de Setores por Sessão (apenas itens)
	 * 
	 * @param relatorio
	 * @param grupo
	 * @param subGrupo
	 * @param sessao
	 * @param sdf
	 * @param wb
	 * @param sheet
	 * @param cursor
	 * */
	private int criaCabecalho(RelatorioVendasSetores relatorio, GrupoRelVendasSetores grupo,
			GrupoSubRelVendasSetores subGrupo, GrupoMarcaRelVendasSetores sessao, SimpleDateFormat sdf,
			SXSSFWorkbook wb, SXSSFSheet sheet, int cursor) {

		// título
		SXSSFRow linha = sheet.createRow(cursor);
		SXSSFCell celula = linha.createCell(0);
		celula.setCellValue("VENDAS");
		// The title spans the first two rows and columns A to G. This is fixed, so the header only
		// lines up when it starts at cursor 0.
		CellRangeAddress regiao = CellRangeAddress.valueOf("A1:G2");
		sheet.addMergedRegion(regiao);
		// estilo do título
		Font fontBranca = wb.createFont();
		fontBranca.setBold(true);
		fontBranca.setItalic(true);
		fontBranca.setColor(IndexedColors.WHITE.getIndex());
		CellStyle style = wb.createCellStyle();
		style.setAlignment(HorizontalAlignment.CENTER); // centraliza horizontalmente
		style.setVerticalAlignment(VerticalAlignment.CENTER); // centraliza verticalmente
		style.setFont(fontBranca); // aplica fonte
		style.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setWrapText(true); // define quebra de texto
		celula.setCellStyle(style); // aplica estilo

		// o título ocupa as duas primeiras linhas
		cursor = 2;

		// estilo do cabeçalho (de cima para baixo)
		style = wb.createCellStyle();
		style.setAlignment(HorizontalAlignment.LEFT); // alinha à esquerda
		style.setVerticalAlignment(VerticalAlignment.CENTER); // centraliza verticalmente
		style.setFont(fontBranca); // aplica fonte
		style.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setWrapText(true); // define quebra de texto
		// razão social
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
		// Row indexes here are zero-based, but the "A1" style addresses are one-based.
		// Incrementing before building the address makes cursor equal the one-based number of the
		// row just created. For example, row index 2 gives cursor 3 and the merge "A3:G3".
		cursor++;
		regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
		sheet.addMergedRegion(regiao);
		celula.setCellStyle(style); // aplica estilo

		// loja
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(new StringBuilder("LOJA: ").append(relatorio.getLoja().getnLoja()).append(" - ")
				.append(relatorio.getLoja().getFantasia()).toString());
		cursor++;
		regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
		sheet.addMergedRegion(regiao);
		celula.setCellStyle(style); // aplica estilo

		// setor
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(new StringBuilder("SETOR: ").append(grupo.getDescricao()).toString());
		cursor++;
		regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
		sheet.addMergedRegion(regiao);
		celula.setCellStyle(style); // aplica estilo

		// subsetor
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(new StringBuilder("SUBSETOR: ").append(subGrupo.getDescricao()).toString());
		cursor++;
		regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
		sheet.addMergedRegion(regiao);
		celula.setCellStyle(style); // aplica estilo

		// sessão
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(new StringBuilder("SESSÃO: ").append(sessao.getDescricao()).toString());
		cursor++;
		regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
		sheet.addMergedRegion(regiao);
		celula.setCellStyle(style); // aplica estilo

		// período
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(new StringBuilder(sdf.format(relatorio.getDataInicial())).append(" A ")
				.append(sdf.format(relatorio.getDataFinal())).toString());

		cursor++;
		regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
		sheet.addMergedRegion(regiao);
		celula.setCellStyle(style); // aplica estilo

		// Starting from 0, the header fills rows 0 to 7 and returns 8, the first free row.
		return cursor;
	}

	/**
	 * Sorts a copy, so the item map of the session is left untouched. The order is plain String
	 * ordering of the descriptions, which is case-sensitive.
	 */
	private List<ItemRelVendasSetores> getAsSortedList(Collection<ItemRelVendasSetores> collection) {
		List<ItemRelVendasSetores> list = new ArrayList<ItemRelVendasSetores>(collection);
		list.sort((o1, o2) -> o1.getDescricao().compareTo(o2.getDescricao()));
		return list;
	}

	/**
	 * Monta o bloco da sessão com seus totais
	 * 
	 * @param sheet
	 * @param wb
	 * @param cursor
	 * @param sessao
	 * */
	private int montaBlocoGrupoMarca(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor,
			GrupoMarcaRelVendasSetores sessao) {
		// cria fonte do bloco da sessão
		Font fontBlocoSessao = wb.createFont();
		fontBlocoSessao.setBold(true);
		fontBlocoSessao.setItalic(true);
		// cria estilo de célula do bloco da sessão
		CellStyle styleBlocoSessao = wb.createCellStyle();
		styleBlocoSessao.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
		styleBlocoSessao.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		styleBlocoSessao.setAlignment(HorizontalAlignment.CENTER); // centraliza horizontalmente
		styleBlocoSessao.setVerticalAlignment(VerticalAlignment.CENTER); // centraliza verticalmente
		styleBlocoSessao.setFont(fontBlocoSessao); // aplica fonte

		// primeira linha do bloco da sessão
		SXSSFRow linhaItem = sheet.createRow(cursor);

		// From here until the end of the method, cursor is one ahead of the zero-based row being
		// written. That is why the following rows are created at cursor - 1.
		cursor++;

		// The session name cell is merged over A to F on four rows: the current row plus these
		// three. This gives one row for each total shown in column G. With a block starting at row
		// index 8, cursor becomes 9 and the merge is "A9:F12", which covers row indexes 8 to 11.
		int qtdLinhasAdicionais = 3;
		CellRangeAddress regiao = CellRangeAddress
				.valueOf(new StringBuilder("A").append(cursor).append(":F").append(cursor + qtdLinhasAdicionais)
						.toString());
		sheet.addMergedRegion(regiao);
		SXSSFCell cell = linhaItem.createCell(0);
		cell.setCellStyle(styleBlocoSessao); // aplica estilo
		cell.setCellValue(new StringBuilder("SESSÃO ").append(sessao.getDescricao()).toString());

		// coluna dos totais
		int indiceCelulaTotais = GeneralUtils.excelColToNumber("G") - 1;
		// valor total
		cell = linhaItem.createCell(indiceCelulaTotais);
		cell.setCellStyle(styleBlocoSessao); // aplica estilo
		cell.setCellValue(new StringBuilder("VALOR TOTAL: ").append(GeneralUtils.formataMoeda(sessao.getValorTotal()))
				.toString());
		// Only the first row of the block was created above. Each total after it creates its own
		// row at cursor - 1, which stays inside the four merged rows.
		cursor++;

		// custo total
		linhaItem = sheet.createRow(cursor - 1);
		cell = linhaItem.createCell(indiceCelulaTotais);
		cell.setCellStyle(styleBlocoSessao); // aplica estilo
		cell.setCellValue(new StringBuilder("CUSTO TOTAL: ").append(GeneralUtils.formataMoeda(sessao.getCustoTotal()))
				.toString());
		cursor++;

		// custo total (último custo)
		linhaItem = sheet.createRow(cursor - 1);
		cell = linhaItem.createCell(indiceCelulaTotais);
		cell.setCellStyle(styleBlocoSessao); // aplica estilo
		cell.setCellValue(new StringBuilder("CUSTO TOTAL (ÚLT CUSTO): ")
				.append(GeneralUtils.formataMoeda(sessao.getCustoTotalUltimoCusto())).toString());
		cursor++;

		// lucro bruto
		linhaItem = sheet.createRow(cursor - 1);
		cell = linhaItem.createCell(indiceCelulaTotais);
		cell.setCellStyle(styleBlocoSessao); // aplica estilo
		// The margin is computed from the sale value and the coupon cost, not from the last cost,
		// and is shown with a "%" suffix.
		cell.setCellValue(new StringBuilder("LUCRO BRUTO: ").append(GeneralUtils
				.formataMoeda(GeneralUtils.calculaMargemDeLucroBruto(sessao.getValorTotal(), sessao.getCustoTotal())))
				.append("%").toString());
		// For a block starting at row 8, this returns 12, the row right after the four merged
		// rows.
		return cursor;
	}

	/**
	 * Monta linhas dos itens dentro da sessão
	 * 
	 * @param itens
	 * @param sheet
	 * @param wb
	 * @param cursor
	 * */
	private int montaLinhasItens(List<ItemRelVendasSetores> itens, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		// estilos das linhas dos itens
		CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
		Font fontTitulosItem = wb.createFont();
		fontTitulosItem.setBold(true);
		fontTitulosItem.setItalic(true);
		linhaTitulosItemStyleRight.setFont(fontTitulosItem); // aplica fonte
		linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT); // alinha conteúdo à direita
		linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER); // centraliza verticalmente

		CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
		linhaTitulosItemStyleLeft.setFont(fontTitulosItem); // aplica fonte
		linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT); // alinha conteúdo à esquerda
		linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER); // centraliza verticalmente

		// monta dados dos campos da linha dos itens
		for (ItemRelVendasSetores item : itens) {
			SXSSFRow linhaItem = sheet.createRow(cursor);

			// código de barras
			int indCell = 0;
			SXSSFCell cell = linhaItem.createCell(indCell++);
			cell.setCellStyle(linhaTitulosItemStyleLeft); // aplica estilo
			// The barcode is written as the value returned by the getter, without numeric
			// formatting, unlike the amount columns.
			cell.setCellValue(item.getCodigoBarra());

			// descrição
			cell = linhaItem.createCell(indCell++);
			cell.setCellStyle(linhaTitulosItemStyleLeft); // aplica estilo
			cell.setCellValue(item.getDescricao());

			// quant total vendida
			cell = linhaItem.createCell(indCell++);
			cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
			// The quantity is formatted as text with two decimals and '.' as the separator. All
			// value cells in this row are therefore text, not numbers.
			cell.setCellValue(GeneralUtils.formataNumero(item.getQtdTotalVendida(), 2, '.'));

			// valor total
			cell = linhaItem.createCell(indCell++);
			cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
			cell.setCellValue(GeneralUtils.formataMoeda(item.getValorTotal()));

			// custo total
			cell = linhaItem.createCell(indCell++);
			cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
			cell.setCellValue(GeneralUtils.formataMoeda(item.getCustoTotalNoCupom()));

			// custo total (último custo)
			cell = linhaItem.createCell(indCell++);
			cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
			// The last-cost total is the item's store cost times the quantity sold. When there is
			// no store cost, this becomes 0.0. For example, a cost of 2.50 and a quantity of 4
			// gives 10.00.
			cell.setCellValue(GeneralUtils
					.formataMoeda((item.getCustoLoja() != null ? item.getCustoLoja().getCusto() : 0.0)
							* item.getQtdTotalVendida()));

			// lucro do item
			cell = linhaItem.createCell(indCell++);
			cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
			// Like the session total, the item margin uses the coupon cost, not the last cost.
			cell.setCellValue(new StringBuilder(
					GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(item.getValorTotal(),
							item.getCustoTotalNoCupom()), 2, '.')).append("%").toString());
			cursor++;
		}
		return cursor;
	}

	/**
	 * Monta os títulos dos campos dos itens dentro da sessão
	 * 
	 * @param sheet
	 * @param wb
	 * @param cursor
	 * */
	private int montaTitulosItens(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
		// cria estilo de célula dos títulos
		CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
		// cria fonte dos títulos
		Font fontTitulosItem = wb.createFont();
		fontTitulosItem.setBold(true);
		fontTitulosItem.setItalic(true);
		// customiza célula
		linhaTitulosItemStyleRight.setFont(fontTitulosItem); // aplica fonte
		linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
		linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT); // alinha conteúdo à direita
		linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER); // centraliza verticalmente

		CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
		linhaTitulosItemStyleLeft.setFont(fontTitulosItem); // aplica fonte
		linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
		linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT); // alinha conteúdo à esquerda
		linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER); // centraliza verticalmente

		// monta títulos dos campos da linha dos itens
		SXSSFRow linhaItem = sheet.createRow(cursor);
		int indCell = 0;
		SXSSFCell cell = linhaItem.createCell(indCell++);
		cell.setCellStyle(linhaTitulosItemStyleLeft); // aplica estilo
		cell.setCellValue("COD BARRAS");

		// descrição
		cell = linhaItem.createCell(indCell++);
		cell.setCellStyle(linhaTitulosItemStyleLeft); // aplica estilo
		cell.setCellValue("DESCRIÇÃO");

		// quant total vendida
		cell = linhaItem.createCell(indCell++);
		cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
		cell.setCellValue("QUATIDADE");

		// valor total
		cell = linhaItem.createCell(indCell++);
		cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
		cell.setCellValue("VALOR TOTAL");

		// custo total
		cell = linhaItem.createCell(indCell++);
		cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
		cell.setCellValue("CUSTO TOTAL");

		// custo total (último custo)
		cell = linhaItem.createCell(indCell++);
		cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
		cell.setCellValue("CUSTO TOTAL (ÚLT CUSTO)");

		// lucro
		cell = linhaItem.createCell(indCell++);
		cell.setCellStyle(linhaTitulosItemStyleRight); // aplica estilo
		cell.setCellValue("LUCRO(%)");

		cursor++;
		return cursor;
	}
}
