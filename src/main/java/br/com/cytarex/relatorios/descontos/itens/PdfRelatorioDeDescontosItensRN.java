/*
 * Builds the body of a store discount report into an iText PDF document that the caller supplies,
 * in either a detailed or a summary layout. Each public entry point asks
 * RelatorioDeDescontosItensRN to produce fresh report data for the dates and store carried by the
 * incoming report object. It then writes a header table of store totals and a per-item table, in
 * that order, since the document lays out content in the order it is added. A database connection
 * is opened around the work and handed to ExceptionUtils so failures are turned into RNException.
 * The session object set in the constructor supplies the company name and goes along to every
 * collaborator.
 */
package br.com.cytarex.relatorios.descontos.itens;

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
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

/**
 * Turns discount report data into PDF tables, with a detailed layout (one row per sold item, with
 * fiscal counters, operator and timestamp) and a summary layout (item totals only).
 */
public class PdfRelatorioDeDescontosItensRN {
    /**
     * Passed to every RelatorioDeDescontosItensRN and ExceptionUtils call, and read directly for
     * the company's legal name in both headers.
     */
    private SessionObject sessionObject;

    /**
     * Keeps the session for later calls; nothing else is set up, so each generation method opens
     * its own connection.
     */
    public PdfRelatorioDeDescontosItensRN(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /**
     * Writes the detailed layout into the given document. Only the dates and the store number are
     * read from the incoming report; everything printed comes from a newly generated report.
     * Expects the document to be open already, because this method only adds elements to it.
     */
    public void geraPdfAnalitico(RelatorioDeDescontosItensImpl relatorio, Document document) throws RNException {
        // Starts as null so that the finally block can still reach the variable if opening the
        // connection throws; the broad catch around close then only prints a message.
        Connection conServerDBLogs = null;
        try {
            // In this class the connection is used only by the exception handlers and is closed in
            // finally, so it is held for the whole generation whether or not an error happens.
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            RelatorioDeDescontosItensRN relatorioDeDescontosItensRN = new RelatorioDeDescontosItensRN(sessionObject);
            // The parameter is replaced by the generated report, which carries the items and
            // totals used below; the cast requires gera to return a RelatorioDeDescontosItensImpl
            // for the ANALITICO type.
            relatorio = (RelatorioDeDescontosItensImpl) relatorioDeDescontosItensRN.gera(relatorio.getDataInicial(), relatorio.getDataFinal(), relatorio.getLoja().getnLoja(), TIPO.ANALITICO);
            // The header goes in first so that the totals and period appear above the item table
            // in the PDF.
            this.criaCabecalhoAnalitico(relatorio, document);
            this.criaTabelaItensAnalitico(relatorio.getItens(), document);
        }
        catch(DocumentException documentException) {
            // Layout errors from iText are converted into the checked RNException, with the open
            // connection and session passed along for handling.
            throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException) {
            // Failures obtaining or using the connection are translated by a separate helper, also
            // with the connection and session.
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        finally {
            try {
                conServerDBLogs.close();
            }
            catch(Exception exception) {
                // A failure while closing is reported on standard error and swallowed, so it never
                // replaces the result or exception of the try block.
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Same flow as the detailed method, but requests SINTETICO data and uses the summary header
     * and table; any change to connection or error handling has to be made in both methods.
     */
    public void geraPdfSintetico(RelatorioDeDescontosItensImpl relatorio, Document document) throws RNException {
        Connection conServerDBLogs = null;
        try {
            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            RelatorioDeDescontosItensRN relatorioDeDescontosItensRN = new RelatorioDeDescontosItensRN(sessionObject);
            relatorio = (RelatorioDeDescontosItensImpl) relatorioDeDescontosItensRN.gera(relatorio.getDataInicial(), relatorio.getDataFinal(), relatorio.getLoja().getnLoja(), TIPO.SINTETICO);
            this.criaCabecalhoSintetico(relatorio, document);
            this.criaTabelaItensSintetico(relatorio.getItens(), document);
        }
        catch(DocumentException documentException) {
            throw ExceptionUtils.trataException(documentException, conServerDBLogs, sessionObject);
        }
        catch(ConnectionException connectionException) {
            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
        }
        finally {
            try {
                conServerDBLogs.close();
            }
            catch(Exception exception) {
                System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
            }
        }
    }

    /**
     * Writes a 12-column table: one purple header row, then one row per item, sorted by
     * description. Every row must add exactly 12 cells, because the table starts a new row only
     * after 12 cells, and an extra or missing cell would shift every later value into the wrong
     * column.
     */
    private void criaTabelaItensAnalitico(List<ItemVendaDesconto> itens, Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(12);
        // Widths are relative and sum to 5.8, so, for example, the description column gets 1.5 /
        // 5.8, about 26% of the page width, and the ECF column gets 0.2 / 5.8, about 3%.
        table.setWidths(new float[]{1, 1.5f, 0.2f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.5f, 0.5f});
        table.setWidthPercentage(100);
        // One cell object is reused for every column, so colspan, alignment, background and phrase
        // are all set again before each addCell instead of relying on what the previous column
        // left behind.
        PdfPCell cell = new PdfPCell();
        //CORES
        BaseColor corRoxa = new BaseColor(60, 62, 148);
        BaseColor corBranca = new BaseColor(255, 255, 255);
        //FONTES
        Font fontBranca6 = new Font();
        fontBranca6.setSize(6.0f);
        fontBranca6.setColor(corBranca);
        Font font6 = new Font();
        font6.setSize(6);
        //COD
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("COD", fontBranca6));
        table.addCell(cell);
        //DESC
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("DESC", fontBranca6));
        table.addCell(cell);
        //ECF
        cell.setColspan(1);
        // Numeric columns from here to total net are right-aligned so that figures line up;
        // operator and date are centered.
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("ECF", fontBranca6));
        table.addCell(cell);
        //CCF
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("CCF", fontBranca6));
        table.addCell(cell);
        //COO
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("COO", fontBranca6));
        table.addCell(cell);
        //QTD VENDIDA
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("QTD", fontBranca6));
        table.addCell(cell);
        //TOTAL BRUTO
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("TOT BRUTO", fontBranca6));
        table.addCell(cell);
        //DESC LOTE
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("DESC LOTE", fontBranca6));
        table.addCell(cell);
        //DESC MANUAL
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("DESC MANUAL", fontBranca6));
        table.addCell(cell);
        //TOTAL LIQUIDO
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("TOT LÍQ", fontBranca6));
        table.addCell(cell);
        //OPERADOR
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("OPERADOR", fontBranca6));
        table.addCell(cell);
        //DATA
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("DATA", fontBranca6));
        table.addCell(cell);

        //ORDENANDO ITENS POR DESCRIAO
        itens.sort(new Comparator<ItemVendaDesconto>() {
            @Override
            public int compare(ItemVendaDesconto i1, ItemVendaDesconto i2) {
                return i1.getDescricao().compareTo(i2.getDescricao());
            }
        });

        // Item timestamps are printed with time of day, unlike the date-only period in the header.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        //LISTANDO ITENS
        for(ItemVendaDesconto item : itens) {
            //CODIGOS
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(item.getCodigoBarra(), font6));
            table.addCell(cell);

            //DESCRICOES
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBackgroundColor(corBranca);
            // Trimming applies only to the printed text; the sort above compared the untrimmed
            // descriptions, so leading spaces still affect row order.
            cell.setPhrase(new Phrase(item.getDescricao().trim(), font6));
            table.addCell(cell);

            //ECF
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            // The fiscal counters are converted to text as-is, without thousand separators or
            // padding.
            cell.setPhrase(new Phrase(String.valueOf(item.getNecf()), font6));
            table.addCell(cell);

            //CCF
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(String.valueOf(item.getCcf()), font6));
            table.addCell(cell);

            //COO
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(String.valueOf(item.getCoo()), font6));
            table.addCell(cell);

            //QTD
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            // Quantity is formatted with 2 decimals and a comma separator, the same call the
            // header uses for percentages, so fractional quantities are shown.
            cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdVendida(),2,','), font6));
            table.addCell(cell);

            //TOTAL BRUTO
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            // The money columns all go through formataMoeda, so they share one currency format.
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalVendidoBruto()), font6));
            table.addCell(cell);

            //DESCONTO LOTE
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalDescontoLote()), font6));
            table.addCell(cell);

            //DESCONTO MANUAL
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalDescontoManual()), font6));
            table.addCell(cell);

            //TOTAL LIQUIDO
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalVendidoLiquido()), font6));
            table.addCell(cell);

            //OPERADOR
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(item.getOperador(), font6));
            table.addCell(cell);

            //DATA
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(corBranca);
            // A missing date still adds an empty cell, which keeps the row at 12 cells and the
            // following rows aligned.
            cell.setPhrase(new Phrase(item.getData() != null ? item.getData().format(formatter) : "", font6));
            table.addCell(cell);
        }

        // Added only after all rows are built; with an empty item list the PDF shows just the
        // header row.
        document.add(table);
    }

    /**
     * Summary version of the item table with 7 columns: the fiscal counters, operator and date are
     * dropped, and header and rows follow the same reused-cell and in-place-sort rules as the
     * detailed table.
     */
    private void criaTabelaItensSintetico(List<ItemVendaDesconto> itens, Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(7);
        // Integer widths summing to 8, so the description takes 2/8 = 25% of the width and each
        // other column 12.5%.
        table.setWidths(new int[]{1, 2, 1, 1, 1, 1, 1});
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        //CORES
        BaseColor corRoxa = new BaseColor(60, 62, 148);
        BaseColor corBranca = new BaseColor(255, 255, 255);
        //FONTES
        Font fontBranca6 = new Font();
        fontBranca6.setSize(6.0f);
        fontBranca6.setColor(corBranca);
        Font font6 = new Font();
        font6.setSize(6);
        //COD
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("COD", fontBranca6));
        table.addCell(cell);
        //DESC
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("DESC", fontBranca6));
        table.addCell(cell);
        //QTD VENDIDA
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("QTD", fontBranca6));
        table.addCell(cell);
        //TOTAL BRUTO
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("TOT BRUTO", fontBranca6));
        table.addCell(cell);
        //DESC LOTE
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("DESC LOTE", fontBranca6));
        table.addCell(cell);
        //DESC MANUAL
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("DESC MANUAL", fontBranca6));
        table.addCell(cell);
        //TOTAL LIQUIDO
        cell.setColspan(1);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("TOT LÍQ", fontBranca6));
        table.addCell(cell);

        //ORDENANDO ITENS POR DESCRIAO
        itens.sort(new Comparator<ItemVendaDesconto>() {
            @Override
            public int compare(ItemVendaDesconto i1, ItemVendaDesconto i2) {
                return i1.getDescricao().compareTo(i2.getDescricao());
            }
        });

        //LISTANDO ITENS
        for(ItemVendaDesconto item : itens) {
            //CODIGOS
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(item.getCodigoBarra(), font6));
            table.addCell(cell);

            //DESCRICOES
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(item.getDescricao().trim(), font6));
            table.addCell(cell);

            //QTD
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            // Each row adds exactly seven cells, matching the column count set above.
            cell.setPhrase(new Phrase(GeneralUtils.formataNumero(item.getQtdVendida(),2,','), font6));
            table.addCell(cell);

            //TOTAL BRUTO
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalVendidoBruto()), font6));
            table.addCell(cell);

            //DESCONTO LOTE
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalDescontoLote()), font6));
            table.addCell(cell);

            //DESCONTO MANUAL
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalDescontoManual()), font6));
            table.addCell(cell);

            //TOTAL LIQUIDO
            cell.setColspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBackgroundColor(corBranca);
            cell.setPhrase(new Phrase(GeneralUtils.formataMoeda(item.getTotalVendidoLiquido()), font6));
            table.addCell(cell);
        }

        document.add(table);
    }

    /**
     * Builds a one-column table of stacked text rows: title, company name, store, gross total,
     * lot, manual and combined discounts with percentages, net total and period. Then it adds a
     * horizontal rule between empty paragraphs to separate it from the item table.
     */
    private void criaCabecalhoAnalitico(RelatorioDeDescontosItensImpl relatorio, Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell();
        // Formats the report's start and end dates without time, for the period row at the bottom.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        //CORES
        BaseColor corRoxa = new BaseColor(60, 62, 148);
        BaseColor corBranca = new BaseColor(255, 255, 255);
        // Light grey used only behind the company name row.
        BaseColor corCinza = new BaseColor(235, 235, 235);

        //FONTES
        Font fontBranca = new Font();
        fontBranca.setSize(10);
        fontBranca.setColor(corBranca);
        //LINHA 1
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("RELATÓRIO DE DESCONTOS", fontBranca));
        table.addCell(cell);
        //FONTES
        Font font8 = new Font();
        font8.setSize(8);
        //LINHA 2
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(corCinza);
        //RAZÃO SOCIAL DA EMPRESA
        cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
        table.addCell(cell);
        //LOJA
        cell.setBackgroundColor(corBranca);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("LOJA " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia(), font8));
        table.addCell(cell);
        //TOTAL BRUTO
        double totalBruto = relatorio.getTotalBruto();
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("TOTAL BRUTO: " + GeneralUtils.formataMoeda(totalBruto), font8));
        table.addCell(cell);
        //TOTAL DESCONTOS LOTE
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        // The lot discount percentage comes from calculaPercentual with the gross total as base,
        // and is formatted with 2 decimals and a comma.
        cell.setPhrase(new Phrase("TOTAL DE DESCONTOS LOTE: " + GeneralUtils.formataMoeda(relatorio.getTotalDescontosLote()) + " (" + GeneralUtils.formataNumero(GeneralUtils.calculaPercentual(totalBruto, relatorio.getTotalDescontosLote()),2,',') + "%)", font8));
        table.addCell(cell);
        //TOTAL DESCONTOS MANUAL
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("TOTAL DE DESCONTOS MANUAL: " + GeneralUtils.formataMoeda(relatorio.getTotalDescontosManual()) + " (" + GeneralUtils.formataNumero(GeneralUtils.calculaPercentual(totalBruto, relatorio.getTotalDescontosManual()),2,',') + "%)", font8));
        table.addCell(cell);
        //TOTAL DESCONTOS
        double totalDesconto = relatorio.getTotalDescontos();
        // Defaults to 0 so that a report with no gross sales shows 0% instead of dividing by zero.
        double perc = 0;
        //evitando divisão por zero
        if(totalBruto > 0)
            perc = (totalDesconto * 100) / totalBruto;

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("TOTAL DE DESCONTOS: " + GeneralUtils.formataMoeda(totalDesconto) + " (" + GeneralUtils.formataNumero(perc,2,',') + "%)", font8));
        table.addCell(cell);
        //TOTAL LIQUIDO
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        // Net total is taken from the report as given, not recomputed here from gross minus
        // discounts.
        cell.setPhrase(new Phrase("TOTAL LÍQUIDO: " + GeneralUtils.formataMoeda(relatorio.getTotalLiquido()), font8));
        table.addCell(cell);
        //PERIODO
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Centered, still on the white background left from the store row.
        cell.setPhrase(new Phrase(sdf.format(relatorio.getDataInicial()) + " ATÉ " + sdf.format(relatorio.getDataFinal()), font8));
        table.addCell(cell);

        document.add(table);
        // The empty paragraphs before and after the separator add vertical spacing around the
        // rule.
        document.add(new Paragraph());
        //LINHA
        LineSeparator separator = new LineSeparator();
        // The LineSeparator is wrapped in a Chunk so that it is drawn as a full horizontal line in
        // the document flow.
        document.add(new Chunk(separator));
        document.add(new Paragraph());
    }

    /**
     * Builds the same header as the detailed layout, row for row; the summary report differs only
     * in its item table, so header changes have to be made in both methods to keep the two PDFs
     * consistent.
     */
    private void criaCabecalhoSintetico(RelatorioDeDescontosItensImpl relatorio, Document document) throws DocumentException {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        //CORES
        BaseColor corRoxa = new BaseColor(60, 62, 148);
        BaseColor corBranca = new BaseColor(255, 255, 255);
        BaseColor corCinza = new BaseColor(235, 235, 235);

        //FONTES
        Font fontBranca = new Font();
        fontBranca.setSize(10);
        fontBranca.setColor(corBranca);
        //LINHA 1
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(corRoxa);
        cell.setPhrase(new Phrase("RELATÓRIO DE DESCONTOS", fontBranca));
        table.addCell(cell);
        //FONTES
        Font font8 = new Font();
        font8.setSize(8);
        //LINHA 2
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(corCinza);
        //RAZÃO SOCIAL DA EMPRESA
        cell.setPhrase(new Phrase(sessionObject.getEmpresa().getRazaoSocial().toUpperCase(), font8));
        table.addCell(cell);
        //LOJA
        cell.setBackgroundColor(corBranca);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("LOJA " + relatorio.getLoja().getnLoja() + " - " + relatorio.getLoja().getFantasia(), font8));
        table.addCell(cell);
        //TOTAL BRUTO
        double totalBruto = relatorio.getTotalBruto();
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("TOTAL BRUTO: " + GeneralUtils.formataMoeda(totalBruto), font8));
        table.addCell(cell);
        // TOTAL DESCONTOS LOTE
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        // Same percentage calculation through calculaPercentual as the detailed header, based on
        // the gross total read just above.
        cell.setPhrase(new Phrase("TOTAL DE DESCONTOS LOTE: " + GeneralUtils.formataMoeda(relatorio.getTotalDescontosLote()) + " (" + GeneralUtils.formataNumero(GeneralUtils.calculaPercentual(totalBruto, relatorio.getTotalDescontosLote()),2,',') + "%)", font8));
        table.addCell(cell);
        // TOTAL DESCONTOS MANUAL
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("TOTAL DE DESCONTOS MANUAL: " + GeneralUtils.formataMoeda(relatorio.getTotalDescontosManual()) + " (" + GeneralUtils.formataNumero(GeneralUtils.calculaPercentual(totalBruto, relatorio.getTotalDescontosManual()),2,',') + "%)", font8));
        table.addCell(cell);
        // TOTAL DESCONTOS
        double totalDesconto = relatorio.getTotalDescontos();
        double perc = 0;
        //evitando divisão por zero
        if(totalBruto > 0)
            perc = (totalDesconto * 100) / totalBruto;

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("TOTAL DE DESCONTOS: " + GeneralUtils.formataMoeda(totalDesconto) + " (" + GeneralUtils.formataNumero(perc,2,',') + "%)", font8));
        table.addCell(cell);
        //TOTAL LIQUIDO
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPhrase(new Phrase("TOTAL LÍQUIDO: " + GeneralUtils.formataMoeda(relatorio.getTotalLiquido()), font8));
        table.addCell(cell);
        //PERIODO
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPhrase(new Phrase(sdf.format(relatorio.getDataInicial()) + " ATÉ " + sdf.format(relatorio.getDataFinal()), font8));
        table.addCell(cell);

        document.add(table);
        document.add(new Paragraph());
        //LINHA
        LineSeparator separator = new LineSeparator();
        // The rule and the spacing paragraphs leave the document ready for the summary item table
        // that follows.
        document.add(new Chunk(separator));
        document.add(new Paragraph());
    }
}
