/*
 * Writes an item registration report into a new sheet of the given XSSF workbook. gera fetches the
 * report data through RelatorioCadastroDeItensRN. criaCabecalho then fills a merged title block
 * and returns the next free row, and criaTabelaItens starts there to write the column header and
 * one row per item. calculaQtdCols derives the table width from the same show flags both steps
 * read, so the merged title regions and the autosized columns line up with the table. A database
 * connection is opened first, handed to ExceptionUtils if a ConnectionException occurs, and closed
 * in finally.
 */
package br.com.cytarex.relatorios.cadastro.itens;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelRelatorioCadastroDeItensRN {
	/**
	 * The session supplies the company name printed in the header, and it is passed on to the data
	 * layer and to the exception handler.
	 */
	private SessionObject sessionObject;
	
	public ExcelRelatorioCadastroDeItensRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	
	/**
	 * informacoesDesejadas decides which optional columns appear, and the other filters go
	 * straight to RelatorioCadastroDeItensRN. The workbook is filled but not written out, so
	 * saving and closing it is left to the caller. A second call on the same workbook fails,
	 * because POI rejects a duplicate sheet name.
	 */
	public void gera(LinkedList<Integer> nLojas, HashSet<INFORMACOES_DE_CADASTRO> informacoesDesejadas, Integer codSetor,
			Integer codSubSetor, String[] codigosBarras, XSSFWorkbook wb) throws RNException {
		Connection conServerDBLogs = null;
		try {
			// If this throws ConnectionException, conServerDBLogs is still null when it reaches
			// trataConnectionException and the finally block.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			XSSFSheet sheet = wb.createSheet("RELATORIO_DE_CADASTRO");
			RelatorioCadastroDeItens relatorioCadastroDeItens = new RelatorioCadastroDeItensRN(sessionObject).gera(nLojas,
					informacoesDesejadas, codSetor, codSubSetor, codigosBarras);
			// Zero-based sheet row index. Each writer receives it and returns the first row it
			// left unused.
			int cursor = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			// CRIA O CABEÇALHO
			cursor = criaCabecalho(relatorioCadastroDeItens, sdf, wb, sheet, cursor);
			// CRIA A TABELA DE ITENS
			cursor = criaTabelaItens(relatorioCadastroDeItens, sdf, wb, sheet, cursor);

			// POR ÚLTIMO AUTOAJUSTA O TAMANHO DAS COLÚNAS PARA SE ADAPTAREM
			// AO CONTEÚDO
			int qtdCols = calculaQtdCols(relatorioCadastroDeItens);
			// The loop runs from index 0 through qtdCols inclusive, so with qtdCols = 4 it resizes
			// columns 0 to 4.
			for (int i = 0; i <= qtdCols; i++) {
				// AUTOAJUSTA A COLUNA PARA SE ADAPTAR AO CONTEÚDO
				sheet.autoSizeColumn(i);
			}
		} catch (ConnectionException connectionException) {
			// The handler receives the connection and session and returns the exception to throw,
			// which replaces the ConnectionException.
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			try {
				// When no connection was obtained, close is called on null. The
				// NullPointerException lands in the catch below like any close failure, so the
				// only effect is a message on stderr.
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(getClass()).toString());
			}
		}
	}

	/**
	 * Writes the table header at row cursor and one row per item beneath it, then returns the row
	 * after the last item. The header block and the data loop must test the show flags in the same
	 * order so each value sits under its caption. Adding a column means changing both blocks and
	 * calculaQtdCols.
	 */
	private int criaTabelaItens(RelatorioCadastroDeItens relatorio, SimpleDateFormat sdf, XSSFWorkbook wb,
			XSSFSheet sheet, int cursor) {
		// ORDENA A LISTA DE ITENS POR DESCRIÇÃO
		relatorio.getItens().sort(new Comparator<Item>() {
			@Override
			public int compare(Item o1, Item o2) {
				// String.compareTo orders by character code, so the sort is case-sensitive and
				// every item needs a non-null description.
				return o1.getDescricao().compareTo(o2.getDescricao());
			}
		});

		// CRIA O CABEÇALHO DA TABELA DE ITENS
		XSSFRow linha = sheet.createRow(cursor);
		// A single bold italic font serves all three header styles below.
		Font fonteCabecalho = wb.createFont();
		fonteCabecalho.setBold(true);
		fonteCabecalho.setItalic(true);
		
		// The three header styles differ only in alignment: left for barcode and description,
		// center for the unit columns, and right for every column after them.
		XSSFCellStyle estiloCabecalhoTabela = wb.createCellStyle();
		estiloCabecalhoTabela.setAlignment(HorizontalAlignment.LEFT);
		estiloCabecalhoTabela.setVerticalAlignment(VerticalAlignment.CENTER);
		estiloCabecalhoTabela.setFont(fonteCabecalho);
		// This fill color and pattern are the same ones the title row in criaCabecalho uses.
		estiloCabecalhoTabela.setFillBackgroundColor(new XSSFColor(new byte[]{20,20,100}));
		estiloCabecalhoTabela.setFillPattern((short) 9);
		
		int col = 0;
		XSSFCell celula = linha.createCell(col);
		celula.setCellValue("COD BARRAS");
		celula.setCellStyle(estiloCabecalhoTabela);
		col++;
		celula = linha.createCell(col);
		celula.setCellValue("DESC");
		celula.setCellStyle(estiloCabecalhoTabela);
		col++;
		
		// A fresh style is created rather than changing the old one, because cells hold a
		// reference to their style, and editing it would realign the cells already written.
		estiloCabecalhoTabela = wb.createCellStyle();
		estiloCabecalhoTabela.setAlignment(HorizontalAlignment.CENTER);
		estiloCabecalhoTabela.setVerticalAlignment(VerticalAlignment.CENTER);
		estiloCabecalhoTabela.setFont(fonteCabecalho);
		estiloCabecalhoTabela.setFillBackgroundColor(new XSSFColor(new byte[]{20,20,100}));
		estiloCabecalhoTabela.setFillPattern((short)9);
		
		if (relatorio.isMostraUnidadeComercial()) {
			celula = linha.createCell(col);
			celula.setCellValue("UN COMERC");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraUnidadeEstoque()) {
			celula = linha.createCell(col);
			celula.setCellValue("UN ESTQ");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		estiloCabecalhoTabela = wb.createCellStyle();
		estiloCabecalhoTabela.setAlignment(HorizontalAlignment.RIGHT);
		estiloCabecalhoTabela.setVerticalAlignment(VerticalAlignment.CENTER);
		estiloCabecalhoTabela.setFont(fonteCabecalho);
		estiloCabecalhoTabela.setFillBackgroundColor(new XSSFColor(new byte[]{20,20,100}));
		estiloCabecalhoTabela.setFillPattern((short)9);
		
		// Aliquota adds two columns: the ST code and its numeric value.
		if (relatorio.isMostraAliquota()) {
			celula = linha.createCell(col);
			celula.setCellValue("ICMS");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
			celula = linha.createCell(col);
			celula.setCellValue("ALQ");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraCodigoNcm()) {
			celula = linha.createCell(col);
			celula.setCellValue("NCM");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraBaseCreditoPis()) {
			celula = linha.createCell(col);
			celula.setCellValue("BASE CRED PIS");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraPisCofins()) {
			celula = linha.createCell(col);
			celula.setCellValue("PISCOFINS ENT");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
			celula = linha.createCell(col);
			celula.setCellValue("PISCOFINS SAI");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraIpi()) {
			celula = linha.createCell(col);
			celula.setCellValue("IPI");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraPercentualIpi()) {
			celula = linha.createCell(col);
			celula.setCellValue("PERC IPI");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraUltimoCusto()) {
			celula = linha.createCell(col);
			celula.setCellValue("ULT CUST");
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;
		}
		if (relatorio.isMostraPrecoVenda()) {
			// PERCORRE O ARRAY DE LOJAS E MONTA O CABEÇALHO QUE SINALIZA O
			// PREÇO DE VENDA DA LOJA X
			for (Integer nLoja : relatorio.getnLojas()) {
				// Each store gets one price column, in getnLojas order. For example, stores 1 and
				// 3 give "P VEND L1" then "P VEND L3".
				celula = linha.createCell(col);
				celula.setCellValue(new StringBuilder("P VEND L").append(nLoja).toString());
				celula.setCellStyle(estiloCabecalhoTabela);
				col++;
			}

		}
		if (relatorio.isMostraMargemCadastro()) {
			// PERCORRE O ARRAY DE LOJAS E MONTA O CABEÇALHO QUE SINALIZA A
			// MARGEM DA LOJA X
			for (Integer nLoja : relatorio.getnLojas()) {
				celula = linha.createCell(col);
				celula.setCellValue(new StringBuilder("M CAD L").append(nLoja).toString());
				celula.setCellStyle(estiloCabecalhoTabela);
				col++;
			}
		}
		// Moves past the table header row before the item rows begin.
		cursor++;
		// The variable is reused here for the unfilled left-aligned style of the barcode and
		// description data cells. It is not a header style.
		estiloCabecalhoTabela = wb.createCellStyle();
		estiloCabecalhoTabela.setAlignment(HorizontalAlignment.LEFT);
		estiloCabecalhoTabela.setVerticalAlignment(VerticalAlignment.CENTER);
		XSSFCellStyle estiloCelulaRight = wb.createCellStyle();
		estiloCelulaRight.setAlignment(HorizontalAlignment.RIGHT);
		estiloCelulaRight.setVerticalAlignment(VerticalAlignment.CENTER);
		XSSFCellStyle estiloCelulaCenter = wb.createCellStyle();
		estiloCelulaCenter.setAlignment(HorizontalAlignment.CENTER);
		estiloCelulaCenter.setVerticalAlignment(VerticalAlignment.CENTER);

		// PREENCHE AS LINHAS DE ITENS
		for (Item item : relatorio.getItens()) {
			linha = sheet.createRow(cursor);
			col = 0;

			celula = linha.createCell(col);
			celula.setCellValue(item.getCodigoBarra());
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;

			celula = linha.createCell(col);
			celula.setCellValue(item.getDescricao());
			celula.setCellStyle(estiloCabecalhoTabela);
			col++;

			if (relatorio.isMostraUnidadeComercial()) {
				celula = linha.createCell(col);
				celula.setCellValue(item.getUnidade());
				celula.setCellStyle(estiloCelulaCenter);
				col++;
			}
			if (relatorio.isMostraUnidadeEstoque()) {
				celula = linha.createCell(col);
				celula.setCellValue(item.getUnidadeCompra());
				celula.setCellStyle(estiloCelulaCenter);
				col++;
			}

			if (relatorio.isMostraAliquota()) {
				celula = linha.createCell(col);
				// Whenever aliquota is shown, getSt must be non-null. The value is converted to
				// double so the cell holds a number, not text.
				celula.setCellValue(item.getSt().getSt());
				celula.setCellStyle(estiloCelulaRight);
				col++;
				celula = linha.createCell(col);
				celula.setCellValue(item.getSt().getValor().doubleValue());
				celula.setCellStyle(estiloCelulaRight);
				col++;
			}
			if (relatorio.isMostraCodigoNcm()) {
				celula = linha.createCell(col);
				celula.setCellValue(item.getCodigoNcm());
				celula.setCellStyle(estiloCelulaRight);
				col++;
			}
			if (relatorio.isMostraBaseCreditoPis()) {
				celula = linha.createCell(col);
				celula.setCellValue(item.getBaseCreditoPis());
				celula.setCellStyle(estiloCelulaRight);
				col++;
			}
			if (relatorio.isMostraPisCofins()) {
				celula = linha.createCell(col);
				celula.setCellValue(item.getCodPisCofinsEntrada());
				celula.setCellStyle(estiloCelulaRight);
				col++;
				celula = linha.createCell(col);
				celula.setCellValue(item.getCodPisCofinsSaida());
				celula.setCellStyle(estiloCelulaRight);
				col++;
			}
			if (relatorio.isMostraIpi()) {
				celula = linha.createCell(col);
				// IPI and its percentage are stored as numeric cells through doubleValue.
				celula.setCellValue(item.getIpi().doubleValue());
				celula.setCellStyle(estiloCelulaRight);
				col++;
			}
			if (relatorio.isMostraPercentualIpi()) {
				celula = linha.createCell(col);
				celula.setCellValue(item.getPerIpi().doubleValue());
				celula.setCellStyle(estiloCelulaRight);
				col++;
			}
			if (relatorio.isMostraUltimoCusto()) {
				celula = linha.createCell(col);
				// The last cost goes through formataMoeda, the same formatting used for the sale
				// prices below.
				celula.setCellValue(GeneralUtils.formataMoeda(Double.valueOf(item.getUltimoCusto())));
				celula.setCellStyle(estiloCelulaRight);
				col++;
			}
			if (relatorio.isMostraPrecoVenda()) {
				for (Integer nLoja : relatorio.getnLojas()) {
					celula = linha.createCell(col);
					// Prices and margins are looked up by store number while iterating getnLojas
					// in the header's order, so the k-th column of each group matches the k-th
					// caption.
					celula.setCellValue(GeneralUtils.formataMoeda(item.getPrecosVenda().get(nLoja)));
					celula.setCellStyle(estiloCelulaRight);
					col++;
				}
			}
			if (relatorio.isMostraMargemCadastro()) {
				for (Integer nLoja : relatorio.getnLojas()) {
					celula = linha.createCell(col);
					// Margins are formatted with 2 decimals and '.' as the separator.
					celula.setCellValue(GeneralUtils.formataNumero(item.getMargensCadastro().get(nLoja), 2, '.'));
					celula.setCellStyle(estiloCelulaRight);
					col++;
				}
			}

			// Moves to the next item row.
			cursor++;
		}
		// Returns the index just after the last item row, which is one past the header when there
		// are no items.
		return cursor;
	}

	/**
	 * Writes the title block over sheet rows 1 to 9 and returns 9, the first free row index. Every
	 * row is merged from column A to the column named from calculaQtdCols. The region strings
	 * hard-code the A1-style row numbers, so each must match the cursor value reached at that
	 * step.
	 */
	private int criaCabecalho(RelatorioCadastroDeItens relatorioCadastroDeItens, SimpleDateFormat sdf, XSSFWorkbook wb,
			XSSFSheet sheet, int cursor) {
		XSSFRow linha = sheet.createRow(cursor);
		int qtdCols = calculaQtdCols(relatorioCadastroDeItens);
		// Converts the column count to a column letter, which becomes the right edge of every
		// merged region in the block.
		String ultimaColDoRelatorio = GeneralUtils.excelNumberColToName(qtdCols);
		XSSFCell celula = linha.createCell(0);
		celula.setCellValue("RELATÓRIO DE CADASTRO DE ITENS");
		// The title spans rows 1 to 3 of the sheet, forming a block three rows tall. Only index 0
		// is ever created as a row.
		CellRangeAddress regiao = CellRangeAddress.valueOf(new StringBuilder("A1:").append(ultimaColDoRelatorio).append("3").toString());
		sheet.addMergedRegion(regiao);

		XSSFCellStyle headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);

		Font fonteCabecalho = wb.createFont();
		fonteCabecalho.setBold(true);
		fonteCabecalho.setItalic(true);
		headerStyle.setFont(fonteCabecalho);
		headerStyle.setFillBackgroundColor(new XSSFColor(new byte[]{20,20,100}));
		headerStyle.setFillPattern((short)9);
		
		celula.setCellStyle(headerStyle);

		// Jumps to index 3, which is sheet row 4, because the merged title occupies rows 1 to 3.
		cursor = 3;
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		// Requires a non-null company and razao social in the session.
		celula.setCellValue(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
		regiao = CellRangeAddress.valueOf(new StringBuilder("A4:").append(ultimaColDoRelatorio).append("4").toString());
		sheet.addMergedRegion(regiao);

		headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		// This row uses a different fill color from the title but the same font and pattern.
		headerStyle.setFillBackgroundColor(new XSSFColor(new byte[]{110,110,110}));
		headerStyle.setFont(fonteCabecalho);
		headerStyle.setFillPattern((short)9);
		
		celula.setCellStyle(headerStyle);

		// CRIA A CÉLULA COM AS INFORMAÇÕES DAS LOJAS ABRANGIDAS PELO RELATÓRIO
		cursor++;
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);

		// Builds "LOJAS:" followed by each store number, with a comma after every number but the
		// last. For example, stores 1 and 3 give "LOJAS: 1, 3", and an empty store list leaves
		// just "LOJAS:".
		String textoLojas = "LOJAS:";
		final int qtdLojas = relatorioCadastroDeItens.getnLojas().size();
		for (int i = 0; i < qtdLojas; i++) {
			if (i == qtdLojas - 1) {
				textoLojas = new StringBuilder(textoLojas).append(" ").append(relatorioCadastroDeItens.getnLojas().get(i))
						.toString();
			} else {
				textoLojas = new StringBuilder(textoLojas).append(" ").append(relatorioCadastroDeItens.getnLojas().get(i))
						.append(",").toString();
			}
		}
		celula.setCellValue(textoLojas);
		regiao = CellRangeAddress.valueOf(new StringBuilder("A5:").append(ultimaColDoRelatorio).append("5").toString());
		sheet.addMergedRegion(regiao);

		headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.LEFT);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		headerStyle.setFont(fonteCabecalho);
		celula.setCellStyle(headerStyle);

		// CRIA A CÉLULA COM A INFORMAÇÃO DO SETOR
		cursor++;
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(new StringBuilder("SETOR: ")
				.append(relatorioCadastroDeItens.getSetor() != null ? relatorioCadastroDeItens.getSetor() : "TODOS")
				.toString());
		regiao = CellRangeAddress.valueOf(new StringBuilder("A6:").append(ultimaColDoRelatorio).append("6").toString());
		sheet.addMergedRegion(regiao);
		headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.LEFT);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		headerStyle.setFont(fonteCabecalho);
		celula.setCellStyle(headerStyle);

		// CRIA A CÉLULA COM A INFORMAÇÃO DO SUBSETOR
		cursor++;
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		celula.setCellValue(new StringBuilder("SUBSETOR: ").append(
				relatorioCadastroDeItens.getSubSetor() != null ? relatorioCadastroDeItens.getSubSetor() : "TODOS")
				.toString());
		regiao = CellRangeAddress.valueOf(new StringBuilder("A7:").append(ultimaColDoRelatorio).append("7").toString());
		sheet.addMergedRegion(regiao);
		headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.LEFT);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		headerStyle.setFont(fonteCabecalho);
		celula.setCellStyle(headerStyle);

		// CRIA A CÉLULA COM A DATA DE GERAÇÃO DO RELATÓRIO
		cursor++;
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		// The report date is formatted with the dd/MM/yyyy HH:mm:ss pattern created in gera.
		// getData must be non-null.
		celula.setCellValue(new StringBuilder("GERADO EM: ").append(sdf.format(relatorioCadastroDeItens.getData())).toString());
		regiao = CellRangeAddress.valueOf(new StringBuilder("A8:").append(ultimaColDoRelatorio).append("8").toString());
		sheet.addMergedRegion(regiao);
		headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.LEFT);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		headerStyle.setFont(fonteCabecalho);
		celula.setCellStyle(headerStyle);

		// LINHA EM BRANCO SEPARADORA
		cursor++;
		linha = sheet.createRow(cursor);
		celula = linha.createCell(0);
		// A blank separator row, merged and styled like the rows above it, sits between the block
		// and the table.
		celula.setCellValue("");
		regiao = CellRangeAddress.valueOf(new StringBuilder("A9:").append(ultimaColDoRelatorio).append("9").toString());
		sheet.addMergedRegion(regiao);
		headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HorizontalAlignment.CENTER);
		headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		headerStyle.setFont(fonteCabecalho);
		celula.setCellStyle(headerStyle);

		// cursor is 9 here, so the table header goes on sheet row 10.
		cursor++;
		return cursor;
	}

	/**
	 * Counts table columns: 2 fixed ones (barcode and description), 1 or 2 per enabled flag, and 1
	 * per store each for price and margin. For example, unidade comercial plus aliquota plus preco
	 * venda with three stores gives 2 + 1 + 2 + 3 = 8. The order of the tests doesn't matter, but
	 * the total must equal the columns criaTabelaItens writes.
	 */
	private int calculaQtdCols(RelatorioCadastroDeItens relatorio) {
		int qtdCols = 2;
		if(relatorio.isMostraUnidadeComercial())
			qtdCols++;
		if(relatorio.isMostraUnidadeEstoque())
			qtdCols++;
		if(relatorio.isMostraAliquota())
			qtdCols += 2;
		if(relatorio.isMostraBaseCreditoPis())
			qtdCols++;
		if(relatorio.isMostraCodigoNcm())
			qtdCols++;
		if(relatorio.isMostraMargemCadastro())
			qtdCols += relatorio.getnLojas().size();
		if(relatorio.isMostraPisCofins())
			qtdCols += 2;
		if(relatorio.isMostraIpi())
			qtdCols++;
		if(relatorio.isMostraPercentualIpi())
			qtdCols++;
		if(relatorio.isMostraPrecoVenda())
			qtdCols += relatorio.getnLojas().size();
		if(relatorio.isMostraUltimoCusto())
			qtdCols++;
		
		return qtdCols;
	}
}
