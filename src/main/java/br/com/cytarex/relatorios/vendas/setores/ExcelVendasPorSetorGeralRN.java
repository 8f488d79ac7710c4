/*
 * Builds a sheet named VENDAS_SETORES in a caller-supplied streaming workbook, listing sales per
 * sector for one store and date range. gera asks RelatorioVendasSetoresRN to compute the report,
 * then writes a fixed seven-row heading and one block per group below it. An int row cursor is
 * threaded through the writers: each one takes the next free 0-based row index and returns the
 * index just past the rows it wrote, so blocks stack with no overlap. Every call creates its own
 * cell styles and fonts on the workbook rather than sharing them.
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
 * Holds no state other than the session, so one instance can call gera more than once, but each
 * call needs a different workbook because the sheet name is fixed.
 */
public class ExcelVendasPorSetorGeralRN {

    /**
     * Used three ways: passed to the report computation, read for the company name in the heading,
     * and passed to connection-error handling.
     */
    private SessionObject sessionObject;

    public ExcelVendasPorSetorGeralRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * The argument only supplies the store, start date and end date; the local is then replaced by
     * the computed report. The workbook is only filled here, so the caller must still write it out
     * and dispose of it.
     */
    public void gera(RelatorioVendasSetores relatorioVendasSetores, SXSSFWorkbook wb) throws RNException {
        Connection conServerDBLogs = null;
        try {
            // This connection is used only by the exception handler below and is closed in finally
            // on every path.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());

            RelatorioVendasSetoresRN relatorioVendasSetoresRN = new RelatorioVendasSetoresRN(this.sessionObject);
            relatorioVendasSetores = relatorioVendasSetoresRN.gera(relatorioVendasSetores.getLoja().getnLoja(), relatorioVendasSetores.getDataInicial(), relatorioVendasSetores.getDataFinal(), true);

            // POI throws IllegalArgumentException if the workbook already has a sheet with this
            // name.
            SXSSFSheet sheet = wb.createSheet("VENDAS_SETORES");
            int cursor = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // The heading always takes rows 0 to 6, so this returns 7 and the first group block
            // starts at row 7.
            cursor = criaCabecalho(relatorioVendasSetores, sdf, wb, sheet, cursor);

            for (GrupoRelVendasSetores grupo : relatorioVendasSetores.getGrupos().values()) {
                cursor = criaBlocoGrupo(grupo, wb, sheet, cursor);
            }
        } catch (ConnectionException connectionException) {
            // Only ConnectionException is translated here; any other exception, including one from
            // the report computation or from POI, leaves this method unchanged after the finally
            // block runs.
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        } finally {
            try {
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
            }
        }
    }

