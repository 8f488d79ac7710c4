/*
 * Builds one sheet of a detailed report of sold items in a streaming Excel workbook. gera opens
 * two database connections: a system one that is used only when exceptions are handled, and the
 * company's "central" one, which every DAO uses. It then validates the period and store and loads
 * the full store record. Next it counts the matching sale items over the period's month schemas,
 * either for the selected barcodes or for all items. The header block, the column-title row and
 * the item rows are then written in that order, with one row cursor passed through each writer so
 * each starts where the last one stopped. Items come from a single query, or in pages of 150000
 * when the count exceeds that. Before any row is written, each item gets its store cost from a map
 * keyed by barcode.
 */
package br.com.cytarex.relatorios.itens.vendidos.analitico;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.StDAOJDBC;
import br.com.cytarex.dao.ZCupomItemDAO;
import br.com.cytarex.dao.ZCupomItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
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
 * Holds only the session, so each call to gera opens and closes its own connections and builds its
 * own styles.
 */
public class ExcelRelatorioItensVendidosAnaliticoRN {

    /*
     * <code>sessionObject</code> é um objeto da sessão contendo dados do
     * usuário e parâmetros de acesso para persistência
     */
    private SessionObject sessionObject;

    /**
     * Construtor padrão
     *
     * @param sessionObject <code>sessionObject</code> é um objeto da sessão
     * contendo dados do usuário e parâmetros de acesso para persistência no
     * banco
     */
    public ExcelRelatorioItensVendidosAnaliticoRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Gera a planilha do relatório analítico de itens vendidos no workbook informado,
     * buscando os itens em blocos quando o total excede o tamanho do bloco
     * @param relatorio Objeto correspondente aos dados do relatório
     * @param wb Objeto do workbook
     * @throws RNException Caso os dados sejam inválidos ou ocorra erro de acesso ao banco
     */
    public void gera(RelatorioItensVendidosAnalitico relatorio, SXSSFWorkbook wb) throws RNException {
        // Both connections start null so that the finally block can try to close each one whatever
        // point was reached. Closing one that was never opened throws, and that is caught and only
        // printed.
        Connection conServerDBLogs = null, conDBUser = null;
        try {
            // This connection is not used for report data. It is passed only to the ExceptionUtils
            // translators in the catch blocks below.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
            // Validation runs after both connections are open, so a validation RNException still
            // goes through trataRNException with the system connection. relatorio.getLoja() must
            // be non-null here, because its number is read before anything is checked.
            validaDados(relatorio.getDataInicial(), relatorio.getDataFinal(), relatorio.getLoja().getnLoja());
            // The incoming store only needs its number. It is replaced by the record loaded from
            // the database, whose fantasia name montaCabecalho later prints.
            relatorio.setLoja(new SefContribuinteDAOJDBC(conDBUser).buscaPorNLoja(relatorio.getLoja().getnLoja()));
            // A null result means no store exists for that number, so the report stops before any
            // sheet is created.
            if (relatorio.getLoja() == null) {
                throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja selecionada para " + getClass() + " não existe!", LOG.USUARIO);
            }
            // The sheet name is fixed, so a workbook can receive this report only once; POI
            // rejects a second sheet with the same name.
            SXSSFSheet sheet = wb.createSheet("ITENS_VENDIDOS_ANALITICO");
            // The month schemas for the period and store. Every count and listing query below runs
            // over all of them.
            String[] schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(relatorio.getDataInicial(), relatorio.getDataFinal(), relatorio.getLoja().getnLoja()).toArray(new String[]{});                        
                        
            ZCupomItemDAO zCupomItemDAO = new ZCupomItemDAOJDBC(conDBUser);
            // The ST map is passed down to montaLinhasItens, where each item uses it to produce
            // its rate and ICMS columns.
            Map<String, St> mapSts = new StDAOJDBC(conDBUser).mapeiaComSt();
            
            boolean buscarPorItens = false;
                        
            // The barcode filter is used only when the array is non-null and non-empty; an empty
            // array gives the same result as no filter, meaning all items.
            if(relatorio.getCodigosBarrasItensSelecionados() != null && relatorio.getCodigosBarrasItensSelecionados().length > 0) {
                buscarPorItens = true;
            }
            
            int totalRecords = 0;
            
            if(buscarPorItens) {
                // totalRecords is still 0 here, so the += has the same effect as the plain
                // assignment in the else branch.
                totalRecords += zCupomItemDAO.conta(relatorio.getCodigosBarrasItensSelecionados(), relatorio.getDataInicial(), relatorio.getDataFinal(), schemas);
            }
            else {
                totalRecords = zCupomItemDAO.conta(relatorio.getDataInicial(), relatorio.getDataFinal(), schemas);
            }
                   
            CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDBUser);
            // Costs are loaded once for the store and keyed by barcode. An item whose barcode has
            // no entry gets null, and its cost column then shows 0.0.
            Map<String, CustoLoja> custos = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(relatorio.getLoja().getnLoja());
            // This value is both the threshold for paging and the page size passed as limit.
            final int qtdPorBloco = 150000;
            List<ItemVendido> itens;
            int cursor = 0;
            
            // The header fills rows 0 to 11, or 0 to 12 when filtering by items, so the cursor
            // comes back as 12 or 13.
            cursor = montaCabecalho(relatorio, buscarPorItens, sheet, wb, cursor);
            // The column-title row goes at the returned cursor, and the item rows start on the row
            // after it.
            cursor = montaTitulosItens(sheet, wb, cursor);
            
            // Example: a count of 320000 exceeds 150000, so pages are read at skip 0, 150000 and
            // 300000. The third page returns 20000 rows, which is fewer than 150000, and the loop
            // ends. A count of exactly 150000 takes the single-query branch instead.
            if(totalRecords > qtdPorBloco) {
                int skip = 0;
                // limit stays 150000 for every page; only skip advances.
                int limit = qtdPorBloco;
                boolean temMais = true;                
                
                do {
                    itens = buscarPorItens ? RelatorioItensVendidosAnaliticoRN.converteLista(zCupomItemDAO.listaComPaginacao(relatorio.getCodigosBarrasItensSelecionados(), relatorio.getDataInicial(), relatorio.getDataFinal(), skip, limit, schemas)) :
                                     RelatorioItensVendidosAnaliticoRN.converteLista(zCupomItemDAO.listaComPaginacao(relatorio.getDataInicial(), relatorio.getDataFinal(), skip, limit, schemas));                            
                    // The loop ends on a short page, not on totalRecords. If the last page holds
                    // exactly 150000 rows, one more query runs, returns nothing and writes no
                    // rows.
                    if(itens.size() < qtdPorBloco) {
                        temMais = false;
                    }
                    // The cost must be attached before the rows are written, because
                    // montaLinhasItens reads getCustoLoja for the cost column.
                    itens.forEach(item -> {
                        item.setCustoLoja(custos.get(item.getCodigoBarra()));
                    });
                    // The cursor carries over between pages, so each page's rows follow directly
                    // after the previous page's rows.
                    cursor = montaLinhasItens(itens, mapSts, sheet, wb, cursor);                    
                    // skip advances by the same amount as limit, so pages neither overlap nor
                    // leave gaps.
                    skip += qtdPorBloco;
                }
                while(temMais);
            }
            else {
                // At or below the threshold, a single unpaged query loads every matching item at
                // once.
                itens = buscarPorItens ? RelatorioItensVendidosAnaliticoRN.converteLista(zCupomItemDAO.lista(relatorio.getCodigosBarrasItensSelecionados(), relatorio.getDataInicial(), relatorio.getDataFinal(), schemas)) :                 
                                 RelatorioItensVendidosAnaliticoRN.converteLista(zCupomItemDAO.lista(relatorio.getDataInicial(), relatorio.getDataFinal(), schemas));
                itens.forEach(item -> {
                    item.setCustoLoja(custos.get(item.getCodigoBarra()));
                });
                cursor = montaLinhasItens(itens, mapSts, sheet, wb, cursor);  
            }                                  
            
            // SXSSF sheets can only auto-size columns whose widths are being tracked, so tracking
            // is turned on before autoSizeColumn is called for column indices 0 through 12.
            sheet.trackAllColumnsForAutoSizing();
            for(int i = 0; i < 13; i++) sheet.autoSizeColumn(i);
        }
        catch (DAOException daoException) {
            // Each translator receives the system connection and the session, and returns the
            // RNException that is thrown to the caller in place of the original one.
            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
        }
        catch (ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        catch (RNException rnException) {
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
        }
        finally {
            try {
                // Each connection is closed in its own try, so a failure on the first does not
                // stop the second from being closed.
                conServerDBLogs.close();
            }
            catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
            try {
                conDBUser.close();
            }
            catch (Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }
    
    /**
     * Método que monta as linhas contendo os itens
     * @param itens Lista de itens
     * @param mapSts Map de informações sobre alíquota de ST
     * @param sheet Objeto com dados da planilha
     * @param wb Objeto do workbook
     * @param cursor Posição corrente do cursor da planilha
     * @return O cursor com a nova posição
     */
    private int montaLinhasItens(List<ItemVendido> itens, Map<String, St> mapSts, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
        // Writes one row per item, starting at cursor, with 14 cells in the same column order as
        // montaTitulosItens. It returns the index after the last row written, or the unchanged
        // cursor for an empty list. The three styles share one bold italic font and a white solid
        // fill. They are created again on every call, so each page adds new styles to the
        // workbook.
        CellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
        Font fontTitulosItem = wb.createFont();
        fontTitulosItem.setBold(true);
        fontTitulosItem.setItalic(true);
        linhaTitulosItemStyleRight.setFont(fontTitulosItem);
        linhaTitulosItemStyleRight.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaTitulosItemStyleRight.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
        
        CellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
        linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
        linhaTitulosItemStyleLeft.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaTitulosItemStyleLeft.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
        
        CellStyle linhaTitulosItemStyleCenter = wb.createCellStyle();
        linhaTitulosItemStyleCenter.setFont(fontTitulosItem);
        linhaTitulosItemStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.WHITE).getIndex());
        linhaTitulosItemStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleCenter.setAlignment(HorizontalAlignment.CENTER);
        linhaTitulosItemStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);
        
