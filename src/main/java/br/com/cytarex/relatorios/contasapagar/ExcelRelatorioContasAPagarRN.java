/*
 * Writes an accounts-payable report into one sheet named "CONTAS A PAGAR" in a streaming workbook
 * that the caller supplies. gera first has RelatorioContasAPagarRN compute the report. It then
 * fills three blocks in a fixed order: a merged title and summary header, one row of column
 * titles, and one row per account. Each helper takes a zero-based row cursor and returns the next
 * free row, so every block starts directly below the one before it. Every row uses columns 0 to
 * 13, and every merged banner ends at lastColumn.
 */
package br.com.cytarex.relatorios.contasapagar;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;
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

/**
 * Holds only the session and a column name fixed at construction. POI rejects a second sheet with
 * the same name in one workbook, so each workbook can take this report once.
 */
public class ExcelRelatorioContasAPagarRN {

    private SessionObject sessionObject;
    /**
     * Column name for number 14. Every merged header range ends here, so the banners span the same
     * fourteen columns (indexes 0 to 13) that the data rows fill.
     */
    private final String lastColumn;

    public ExcelRelatorioContasAPagarRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
        this.lastColumn = GeneralUtils.excelNumberColToName(14);
    }

    /**
     * The report is computed before the try block, so an RNException from that call reaches the
     * caller without going through trataRNException. The workbook belongs to the caller: this
     * method adds a sheet but never writes or closes the workbook. The cursor returned by the last
     * step is not used.
     */
    public void gera(final Date dataInicial, final Date dataFinal, Integer nLoja, OPCOES_DATAS OPCAO_DATA, TIPO_PLANO_DE_CONTAS tipoPlanoDeContas, SITUACAO_CONTAS situacaoConta, final String nomeFornecedor, final String termoObservacao, Map.Entry<Integer, Integer>[] planosGruposESubs, SXSSFWorkbook wb) throws RNException {
        RelatorioContasAPagarRN relatorioContasAPagarRN = new RelatorioContasAPagarRN(this.sessionObject);
        RelatorioContasAPagar relatorio = relatorioContasAPagarRN.gera(dataInicial, dataFinal, nLoja, OPCAO_DATA, tipoPlanoDeContas, situacaoConta, nomeFornecedor, termoObservacao, planosGruposESubs);
        Connection conServerDBLogs = null;
        try {
            // In this method the connection is used only by the exception handlers below. If
            // opening it fails, the variable is still null when the handler receives it.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            SXSSFSheet sheet = wb.createSheet("CONTAS A PAGAR");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

            int cursor = 0;

            // The order of these calls matters. SXSSF writes rows out in increasing order, so each
            // block must be built below the previous one. Starting from 0, the header fills rows 0
            // to 13, the column titles go on row 14, and the accounts start at row 15.
            cursor = this.montaCabecalho(relatorio, sdf, sheet, wb, cursor);
            cursor = criaColunasHeaderContas(sheet, wb, cursor);
            cursor = criaLinhasContas(relatorio.getContas(), sdf, formatter, sheet, wb, cursor);
        } catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
        } catch (RNException rnException) {
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, this.sessionObject);
        } finally {
            try {
                // A failure while closing is only printed, so it cannot replace an exception
                // already thrown above. Because the catch takes any Exception, this also covers a
                // connection that was never opened.
                conServerDBLogs.close();
            } catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }

    /**
     * The three styles and their font are created once per call and shared by every row, which
     * keeps the workbook's style table from growing with the row count. Dates and amounts are
     * written as formatted text, not as numeric or date cells. The method returns the cursor plus
     * contas.size(); an empty list writes nothing and returns the cursor unchanged.
     */
    private int criaLinhasContas(List<ContaPaga> contas, SimpleDateFormat sdf, DateTimeFormatter formatter, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
        Font fontPagamento = wb.createFont();
        fontPagamento.setBold(true);
        fontPagamento.setItalic(true);
        CellStyle linhaPagamentoStyleLeft = wb.createCellStyle();
        linhaPagamentoStyleLeft.setFont(fontPagamento);
        linhaPagamentoStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaPagamentoStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaPagamentoStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaPagamentoStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

        CellStyle linhaPagamentoStyleCenter = wb.createCellStyle();
        linhaPagamentoStyleCenter.setFont(fontPagamento);
        linhaPagamentoStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaPagamentoStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaPagamentoStyleCenter.setAlignment(HorizontalAlignment.CENTER);
        linhaPagamentoStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);

        CellStyle linhaPagamentoStyleRight = wb.createCellStyle();
        linhaPagamentoStyleRight.setFont(fontPagamento);
        linhaPagamentoStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaPagamentoStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaPagamentoStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaPagamentoStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);

        // Each account fills cells 0 to 13 in the same order as the titles written by
        // criaColunasHeaderContas.
        for (ContaPaga conta : contas) {
            SXSSFRow linha = sheet.createRow(cursor);
            SXSSFCell cell = linha.createCell(0);
            cell.setCellValue(sdf.format(conta.getDataLancamento()));
            cell.setCellStyle(linhaPagamentoStyleCenter);
            cell = linha.createCell(1);
            cell.setCellValue(sdf.format(conta.getDataVencimento()));
            cell.setCellStyle(linhaPagamentoStyleCenter);
            cell = linha.createCell(2);
            // The payment date follows a fixed order of payment sources. If
            // getBancoContasAPagarBaixa is set, its payment date is used; otherwise, if a
            // bank-account name is set, the compensated date is used; otherwise the third-party
            // payment date, if present; otherwise the cell is empty. Cells 4 and 10 use the same
            // order.
            cell.setCellValue(conta.getBancoContasAPagarBaixa() != null ? conta.getDataPagamentoContasAPagarBaixa().format(formatter) : conta.getNomeBancoContasAPagarBaixaContaBanco() != null ? conta.getDataCompensadoContasAPagarBaixaConta().format(formatter) : conta.getDataPagamentoContasAPagarBaixaTerceiros() != null ? conta.getDataPagamentoContasAPagarBaixaTerceiros().format(formatter) : "");
            cell.setCellStyle(linhaPagamentoStyleCenter);
            cell = linha.createCell(3);
            cell.setCellValue(GeneralUtils.formataMoeda(conta.getValor()));
            cell.setCellStyle(linhaPagamentoStyleRight);
            cell = linha.createCell(4);
            // Realized amount, chosen in the same order as the payment date and 0 when no payment
            // source applies. For example, with no first bank but a bank-account name set, the
            // value comes from getValorPagoContasAPagarBaixaConta.
            cell.setCellValue(GeneralUtils.formataMoeda(Double.valueOf(conta.getBancoContasAPagarBaixa() != null ? conta.getValorPagoContasAPagarBaixa().doubleValue() : conta.getNomeBancoContasAPagarBaixaContaBanco() != null ? conta.getValorPagoContasAPagarBaixaConta().doubleValue() : conta.getDataPagamentoContasAPagarBaixaTerceiros() != null ? conta.getValorBaixaContasAPagarBaixaTerceiros().doubleValue() : 0d)));
            cell.setCellStyle(linhaPagamentoStyleRight);
            cell = linha.createCell(5);
            cell.setCellValue(GeneralUtils.formataMoeda(conta.getTotalDevedor()));
            cell.setCellStyle(linhaPagamentoStyleRight);
            cell = linha.createCell(6);
            cell.setCellValue(GeneralUtils.formataMoeda(conta.getAcrescimo()));
            cell.setCellStyle(linhaPagamentoStyleRight);
            cell = linha.createCell(7);
            cell.setCellValue(GeneralUtils.formataMoeda(conta.getDesconto()));
            cell.setCellStyle(linhaPagamentoStyleRight);
            cell = linha.createCell(8);
            cell.setCellValue(conta.getHistorico());
            cell.setCellStyle(linhaPagamentoStyleLeft);
            cell = linha.createCell(9);
            cell.setCellValue(conta.getnDoc());
            cell.setCellStyle(linhaPagamentoStyleRight);
            cell = linha.createCell(10);
            // Bank text, chosen in the same order as the payment date. With bank-account name B,
            // agency 12 and account 345, the cell reads "B - Agência : 12 - Conta : 345". A
            // third-party payment shows "CHEQUE CLIENTE", and no payment source shows an empty
            // string.
            cell.setCellValue(conta.getBancoContasAPagarBaixa() != null ? conta.getBancoContasAPagarBaixa() : conta.getNomeBancoContasAPagarBaixaContaBanco() != null ? conta.getNomeBancoContasAPagarBaixaContaBanco() + " - Agência : " + conta.getnAgenciaContasAPagarBaixaConta() + " - Conta : " + conta.getnContaContasAPagarBaixaConta() : conta.getDataPagamentoContasAPagarBaixaTerceiros() != null ? "CHEQUE CLIENTE" : "");
            cell.setCellStyle(linhaPagamentoStyleLeft);
            cell = linha.createCell(11);
            cell.setCellValue(conta.getTipoPagamento());
            cell.setCellStyle(linhaPagamentoStyleLeft);
            cell = linha.createCell(12);
            // An account without a supplier gets an empty cell instead of a lookup on null.
            cell.setCellValue(conta.getFornecedor() != null ? conta.getFornecedor().getNome() : "");
            cell.setCellStyle(linhaPagamentoStyleLeft);
            cell = linha.createCell(13);
            // The status comes only from isPaga and does not depend on which payment source filled
            // the columns above.
            cell.setCellValue(conta.isPaga() ? "PAGA" : "EM ABERTO");
            cell.setCellStyle(linhaPagamentoStyleCenter);
            // Advancing once per account keeps the returned cursor pointing at the first row below
            // the list.
            cursor++;
        }
        return cursor;
    }

    /**
     * Writes the single column-title row at the cursor and returns the cursor plus one. One font
     * object is created and shared by all three styles.
     */
    private int criaColunasHeaderContas(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
        CellStyle linhaTituloContasStyleCenter = wb.createCellStyle();
        Font fontPagamento = wb.createFont();
        fontPagamento.setBold(true);
        fontPagamento.setItalic(true);

        linhaTituloContasStyleCenter.setFont(fontPagamento);
        linhaTituloContasStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_25_PERCENT).getIndex());
        linhaTituloContasStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTituloContasStyleCenter.setAlignment(HorizontalAlignment.CENTER);
        linhaTituloContasStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);

        CellStyle linhaTituloContasStyleLeft = wb.createCellStyle();
        fontPagamento.setBold(true);
        fontPagamento.setItalic(true);
        linhaTituloContasStyleLeft.setFont(fontPagamento);
        linhaTituloContasStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_25_PERCENT).getIndex());
        linhaTituloContasStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTituloContasStyleLeft.setAlignment(HorizontalAlignment.CENTER);
        linhaTituloContasStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);

        CellStyle linhaTituloContasStyleRight = wb.createCellStyle();
        fontPagamento.setBold(true);
        fontPagamento.setItalic(true);
        linhaTituloContasStyleRight.setFont(fontPagamento);
        linhaTituloContasStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_25_PERCENT).getIndex());
        linhaTituloContasStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTituloContasStyleRight.setAlignment(HorizontalAlignment.CENTER);
        linhaTituloContasStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);

        // The titles' cell indexes must stay matched to the indexes used in criaLinhasContas.
        // Moving a column in one method without the other shifts the labels away from their data.
        SXSSFRow linha = sheet.createRow(cursor);
        SXSSFCell cell = linha.createCell(0);
        cell.setCellValue("DATA LANCTO");
        cell.setCellStyle(linhaTituloContasStyleCenter);
        cell = linha.createCell(1);
        cell.setCellValue("DATA VENCTO");
        cell.setCellStyle(linhaTituloContasStyleCenter);
        cell = linha.createCell(2);
        cell.setCellValue("DATA PAGTO");
        cell.setCellStyle(linhaTituloContasStyleCenter);
        cell = linha.createCell(3);
        cell.setCellValue("PREVISTO");
        cell.setCellStyle(linhaTituloContasStyleRight);
        cell = linha.createCell(4);
        cell.setCellValue("REALIZADO");
        cell.setCellStyle(linhaTituloContasStyleRight);
        cell = linha.createCell(5);
        cell.setCellValue("DEVEDOR");
        cell.setCellStyle(linhaTituloContasStyleRight);
        cell = linha.createCell(6);
        cell.setCellValue("ACRÉSCIMO");
        cell.setCellStyle(linhaTituloContasStyleRight);
        cell = linha.createCell(7);
        cell.setCellValue("DESCONTO");
        cell.setCellStyle(linhaTituloContasStyleRight);
        cell = linha.createCell(8);
        cell.setCellValue("HISTÓRICO");
        cell.setCellStyle(linhaTituloContasStyleLeft);
        cell = linha.createCell(9);
        cell.setCellValue("DOCUMENTO");
        cell.setCellStyle(linhaTituloContasStyleRight);
        cell = linha.createCell(10);
        cell.setCellValue("BANCO");
        cell.setCellStyle(linhaTituloContasStyleLeft);
        cell = linha.createCell(11);
        cell.setCellValue("TIPO DE PAGAMENTO");
        cell.setCellStyle(linhaTituloContasStyleLeft);
        cell = linha.createCell(12);
        cell.setCellValue("FORNECEDOR");
        cell.setCellStyle(linhaTituloContasStyleLeft);
        cell = linha.createCell(13);
        cell.setCellValue("SITUAÇÃO");
        cell.setCellStyle(linhaTituloContasStyleCenter);
        cursor++;
        return cursor;
    }

    /**
     * The title occupies one merged block of five rows. The cursor is then set to 5, not advanced
     * from its incoming value, so the summary lines follow the title only when the method is
     * called with cursor 0, as gera does. Nine one-row lines follow on rows 5 to 13, and the
     * method returns 14.
     */
    private int montaCabecalho(RelatorioContasAPagar relatorio, SimpleDateFormat sdf, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) throws RNException {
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

        SXSSFRow linha = sheet.createRow(cursor);
        SXSSFCell celula = linha.createCell(0);

        String termo = "";
        // With only the two OPCOES_DATAS constants, every non-null value sets termo. A null value
        // makes the switch throw a NullPointerException.
        switch (relatorio.getOPCAO_DATA()) {
            case DATA_VENCIMENTO:
                termo = "VENCIMENTO ENTRE " + sdf.format(relatorio.getDataInicial()) + " E " + sdf.format(relatorio.getDataFinal());
                break;
            case DATA_LANCAMENTO:
                termo = "LANÇAMENTO ENTRE " + sdf.format(relatorio.getDataInicial()) + " E " + sdf.format(relatorio.getDataFinal());
                break;
        }
        celula.setCellValue("CONTAS A PAGAR - " + termo);
        celula.setCellStyle(headerStyle);
        // A1 notation counts rows from 1, hence the plus one. With cursor 0 the range runs from A1
        // to lastColumn on row 5, merging rows 0 to 4 into a single title cell.
        CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 5));
        sheet.addMergedRegion(regiaoCabecalho);
        cursor = 5;

        CellStyle headerStyle2 = wb.createCellStyle();
        headerStyle2.setAlignment(HorizontalAlignment.LEFT);
        headerStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle2.setFont(headerFont);
        headerStyle2.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        headerStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle2.setWrapText(true);

        linha = sheet.createRow(cursor);
        // From here on, each summary line is merged across one row only. At cursor 5 the range
        // runs from A6 to lastColumn on row 6.
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // The report must carry a store; a null getLoja fails here.
        celula.setCellValue("LOJA " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia());
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // Underscores in the enum's name are replaced by spaces, so a constant written A_B is
        // shown as "A B".
        celula.setCellValue("TIPO: " + relatorio.getTipoPlanoDeContas().toString().replaceAll("_", " "));
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // The situation label is built the same way as the type label, from the enum's name with
        // underscores replaced by spaces.
        celula.setCellValue("SITUAÇÃO: " + relatorio.getSituacaoConta().toString().replaceAll("_", " "));
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL PREVISTO: " + GeneralUtils.formataMoeda(relatorio.getTotalPrevisto()));
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL REALIZADO: " + GeneralUtils.formataMoeda(relatorio.getTotalRealizado()));
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL DEVEDOR: " + GeneralUtils.formataMoeda(relatorio.getTotalDevedor()));
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL ACRÉSCIMO: " + GeneralUtils.formataMoeda(relatorio.getTotalAcrescimo()));
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL DESCONTO: " + GeneralUtils.formataMoeda(relatorio.getTotalDesconto()));
        sheet.addMergedRegion(regiaoCabecalho);

        cursor++;
        regiaoCabecalho = CellRangeAddress.valueOf("A" + (cursor + 1) + ":" + this.lastColumn + (cursor + 1));
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // The average delay in days goes through formataMoeda, the same formatter used for the
        // money totals.
        celula.setCellValue("PRAZO MÉDIO DE ATRASO (DIAS): " + GeneralUtils.formataMoeda(relatorio.getPrazoMedioDeAtraso()));
        sheet.addMergedRegion(regiaoCabecalho);

        // The returned cursor is the first row free for the column titles.
        cursor++;
        return cursor;
    }
}