    /**
     * Writes one group as a header row, one row per subgroup and a total row, then returns the
     * index after the total row. Columns A to D hold the group name, merged down the whole block;
     * columns E to J hold the figures.
     */
    private int criaBlocoGrupo(GrupoRelVendasSetores grupo, SXSSFWorkbook wb, SXSSFSheet sheet, int cursor) {
        // HEADER
        SXSSFRow linha = sheet.createRow(cursor);
        SXSSFCell celula = linha.createCell(0);
        celula.setCellValue(grupo.getDescricao().toUpperCase());
        // CellRangeAddress.valueOf takes 1-based row numbers, hence the +1. Worked example: cursor
        // 7 and 3 subgroups give "A8:D12", which is 0-based rows 7 to 11: header 7, subgroups 8 to
        // 10 and total 11. The method returns 12. With no subgroups the range still spans the
        // header and total rows.
        CellRangeAddress regiao = CellRangeAddress.valueOf("A" + (cursor + 1) + ":D" + (cursor + 2 + grupo.getSubGrupos().size()));
        sheet.addMergedRegion(regiao);
        CellStyle headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        headerFont.setItalic(true);
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerStyle.setFont(headerFont);
        // Converts the indexed dark blue to the short index that the fill color setter expects.
        headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setWrapText(true);
        // This white-on-blue style is reused for the column titles and for every cell of the total
        // row.
        celula.setCellStyle(headerStyle);

        // HEADER VALORES
        celula = linha.createCell(4);
        celula.setCellValue("SUBSETOR");
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(5);
        celula.setCellValue("VALOR TOTAL");
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(6);
        celula.setCellValue("CUSTO TOTAL");
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(7);
        celula.setCellValue("CUSTO TOTAL (ÚLT CUSTO)");
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(8);
        celula.setCellValue("MARGEM LUCRO BRUTO(%)");
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(9);
        celula.setCellValue("PART(%)");
        celula.setCellStyle(headerStyle);
        // Advances past the header row before the subgroup rows are written.
        cursor++;

        // LOOP SUB GRUPOS
        for (GrupoSubRelVendasSetores subGrupo : grupo.getSubGrupos().values()) {
            linha = sheet.createRow(cursor);
            // Two styles are created for each subgroup row: a left-aligned one for the name and a
            // right-aligned one shared by the five value cells.
            CellStyle headerStyleSub = wb.createCellStyle();
            headerStyleSub.setAlignment(HorizontalAlignment.LEFT);
            celula = linha.createCell(4);
            celula.setCellValue(subGrupo.getDescricao().toUpperCase());
            celula.setCellStyle(headerStyleSub);
            headerStyleSub = wb.createCellStyle();
            headerStyleSub.setAlignment(HorizontalAlignment.RIGHT);
            celula = linha.createCell(5);
            // Figures are stored as text built by formataMoeda, not as numbers, and the last two
            // columns append a percent sign.
            celula.setCellValue(GeneralUtils.formataMoeda(subGrupo.getValorTotal()));
            celula.setCellStyle(headerStyleSub);
            celula = linha.createCell(6);
            celula.setCellValue(GeneralUtils.formataMoeda(subGrupo.getCustoTotal()));
            celula.setCellStyle(headerStyleSub);
            celula = linha.createCell(7);
            celula.setCellValue(GeneralUtils.formataMoeda(subGrupo.getCustoTotalUltimoCusto()));
            celula.setCellStyle(headerStyleSub);
            celula = linha.createCell(8);
            celula.setCellValue(GeneralUtils.formataMoeda(subGrupo.getPercMedioLucro()) + "%");
            celula.setCellStyle(headerStyleSub);
            celula = linha.createCell(9);
            celula.setCellValue(GeneralUtils.formataMoeda(subGrupo.getPercParticipacao()) + "%");
            celula.setCellStyle(headerStyleSub);
            cursor++;
        }

        // TOTAL
        linha = sheet.createRow(cursor);
        // The empty SUBSETOR cell is still styled so that the blue fill of the total row spans
        // columns E to J.
        celula = linha.createCell(4);
        celula.setCellValue("");
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(5);
        celula.setCellValue(GeneralUtils.formataMoeda(grupo.getValorTotal()));
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(6);
        celula.setCellValue(GeneralUtils.formataMoeda(grupo.getCustoTotal()));
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(7);
        celula.setCellValue(GeneralUtils.formataMoeda(grupo.getCustoTotalUltimoCusto()));
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(8);
        celula.setCellValue(GeneralUtils.formataMoeda(grupo.getPercMedioLucro()) + "%");
        celula.setCellStyle(headerStyle);
        celula = linha.createCell(9);
        celula.setCellValue(GeneralUtils.formataMoeda(grupo.getPercParticipacao()) + "%");
        celula.setCellStyle(headerStyle);
        cursor++;
        // The next block starts directly on this row, with no blank row between groups.
        return cursor;
    }