        SXSSFCell cell;        
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        
        // Cell indices here must stay aligned with the labels in montaTitulosItens: for example,
        // index 8 is V.TOTAL and index 12 is ÚLT CUSTO.
        for(ItemVendido item : itens) {
            SXSSFRow linhaItem = sheet.createRow(cursor);
        
            cell = linhaItem.createCell(0);
            cell.setCellStyle(linhaTitulosItemStyleLeft);
            cell.setCellValue(item.getNecf());
            cell = linhaItem.createCell(1);            
            cell.setCellStyle(linhaTitulosItemStyleLeft);
            cell.setCellValue(item.getCoo());
            cell = linhaItem.createCell(2);            
            cell.setCellStyle(linhaTitulosItemStyleLeft);
            cell.setCellValue(item.getCcf());
            cell = linhaItem.createCell(3);            
            cell.setCellStyle(linhaTitulosItemStyleCenter);
            // The date is written as dd/MM/yyyy text, so the cell holds a string rather than an
            // Excel date value.
            cell.setCellValue(sdf.format(item.getData()));
            cell = linhaItem.createCell(4);            
            cell.setCellStyle(linhaTitulosItemStyleCenter);
            cell.setCellValue(item.getHora());
            cell = linhaItem.createCell(5);            
            cell.setCellStyle(linhaTitulosItemStyleLeft);
            cell.setCellValue(item.getCodigoBarra());
            cell = linhaItem.createCell(6);            
            cell.setCellStyle(linhaTitulosItemStyleLeft);
            cell.setCellValue(item.getDescricao());
            cell = linhaItem.createCell(7);            
            cell.setCellStyle(linhaTitulosItemStyleRight);
            // Quantity and money values are stored as text produced by GeneralUtils. Here the
            // quantity passes '.' as the third argument, while the header's sold quantity passes
            // ','.
            cell.setCellValue(GeneralUtils.formataNumero(item.getQtd(), 2, '.'));
            cell = linhaItem.createCell(8);           
            cell.setCellStyle(linhaTitulosItemStyleRight);
            cell.setCellValue(GeneralUtils.formataMoeda(item.getValorTotal()));
            cell = linhaItem.createCell(9);           
            cell.setCellStyle(linhaTitulosItemStyleRight);
            // The rate and ICMS value both depend on the ST map that gera loaded once for the
            // whole report.
            cell.setCellValue(item.getRelAlq(mapSts));
            cell = linhaItem.createCell(10);           
            cell.setCellStyle(linhaTitulosItemStyleRight);
            cell.setCellValue(GeneralUtils.formataMoeda(item.getValorIcms(mapSts)));
            cell = linhaItem.createCell(11); 
            cell.setCellStyle(linhaTitulosItemStyleRight);
            cell.setCellValue(GeneralUtils.formataMoeda(item.getCustoUnitario()));
            cell = linhaItem.createCell(12);
            cell.setCellStyle(linhaTitulosItemStyleRight);
            // A missing store cost falls back to 0.0, so an item without a cost record shows zero
            // in the cost column.
            cell.setCellValue(GeneralUtils.formataMoeda(item.getCustoLoja() != null ? item.getCustoLoja().getCusto() : 0.0));
            cell = linhaItem.createCell(13); 
            cell.setCellStyle(linhaTitulosItemStyleCenter);
            cell.setCellValue(item.getIndCancel());

            cursor++;
        }
        return cursor;
    }
    
    /**
     * Método que monta o cabeçalho dos itens vendidos
     * @param sheet Objeto com dados da planilha
     * @param wb Objeto do workbook
     * @param cursor Posição corrente do cursor da planilha
     * @return O cursor com a nova posição
     */
    private int montaTitulosItens(SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
        // Writes the single column-title row at cursor and returns cursor plus one. It uses the
        // same three alignments as the item rows, but with a 50% grey fill.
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
        
        CellStyle linhaTitulosItemStyleCenter = wb.createCellStyle();
        linhaTitulosItemStyleCenter.setFont(fontTitulosItem);
        linhaTitulosItemStyleCenter.setFillForegroundColor(new XSSFColor(IndexedColors.GREY_50_PERCENT).getIndex());
        linhaTitulosItemStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        linhaTitulosItemStyleCenter.setAlignment(HorizontalAlignment.CENTER);
        linhaTitulosItemStyleCenter.setVerticalAlignment(VerticalAlignment.CENTER);
        
        // These 14 labels define the column layout that montaLinhasItens fills, indices 0 through
        // 13.
        SXSSFRow linhaItem = sheet.createRow(cursor);
        SXSSFCell cell = linhaItem.createCell(0);
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("N° ECF");
        cell = linhaItem.createCell(1);        
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("COO");
        cell = linhaItem.createCell(2);        
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("CCF");
        cell = linhaItem.createCell(3);        
        cell.setCellStyle(linhaTitulosItemStyleCenter);
        cell.setCellValue("DATA");
        cell = linhaItem.createCell(4);        
        cell.setCellStyle(linhaTitulosItemStyleCenter);
        cell.setCellValue("HORA");
        cell = linhaItem.createCell(5);        
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("CODIGO DE BARRAS");
        cell = linhaItem.createCell(6);     
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("DESCRIÇÃO");
        cell = linhaItem.createCell(7);        
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("QTD");
        cell = linhaItem.createCell(8);        
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("V.TOTAL");
        cell = linhaItem.createCell(9);        
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("ALQ");
        cell = linhaItem.createCell(10);        
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("V.ICMS");
        cell = linhaItem.createCell(11);   
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("C.UNIT");
        cell = linhaItem.createCell(12);   
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("ÚLT CUSTO");
        cell = linhaItem.createCell(13);        
        cell.setCellStyle(linhaTitulosItemStyleCenter);
        cell.setCellValue("CANCELADO");        
        cursor++;
        
        return cursor;
    }
    
    /**
     * Método que monta o cabeçalho do relatório
     * @param relatorio Objeto correspondente aos dados do relatório
     * @param buscaPorItens Flag indicando se fora usado códigos de barras para a busca
     * @param sheet Objeto com dados da planilha
     * @param wb Objeto do workbook
     * @param cursor Posição corrente do cursor da planilha
     * @return O cursor com a nova posição
     */
    private int montaCabecalho(RelatorioItensVendidosAnalitico relatorio, boolean buscaPorItens, SXSSFSheet sheet, SXSSFWorkbook wb, int cursor) {
        // The merged regions below use fixed A1-style addresses, so the header is placed correctly
        // only when this method is called with cursor 0, as gera does. The title is merged over
        // A1:N5. Each later line is its own merged row A:N, and the cursor finishes at 12, or 13
        // when filtering by items.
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
        celula.setCellValue("RELATÓRIO ANALÍTICO DE ITENS VENDIDOS");
        celula.setCellStyle(headerStyle);
        // A1:N5 covers row indices 0 to 4 and column indices 0 to 13, which is the full width of
        // the item columns.
        CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:N5");
        sheet.addMergedRegion(regiaoCabecalho);
        // The cursor is set to 5 directly rather than incremented, because the title spans five
        // rows.
        cursor = 5;                
        CellStyle headerStyle2 = wb.createCellStyle();
        headerStyle2.setAlignment(HorizontalAlignment.LEFT);
        headerStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
        // The detail rows reuse the title's font, including its white color, but are left aligned.
        headerStyle2.setFont(headerFont);
        headerStyle2.setFillForegroundColor(new XSSFColor(IndexedColors.DARK_BLUE).getIndex());
        headerStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle2.setWrapText(true);
        
        linha = sheet.createRow(cursor);
        // A6 is row index 5, which is the row just created at the cursor.
        CellRangeAddress regiaoCabecalho2 = CellRangeAddress.valueOf("A6:N6");
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("Loja " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia());
        sheet.addMergedRegion(regiaoCabecalho2);
        cursor++;
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        regiaoCabecalho = CellRangeAddress.valueOf("A7:N7");
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue(sdf.format(relatorio.getDataInicial()) + " ATÉ " + sdf.format(relatorio.getDataFinal()));
        sheet.addMergedRegion(regiaoCabecalho);
        cursor++;
        
        regiaoCabecalho = CellRangeAddress.valueOf("A8:N8");
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        if(buscaPorItens) {
            // The selected barcodes are printed here, joined by GeneralUtils.separaPorVirgulas.
            celula.setCellValue("ITEM: " + GeneralUtils.separaPorVirgulas(relatorio.getCodigosBarrasItensSelecionados()));
        }
        else {
            celula.setCellValue("ITEM: TODOS");
        }        
        sheet.addMergedRegion(regiaoCabecalho);
        cursor++;
        
        regiaoCabecalho = CellRangeAddress.valueOf("A9:N9");
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        // The totals are read from relatorio and are not computed in this class, so the caller
        // must set them before calling gera.
        celula.setCellValue("TOTAL BRUTO: " + GeneralUtils.formataMoeda(relatorio.getTotalVendidoBruto()));
        sheet.addMergedRegion(regiaoCabecalho);
        cursor++;
        
        regiaoCabecalho = CellRangeAddress.valueOf("A10:N10");
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL CANCELAMENTOS: " + GeneralUtils.formataMoeda(relatorio.getTotalCancelamentos()));
        sheet.addMergedRegion(regiaoCabecalho);
        cursor++;
        
        regiaoCabecalho = CellRangeAddress.valueOf("A11:N11");
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL LÍQUIDO: " + GeneralUtils.formataMoeda(relatorio.getTotalVendidoLiquido()));
        sheet.addMergedRegion(regiaoCabecalho);
        cursor++;
        
        regiaoCabecalho = CellRangeAddress.valueOf("A12:N12");
        linha = sheet.createRow(cursor);
        celula = linha.createCell(0);
        celula.setCellStyle(headerStyle2);
        celula.setCellValue("TOTAL ICMS: " + GeneralUtils.formataMoeda(relatorio.getTotalIcms()));
        sheet.addMergedRegion(regiaoCabecalho);
        cursor++;  
        
        // The sold-quantity row is added only when filtering by items. That extra row is why the
        // returned cursor is 13 instead of 12.
        if(buscaPorItens) {
            regiaoCabecalho = CellRangeAddress.valueOf("A13:N13");
            linha = sheet.createRow(cursor);
            celula = linha.createCell(0);
            celula.setCellStyle(headerStyle2);
            celula.setCellValue("QTD VENDIDA: " + GeneralUtils.formataNumero(relatorio.getQtdTotalVendidoLiquido(), 2, ','));
            sheet.addMergedRegion(regiaoCabecalho);
            cursor++;  
        }
        return cursor;
    }
        
    /**
     * Método que valida os dados necessários para a geração da busca
     *
     * @param dataInicial <code>dataInicial</code> que indica o início do período
     * @param dataFinal <code>dataFinal</code> que indica o final do período
     * @param nLoja <code>nLoja</code> que indica a loja a qual pertence a consulta
     * @throws RNException Caso os dados não sejam válidos
     */
    private void validaDados(Date dataInicial, Date dataFinal, Integer nLoja) throws RNException {
        // Checks run in order: start date, end date, then their order, then the store number. The
        // first failure throws, and the later checks are not reached.
        if (dataInicial == null) {
            throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + getClass() + " está nula!", LOG.USUARIO);
        }
        if(dataFinal == null) {
            throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + getClass() + " está nula!", LOG.USUARIO);
        }
        // after is strict, so equal start and end dates pass. For example, a start of the 10th
        // with an end of the 9th throws, while the 10th to the 10th is accepted.
        if(dataInicial.after(dataFinal)) {
            throw new RNException("A data inicial não pode ser depois da data final!", TIPO_LOG.ATIVIDADE, "A data inicial para " + getClass() + " está posterior a data final!", LOG.USUARIO);
        }        
        // Only a null number is rejected here. Whether a store exists for that number is checked
        // in gera after the lookup.
        if(nLoja == null) {
            throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + getClass() + " está nulo!", LOG.USUARIO);
        }
    }
}
