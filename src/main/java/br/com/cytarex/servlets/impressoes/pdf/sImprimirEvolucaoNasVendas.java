/*
 * Renders a sales-evolution report as an A4 PDF streamed straight into the HTTP response. The
 * request carries two date strings and a JSON object, dadoBruto. Its "loja" object supplies the
 * store number and name for the heading, and its "datas" array supplies one table row per entry.
 * service opens the document on the response stream, then calls criaCabecalho and
 * criaTabelaEvolucao in that order so the heading comes before the table, and finally closes the
 * document. Any exception from parsing or rendering is caught and printed rather than reported to
 * the client.
 */
package br.com.cytarex.servlets.impressoes.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.text.DecimalFormat;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/restrict/relatorios/imprimirevolucaonasvendas")
public class sImprimirEvolucaoNasVendas extends HttpServlet {
    private static final long serialVersionUID = 1199169798549305222L;

    @Override
    protected void service(HttpServletRequest request,
                           HttpServletResponse response) throws ServletException, IOException {

        try {
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.setContentType("application/pdf");

            String data1 = request.getParameter("data1");
            String data2 = request.getParameter("data2");
            // The JSON text must be present and well formed, or this line throws before any PDF
            // content is started.
            JSONObject dadoBruto = new JSONObject(request.getParameter("dadoBruto"));

            Document documento = new Document(PageSize.A4);
            // Binds the writer to the response stream, so everything added after open() goes out
            // as PDF bytes to the client.
            PdfWriter.getInstance(documento, response.getOutputStream());
            documento.open();

            criaCabecalho(documento, dadoBruto, data1, data2);
            criaTabelaEvolucao(documento, dadoBruto);

            // Closing is what finishes the PDF, so an exception thrown before this point leaves
            // the output unfinished.
            documento.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a six-column table with one header row, then one row per element of dadoBruto.datas
     * giving date, total sold, variation, running total, client count and average ticket. A
     * missing key or a value of the wrong type throws JSONException, which propagates to the catch
     * in service.
     */
    private void criaTabelaEvolucao(Document document, JSONObject dadoBruto) throws Exception{

        // creating a table of 6 columns
        PdfPTable table = new PdfPTable(6);
        table.setSpacingBefore(10f);
        table.setWidthPercentage(100f);

        // creating cells to the table
        //cores
        BaseColor corRoxa = new BaseColor(60, 62, 148);
        BaseColor corBranca = new BaseColor(255, 255, 255);
        BaseColor corCinza = new BaseColor(235, 235, 235);

        // One cell object is reconfigured and added for every column. Any setting not changed
        // before the next addCell carries over, which is why the background is switched only once,
        // just before the data rows.
        PdfPCell celula = new PdfPCell();
        celula.setBorderColor(corCinza);

        Font fontPreta = new Font();
        fontPreta.setSize(8f);
        Font fontBranca = new Font();
        fontBranca.setSize(8f);
        fontBranca.setColor(corBranca);


        celula.setBackgroundColor(corRoxa);
        celula.setHorizontalAlignment(Element.ALIGN_CENTER);
        celula.setPhrase(new Phrase("DATA", fontBranca));
        table.addCell(celula);

        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("TOTAL VENDIDO", fontBranca));
        table.addCell(celula);

        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("VARIAÇÃO", fontBranca));
        table.addCell(celula);

        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("ACUMULADO", fontBranca));
        table.addCell(celula);

        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("CLIENTES", fontBranca));
        table.addCell(celula);

        celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
        celula.setPhrase(new Phrase("TICKET MÉDIO", fontBranca));
        table.addCell(celula);

        // The pattern uses the default locale's separators and always prints two decimals. Values
        // below one print with no integer digit: 0.5 prints as .50, and 1234.5 prints as 1,234.50
        // under an English locale.
        DecimalFormat df = new DecimalFormat("#,###.00");
        JSONObject dataJson;
        celula.setBackgroundColor(corBranca);

        // Each iteration adds six cells, which completes exactly one table row, so the row count
        // matches the array length. An empty array yields only the header row.
        for(int i = 0; i<dadoBruto.getJSONArray("datas").length(); i++){
            dataJson = dadoBruto.getJSONArray("datas").getJSONObject(i);

            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
            celula.setPhrase(new Phrase(dataJson.getString("data"), fontPreta));
            table.addCell(celula);

            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
            celula.setPhrase(new Phrase(df.format(dataJson.getDouble("totalVendas")), fontPreta));
            table.addCell(celula);

            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
            // The variation is printed as received with a percent sign appended and no scaling, so
            // 12.5 becomes 12.50%.
            celula.setPhrase(new Phrase(df.format(dataJson.getDouble("variacao")) + "%", fontPreta));
            table.addCell(celula);

            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
            celula.setPhrase(new Phrase(df.format(dataJson.getDouble("totalVendasAcumulado")), fontPreta));
            table.addCell(celula);

            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
            celula.setPhrase(new Phrase(String.valueOf(dataJson.getInt("totalClientes")), fontPreta));
            table.addCell(celula);

            celula.setHorizontalAlignment(Element.ALIGN_CENTER);
            celula.setPhrase(new Phrase(String.valueOf(dataJson.getInt("ticketMedio")), fontPreta));
            table.addCell(celula);
        }

        document.add(table);
    }

    /**
     * Writes two heading lines. The first, at size 14, is built from loja.nLoja and loja.nome. The
     * second, at size 12, shows data1 and data2 exactly as received, without any parsing.
     */
    private void criaCabecalho(Document documento, JSONObject dadoBruto, String data1, String data2) throws Exception{
        Paragraph paragrafo = new Paragraph();
        paragrafo.getFont().setSize(14f);
        paragrafo.add("Lj " + dadoBruto.getJSONObject("loja").getInt("nLoja") + " - " +
                dadoBruto.getJSONObject("loja").getString("nome"));
        paragrafo.add(Chunk.TABBING);

        documento.add(paragrafo);

        // The paragraph has already been added to the document. clear() removes the store line so
        // that the reused object carries only the date-range text when it is added again.
        paragrafo.clear();
        paragrafo.getFont().setSize(12f);
        paragrafo.add("Evolução nas vendas entre " + data1 + " e " + data2);
        paragrafo.add(Chunk.TABBING);

        documento.add(paragrafo);
    }
}