    /**
     * Lays out the heading at fixed positions. Its merged ranges are hard-coded, such as A1:J2,
     * and the cursor is reset to 2 below, so the result is correct only when it is called with
     * cursor 0, as gera does. Rows: 0 to 1 title, 2 company, 3 store, 4 totals, 5 period, 6 blank.
     * It returns 7.
     */
    private int criaCabecalho(RelatorioVendasSetores relatorioVendasSetores, SimpleDateFormat sdf, SXSSFWorkbook wb, SXSSFSheet sheet, int cursor) {
        SXSSFRow linha = sheet.createRow(cursor);
        SXSSFCell celula = linha.createCell(0);
        celula.setCellValue("VENDAS POR SETOR");
        // The title spans two rows, 1 and 2 in 1-based terms, so 0-based row 1 is never created
        // and the company line must start at index 2.
        CellRangeAddress regiao = CellRangeAddress.valueOf("A1:J2");
        sheet.addMergedRegion(regiao);
        CellStyle headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        headerFont.setItalic(true);
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerStyle.setFont(headerFont);
        headerStyle.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setWrapText(true);
        celula.setCellStyle(headerStyle);

        // EMPRESA
        cursor = 2;
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue(this.sessionObject.getEmpresa().getRazaoSocial().toUpperCase());
        regiao = CellRangeAddress.valueOf("A3:J3");
        sheet.addMergedRegion(regiao);
        celula.setCellStyle(headerStyle);
        cursor++;

        // LOJA
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue("LOJA: " + relatorioVendasSetores.getLoja().getnLoja() + " - " + relatorioVendasSetores.getLoja().getFantasia());
        regiao = CellRangeAddress.valueOf("A4:J4");
        sheet.addMergedRegion(regiao);
        // From here on, the styles use a new font with no white color, so these rows appear bold
        // italic in the default color without the blue fill.
        headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.LEFT);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerFont = wb.createFont();
        headerFont.setBold(true);
        headerFont.setItalic(true);
        headerStyle.setFont(headerFont);
        celula.setCellStyle(headerStyle);
        cursor++;

        // VALOR TOTAL
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue("VALOR TOTAL: " + GeneralUtils.formataMoeda(relatorioVendasSetores.getValorTotal()));
        // Row 5 (1-based) is split into three merged areas, A to C, D to F and G to I, for the
        // value and cost totals. The margin in column J is left unmerged.
        regiao = CellRangeAddress.valueOf("A5:C5");
        sheet.addMergedRegion(regiao);
        headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.LEFT);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        // The same bold italic font object is shared by the remaining heading styles on rows 5 to
        // 7.
        headerStyle.setFont(headerFont);
        celula.setCellStyle(headerStyle);

        // CUSTO TOTAL
        celula = linha.createCell(3);
        celula.setCellValue("CUSTO TOTAL: " + GeneralUtils.formataMoeda(relatorioVendasSetores.getCustoTotal()));
        regiao = CellRangeAddress.valueOf("D5:F5");
        sheet.addMergedRegion(regiao);
        headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.LEFT);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFont(headerFont);
        celula.setCellStyle(headerStyle);

        // CUSTO TOTAL (ÚLT CUSTO)
        celula = linha.createCell(6);
        celula.setCellValue("CUSTO TOTAL (ÚLT CUSTO): " + GeneralUtils.formataMoeda(relatorioVendasSetores.getCustoTotalUltimoCusto()));
        regiao = CellRangeAddress.valueOf("G5:I5");
        sheet.addMergedRegion(regiao);
        headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.LEFT);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFont(headerFont);
        celula.setCellStyle(headerStyle);

        // MARGEM DE LUCRO (mesma linha)
        celula = linha.createCell(9);
        celula.setCellValue("MARGEM DE LUCRO BRUTO: " + GeneralUtils.formataMoeda(relatorioVendasSetores.getPercMedioLucro()) + "%");
        headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.LEFT);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFont(headerFont);
        celula.setCellStyle(headerStyle);
        cursor++;

        // PERIODO
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        // Renders the period as two dd/MM/yyyy dates joined by " ATÉ ". The SimpleDateFormat comes
        // from gera and is used on one thread only here.
        celula.setCellValue(new StringBuilder().append(sdf.format(relatorioVendasSetores.getDataInicial())).append(" ATÉ ").append(sdf.format(relatorioVendasSetores.getDataFinal())).toString());
        regiao = CellRangeAddress.valueOf("A6:J6");
        sheet.addMergedRegion(regiao);
        headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFont(headerFont);
        celula.setCellStyle(headerStyle);
        cursor++;

        // LINHA EM BRANCO
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellValue("");
        // A merged empty row separates the heading from the first group block. That is why the
        // method returns 7, not 6.
        regiao = CellRangeAddress.valueOf("A7:J7");
        sheet.addMergedRegion(regiao);
        headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFont(headerFont);
        celula.setCellStyle(headerStyle);
        cursor++;
        return cursor;
    }
}
