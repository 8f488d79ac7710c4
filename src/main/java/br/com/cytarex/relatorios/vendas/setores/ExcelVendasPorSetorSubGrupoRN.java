/*
 * Builds one worksheet of sales for a single sector subgroup inside a streaming POI workbook that
 * the caller supplies. gera regenerates the sector sales report for the store and date range
 * carried by the given report and picks the group and subgroup by code. It then writes rows from
 * top to bottom: a fixed header from criaCabecalho, and for each brand-group section a four-row
 * totals block, a column-title row and one row per item sorted by description. Each writer takes
 * the next free zero-based row index and returns the one after what it wrote, so this cursor is
 * the only state passed between them and rows are created in ascending order. The workbook is
 * filled here but not written out or closed.
 */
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

/**
 * Holds only the session, which is used to rebuild the sector report, to translate connection
 * errors and to put the company name in the header.
 */
public class ExcelVendasPorSetorSubGrupoRN {

    private SessionObject sessionObject;

    public ExcelVendasPorSetorSubGrupoRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * relatorio supplies only the store number and the date range, because it is replaced by a
     * freshly generated report before anything else is read from it. A ConnectionException is
     * turned into the exception built by ExceptionUtils and thrown. The sheet name is fixed, and
     * POI refuses a second sheet with an existing name, so a workbook can receive this sheet only
     * once.
     */
    public void gera(int codGrupo, int codSubGrupo, RelatorioVendasSetores relatorio, SXSSFWorkbook wb) throws RNException {
        Connection conServerDBLogs = null;

        try {
            // In this method the connection is used only when handling a ConnectionException and
            // when closing it in the finally block.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            RelatorioVendasSetoresRN relatorioVendasSetoresRN = new RelatorioVendasSetoresRN(sessionObject);
            // The boolean argument is passed through unchanged to RelatorioVendasSetoresRN.
            // Reassigning the parameter does not change the caller's reference.
            relatorio = relatorioVendasSetoresRN.gera(relatorio.getLoja().getnLoja(), relatorio.getDataInicial(), relatorio.getDataFinal(), true);

            GrupoRelVendasSetores grupo = relatorio.getGrupos().get(codGrupo);
            GrupoSubRelVendasSetores subGrupo = grupo.getSubGrupos().get(codSubGrupo);
            SXSSFSheet sheet = wb.createSheet("VENDAS_SUBSETOR");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // The header starts at row 0 and returns the first free row, which the loop below then
            // carries through every section.
            int cursor = criaCabecalho(relatorio, grupo, subGrupo, sdf, wb, sheet, 0);

            // Sections follow the iteration order of the subgroup's brand-group map, while items
            // inside a section are re-sorted by description. SXSSF streams rows out of its
            // in-memory window, so rows are created only in ascending order, as this cursor
            // ensures, and earlier rows are never revisited.
            for (GrupoMarcaRelVendasSetores sessao : subGrupo.getGruposMarca().values()) {
                cursor = montaBlocoGrupoMarca(sheet, wb, cursor, sessao);
                cursor = montaTitulosItens(sheet, wb, cursor);
                cursor = montaLinhasItens(getAsSortedList(sessao.getItens().values()), sheet, wb, cursor);
            }

        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        } finally {
            // Any failure while closing is only printed to standard error and never replaces the
            // method's own outcome. This includes the case where no connection was obtained and
            // the variable is still null.
            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println(new StringBuilder("Erro no fechmaneto da conexão com banco de dados em ").append(getClass()).toString());
            }
        }
    }

    /**
     * Copies the values so the item map itself is untouched, then sorts with String.compareTo on
     * the description. The sort is case-sensitive and goes by character code, so "Zebra" comes
     * before "abacate". A null description throws during the sort.
     */
    private List<ItemRelVendasSetores> getAsSortedList(Collection<ItemRelVendasSetores> collection) {
        List<ItemRelVendasSetores> list = new ArrayList<>(collection);

        list.sort((a, b) -> a.getDescricao().compareTo(b.getDescricao()));

        return list;
    }

    /**
     * Writes a four-row block starting at cursor: the section name in a merged A-F area and, in
     * column G, one total per row (value, cost, last-cost cost and gross margin). Returns cursor +
     * 4; for example, cursor 9 fills rows 9 to 12, merges A10:F13 and returns 13. Each call
     * registers a new font and cell style with the workbook.
     */
    private int montaBlocoGrupoMarca(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor, GrupoMarcaRelVendasSetores sessao) {
        Font fontBlocoSessao = wb.createFont();
        fontBlocoSessao.setBold(true);
        fontBlocoSessao.setItalic(true);
        CellStyle styleBlocoSessao = wb.createCellStyle();
        styleBlocoSessao.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
        styleBlocoSessao.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleBlocoSessao.setAlignment(HorizontalAlignment.CENTER);
        styleBlocoSessao.setVerticalAlignment(VerticalAlignment.CENTER);
        styleBlocoSessao.setFont(fontBlocoSessao);

        SXSSFRow linhaItem = sheet.createRow(cursor);
        cursor++;

        // o título da sessão ocupa as colunas A-F desta linha e das três seguintes
        int qtdLinhasAdicionais = 3;
        // cursor was just incremented, so it now equals the 1-based Excel number of the row
        // created above. Adding 3 reaches the fourth row of the block, and that row is created
        // further down before the method returns.
        CellRangeAddress regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":F").append(cursor + qtdLinhasAdicionais).toString());
        sheet.addMergedRegion(regiao);

        SXSSFCell cell = linhaItem.createCell(0);
        cell.setCellStyle(styleBlocoSessao);
        cell.setCellValue(new StringBuilder("SESSÃO ").append(sessao.getDescricao()).toString());

        // Column G sits right after the merged A-F area, so the totals never fall inside the
        // merge.
        int indiceCelulaTotais = GeneralUtils.excelColToNumber("G") - 1;
        cell = linhaItem.createCell(indiceCelulaTotais);
        cell.setCellStyle(styleBlocoSessao);
        cell.setCellValue(new StringBuilder("VALOR TOTAL: ").append(GeneralUtils.formataMoeda(sessao.getValorTotal())).toString());

        cursor++;
        // Each increment moves cursor one past the next row, so cursor - 1 is the row being
        // created. After the last of the three rows, cursor points past the block.
        linhaItem = sheet.createRow(cursor - 1);

        cell = linhaItem.createCell(indiceCelulaTotais);
        cell.setCellStyle(styleBlocoSessao);
        cell.setCellValue(new StringBuilder("CUSTO TOTAL: ").append(GeneralUtils.formataMoeda(sessao.getCustoTotal())).toString());

        cursor++;
        linhaItem = sheet.createRow(cursor - 1);

        cell = linhaItem.createCell(indiceCelulaTotais);
        cell.setCellStyle(styleBlocoSessao);
        cell.setCellValue(new StringBuilder("CUSTO TOTAL (ÚLT CUSTO): ").append(GeneralUtils.formataMoeda(sessao.getCustoTotalUltimoCusto())).toString());

        cursor++;
        linhaItem = sheet.createRow(cursor - 1);

        cell = linhaItem.createCell(indiceCelulaTotais);
        cell.setCellStyle(styleBlocoSessao);
        // The margin comes from the value and the cost total, not from the last-cost total. It is
        // formatted with the currency helper before the percent sign is appended.
        cell.setCellValue(new StringBuilder("LUCRO BRUTO: ").append(GeneralUtils.formataMoeda(GeneralUtils.calculaMargemDeLucroBruto(sessao.getValorTotal(), sessao.getCustoTotal()))).append("%").toString());

        return cursor;
    }

    /**
     * Writes one row per item from cursor downward, in the same seven columns as the titles from
     * montaTitulosItens, with text left-aligned and numbers right-aligned. Returns the row after
     * the last item. An empty list writes nothing and returns cursor unchanged.
     */
    private int montaLinhasItens(List<ItemRelVendasSetores> itens, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
        CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
        Font fontTitulosItem = wb.createFont();
        fontTitulosItem.setBold(true);
        fontTitulosItem.setItalic(true);
        linhaTitulosItemStyleRight.setFont(fontTitulosItem);
        linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);

        CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
        linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
        linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

        for (ItemRelVendasSetores item : itens) {
            SXSSFRow linhaItem = sheet.createRow(cursor);
            SXSSFCell cell;
            int indCell = 0;

            cell = linhaItem.createCell(indCell++);
            cell.setCellStyle(linhaTitulosItemStyleLeft);
            cell.setCellValue(item.getCodigoBarra());

            cell = linhaItem.createCell(indCell++);
            cell.setCellStyle(linhaTitulosItemStyleLeft);
            cell.setCellValue(item.getDescricao());

            cell = linhaItem.createCell(indCell++);
            cell.setCellStyle(linhaTitulosItemStyleRight);
            cell.setCellValue(GeneralUtils.formataNumero(item.getQtdTotalVendida(), 2, '.'));

            cell = linhaItem.createCell(indCell++);
            cell.setCellStyle(linhaTitulosItemStyleRight);
            cell.setCellValue(GeneralUtils.formataMoeda(item.getValorTotal()));

            cell = linhaItem.createCell(indCell++);
            cell.setCellStyle(linhaTitulosItemStyleRight);
            cell.setCellValue(GeneralUtils.formataMoeda(item.getCustoTotalNoCupom()));

            cell = linhaItem.createCell(indCell++);
            cell.setCellStyle(linhaTitulosItemStyleRight);
            // The last-cost total is derived here rather than read from the item. It is the store
            // cost times the quantity sold, for example 2.50 × 4 = 10.00, and 0 when the item has
            // no store cost.
            cell.setCellValue(GeneralUtils.formataMoeda((item.getCustoLoja() != null ? item.getCustoLoja().getCusto() : 0.0) * item.getQtdTotalVendida()));

            cell = linhaItem.createCell(indCell++);
            cell.setCellStyle(linhaTitulosItemStyleRight);
            // The percentage uses the receipt cost written in column E, not the last-cost figure
            // in column F.
            cell.setCellValue(new StringBuilder(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(item.getValorTotal(), item.getCustoTotalNoCupom()), 2, '.')).append("%").toString());

            cursor++;
        }

        return cursor;
    }

    /**
     * Writes one grey title row at cursor and returns cursor + 1. The seven labels are in the same
     * order as the cells in montaLinhasItens, so a column added to one must also be added to the
     * other.
     */
    private int montaTitulosItens(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
        CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
        Font fontTitulosItem = wb.createFont();
        fontTitulosItem.setBold(true);
        fontTitulosItem.setItalic(true);
        linhaTitulosItemStyleRight.setFont(fontTitulosItem);
        linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
        linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);

        CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
        linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
        linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
        linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

        SXSSFRow linhaItem = sheet.createRow(cursor);
        SXSSFCell cell;
        int indCell = 0;

        cell = linhaItem.createCell(indCell++);
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("COD BARRAS");

        cell = linhaItem.createCell(indCell++);
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("DESCRIÇÃO");

        cell = linhaItem.createCell(indCell++);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("QUATIDADE");

        cell = linhaItem.createCell(indCell++);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("VALOR TOTAL");

        cell = linhaItem.createCell(indCell++);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("CUSTO TOTAL");

        cell = linhaItem.createCell(indCell++);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("CUSTO TOTAL (ÚLT CUSTO)");

        cell = linhaItem.createCell(indCell++);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("LUCRO(%)");

        cursor++;

        return cursor;
    }

    /**
     * Fills rows 0 and 2 to 9 and returns 10. Row 0 holds a title merged over A1:G2, followed by
     * four white-on-dark-blue lines for company, store, sector and subsector. Then come four black
     * lines for the date range and the subgroup's value, cost and margin. The cursor argument
     * places only the first row; the title merge and the jump to row 2 are fixed, so this layout
     * holds only when called with 0, as gera does.
     */
    private int criaCabecalho(RelatorioVendasSetores relatorio, GrupoRelVendasSetores grupo, GrupoSubRelVendasSetores subGrupo, SimpleDateFormat sdf, SXSSFWorkbook wb, SXSSFSheet sheet,
            int cursor) {
        SXSSFRow linha = sheet.createRow(cursor);
        SXSSFCell celula = linha.createCell(0);
        celula.setCellValue("VENDAS");
        CellRangeAddress regiao = CellRangeAddress.valueOf("A1:G2");
        sheet.addMergedRegion(regiao);

        Font fontBranca = wb.createFont();
        fontBranca.setBold(true);
        fontBranca.setItalic(true);
        fontBranca.setColor(IndexedColors.WHITE.getIndex());
        CellStyle style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setFont(fontBranca);
        style.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setWrapText(true);
        celula.setCellStyle(style);

        // Linha 2 (Razão Social)
        cursor = 2;
        style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.LEFT);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setFont(fontBranca);
        style.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setWrapText(true);

        // Row 1 is left uncreated because the A1:G2 merge already covers it.
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
        cursor++;
        // This uses the same 1-based step as the section block: creating the row at index 2 makes
        // cursor 3, which gives the one-row merge A3:G3.
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue(new StringBuilder("LOJA: ").append(relatorio.getLoja().getnLoja()).append(" - ").append(relatorio.getLoja().getFantasia()).toString());
        cursor++;
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue(new StringBuilder("SETOR: ").append(grupo.getDescricao()).toString());
        cursor++;
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue(new StringBuilder("SUBSETOR: ").append(subGrupo.getDescricao()).toString());
        cursor++;
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        // The remaining four lines use black text and no fill.
        Font fontPreta = wb.createFont();
        fontPreta.setBold(true);
        fontPreta.setItalic(true);
        fontPreta.setColor(IndexedColors.BLACK.getIndex());
        style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.LEFT);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        style.setFont(fontPreta);
        style.setWrapText(true);

        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        // Both dates use the dd/MM/yyyy pattern set up in gera and are joined by " ATÉ ".
        celula.setCellValue(new StringBuilder(sdf.format(relatorio.getDataInicial())).append(" ATÉ ").append(sdf.format(relatorio.getDataFinal())).toString());
        cursor++;
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue(new StringBuilder("VALOR TOTAL: ").append(GeneralUtils.formataMoeda(subGrupo.getValorTotal())).toString());
        cursor++;
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue(new StringBuilder("CUSTO TOTAL: ").append(GeneralUtils.formataMoeda(subGrupo.getCustoTotal())).toString());
        cursor++;
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        // Unlike in the section blocks, the subgroup margin goes through formataNumero with the
        // same arguments as the item rows before the percent sign is appended.
        celula.setCellValue(new StringBuilder("MARGEM DE LUCRO BRUTO: ").append(GeneralUtils.formataNumero(GeneralUtils.calculaMargemDeLucroBruto(subGrupo.getValorTotal(), subGrupo.getCustoTotal()), 2, '.')).append("%")
                .toString());
        cursor++;
        regiao = CellRangeAddress.valueOf(new StringBuilder("A").append(cursor).append(":G").append(cursor).toString());
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(style);

        return cursor;
    }
}
