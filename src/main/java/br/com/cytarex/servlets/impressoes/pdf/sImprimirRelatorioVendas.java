package br.com.cytarex.servlets.impressoes.pdf;

import br.com.cytarex.utils.SessionObject;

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
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/imprimirrelatoriovendas")
public class sImprimirRelatorioVendas extends HttpServlet
{
    private static final long serialVersionUID = -190913311530308691L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
	try
	{
	    response.addHeader("Access-Control-Allow-Origin", "*");

	    // Without a session object the request stops here and no PDF is written; the catch below
	    // sends an error status instead.
	    SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
	    if (sessionObject == null)
		throw new Exception();

	    JSONArray nLojas = new JSONArray(request.getParameter("lojas"));
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    // The month parameters carry only month and year, so day 01 is prefixed to fit the
	    // dd/MM/yyyy pattern; a value such as "03/2024" parses as the first day of that month.
	    Date data1 = sdf.parse("01/" + request.getParameter("data1"));
	    Date data2 = sdf.parse("01/" + request.getParameter("data2"));
	    JSONArray dadoBrutoLojas = new JSONArray(request.getParameter("dadoBruto"));

	    // The content type is set before any PDF bytes are written to the response, since later
	    // header changes may no longer reach the client.
	    response.setContentType("application/pdf");

	    Locale locale = new Locale("pt", "br");

	    // Criar documento
	    Document documento = new Document(PageSize.A4);

	    // Escrever no conteudo do documento na saida
	    ByteArrayOutputStream saida = new ByteArrayOutputStream();
	    PdfWriter.getInstance(documento, saida);

	    // Abrir documento para edicao
	    documento.open();

	    // Inserir cabecalho
	    documento.add(criarCabecalho(sessionObject, data1, data2, nLojas));

	    documento.add(Chunk.NEWLINE);

	    // criar analise de acordo com cada loja dentro do dadoBrutoLojas
	    for (int i = 0; i < dadoBrutoLojas.length(); i++)
	    {
		JSONObject lojaJson = dadoBrutoLojas.getJSONObject(i);

		documento.add(criarBlocoLoja(lojaJson, locale));

		// The separator and the blank line after it mark the end of each store's block, including
		// the last one, before the grand total.
		documento.add(new Chunk(new LineSeparator()));

		documento.add(Chunk.NEWLINE);
	    }

	    // criar tabela de totais de todas as vendas de todas as lojas
	    documento.add(criarTabelaTotais(dadoBrutoLojas, locale));

	    // Fechar documento pdf
	    documento.close();

	    response.setContentLength(saida.size());
	    saida.writeTo(response.getOutputStream());
	}
	catch (Exception e)
	{
	    // Every failure ends here, including bad JSON or dates in the parameters. The PDF is only
	    // sent once complete, so the client receives an error status instead of a partial PDF.
	    e.printStackTrace();
	    if (!response.isCommitted())
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

    }

    private PdfPTable criarTabelaTotais(JSONArray dadoBruto, Locale locale) throws JSONException
    {
	PdfPTable table = new PdfPTable(3); // 3 columns.
	table.setWidthPercentage(100); // Width 100%
	BaseColor verdeEscuro = new BaseColor(37, 126, 58);
	BaseColor branco = new BaseColor(255, 255, 255);
	Font fontBranca10 = new Font();
	fontBranca10.setSize(10);
	fontBranca10.setColor(branco);
	Font fontPreta8 = new Font();
	fontPreta8.setSize(8);
	PdfPCell celula = new PdfPCell();

	// somar todos os totais arrecadados de cada loja
	double totalArrecadado = 0;
	for (int i = 0; i < dadoBruto.length(); i++)
	{
	    JSONObject lojaJson = dadoBruto.getJSONObject(i);
	    // The grand total is summed from each store's own "totalArrecadado", not from the period
	    // rows. Every store object must carry that key, or getDouble throws and the whole report
	    // is lost.
	    totalArrecadado += lojaJson.getDouble("totalArrecadado");
	}

	// Cor do fundo e texto do cabecalho
	celula.setColspan(3);
	celula.setHorizontalAlignment(Element.ALIGN_CENTER);
	celula.setBackgroundColor(verdeEscuro);
	celula.setPhrase(new Phrase("TOTAL GERAL : " + formataValorMonetario(totalArrecadado, locale), fontBranca10));
	table.addCell(celula);
	return table;
    }

    private Paragraph criarBlocoLoja(JSONObject lojaJson, Locale locale) throws JSONException
    {
	// criar paragrafo
	Paragraph p = new Paragraph();

	// definir fontes
	Font fontPreta14 = new Font();
	fontPreta14.setSize(14);

	Font fontPreta10 = new Font();
	fontPreta10.setSize(10);

	// adicionar texto ao paragrafo
	p.add(new Phrase("Loja " + lojaJson.getInt("nLoja"), fontPreta14));
	p.add(Chunk.NEWLINE);

	// adicionar tabelas de periodo ao paragrafo
	for (int i = 0; i < lojaJson.getJSONArray("periodo").length(); i++)
	{
	    JSONObject periodoJson = lojaJson.getJSONArray("periodo").getJSONObject(i);

	    p.add(criarTabelaPeriodo(periodoJson, locale));
	}

	p.add(Chunk.NEWLINE);
	
	// adicionar tabela de valores totais da loja
	p.add(criarTabelaTotaisLoja(lojaJson, locale));

	return p;
    }

    private PdfPTable criarTabelaTotaisLoja(JSONObject lojaJson, Locale locale) throws JSONException
    {
	PdfPTable table = new PdfPTable(3); // 3 columns.
	table.setWidthPercentage(100); // Width 100%
	BaseColor branco = new BaseColor(255, 255, 255);
	BaseColor roxo = new BaseColor(62, 64, 149);
	Font fontBranca10 = new Font();
	fontBranca10.setSize(10);
	fontBranca10.setColor(branco);
	Font fontPreta8 = new Font();
	fontPreta8.setSize(8);
	// One cell object is reused for each row, so every property must be set again before each
	// addCell. That works because addCell stores a copy of the cell's settings at the moment of
	// the call.
	PdfPCell celula = new PdfPCell();
	
	// Cor do fundo e texto do cabecalho
	celula.setColspan(3);
	celula.setHorizontalAlignment(Element.ALIGN_CENTER);
	celula.setBackgroundColor(roxo);
	celula.setPhrase(new Phrase("TOTAL : " + formataValorMonetario(lojaJson.getDouble("totalArrecadado"), locale), fontBranca10));
	table.addCell(celula);
	return table;
    }

    // Formata como moeda e remove o simbolo da moeda ("R$ ")
    private String formataValorMonetario(double valor, Locale locale)
    {
	String auxiliar = NumberFormat.getCurrencyInstance(locale).format(valor);
	// Drops the first three characters, which holds only while the locale's currency format starts
	// with a three-character symbol and separator, for example "R$ 1.234,56" becoming "1.234,56".
	// A negative amount or a locale with a different prefix would be cut in the wrong place.
	return auxiliar.substring(3, auxiliar.length());
    }

    private PdfPTable criarTabelaPeriodo(JSONObject periodoJson, Locale locale) throws JSONException
    {
	PdfPTable table = new PdfPTable(3); // 3 columns.
	table.setWidthPercentage(100); // Width 100%
	BaseColor branco = new BaseColor(255, 255, 255);
	BaseColor roxo = new BaseColor(62, 64, 149);
	BaseColor cinzaClaro = new BaseColor(211, 212, 213);
	Font fontPreta8 = new Font();
	fontPreta8.setSize(8);
	Font fontBranca10 = new Font();
	fontBranca10.setSize(10);
	fontBranca10.setColor(branco);
	PdfPCell celula = new PdfPCell();

	// Cor do fundo e texto do cabecalho
	celula.setColspan(2);
	celula.setHorizontalAlignment(Element.ALIGN_CENTER);
	celula.setBackgroundColor(roxo);
	celula.setPhrase(new Phrase(formataPeriodo(periodoJson), fontBranca10));
	table.addCell(celula);

	// celula de total do cabecalho
	celula.setColspan(1);
	celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
	celula.setBackgroundColor(roxo);
	celula.setPhrase(new Phrase("TOTAL : " + formataValorMonetario(periodoJson.getDouble("totalVendido"), locale), fontBranca10));
	table.addCell(celula);

	// celula de titulo
	celula.setColspan(1);
	celula.setHorizontalAlignment(Element.ALIGN_LEFT);
	celula.setBackgroundColor(cinzaClaro);
	celula.setPhrase(new Phrase("FORMA DE PAGAMENTO", fontPreta8));
	table.addCell(celula);

	// celula de titulo
	celula.setColspan(1);
	celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
	celula.setBackgroundColor(cinzaClaro);
	celula.setPhrase(new Phrase("TOTAL", fontPreta8));
	table.addCell(celula);

	// celula de titulo
	celula.setColspan(1);
	celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
	celula.setBackgroundColor(cinzaClaro);
	celula.setPhrase(new Phrase("(%)", fontPreta8));
	table.addCell(celula);

	// The "vendas" array is looked up again on each pass. Its objects need "forma", "valor" and
	// "porcentagem", and each entry fills exactly one row of three cells.
	for (int i = 0; i < periodoJson.getJSONArray("vendas").length(); i++)
	{
	    JSONObject vendaJson = periodoJson.getJSONArray("vendas").getJSONObject(i);

	    // celula da forma de pagamento
	    celula.setColspan(1);
	    celula.setHorizontalAlignment(Element.ALIGN_LEFT);
	    celula.setBackgroundColor(branco);
	    celula.setPhrase(new Phrase(vendaJson.getString("forma"), fontPreta8));
	    table.addCell(celula);

	    // celula do valor total vendido
	    celula.setColspan(1);
	    celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    celula.setBackgroundColor(branco);
	    celula.setPhrase(new Phrase(formataValorMonetario(vendaJson.getDouble("valor"), locale), fontPreta8));
	    table.addCell(celula);

	    // celula da porcentagem vendida
	    celula.setColspan(1);
	    celula.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    celula.setBackgroundColor(branco);
	    // The percentage goes through the currency formatter to get two decimals and thousands
	    // grouping, then every comma becomes a dot, so 12.5 prints as "12.50%". A value of 1000 or
	    // more would also have its grouping dot kept, giving "1.000.00%".
	    celula.setPhrase(new Phrase(formataValorMonetario(vendaJson.getDouble("porcentagem"), locale).replace(",", ".") + "%", fontPreta8));
	    table.addCell(celula);
	}
	return table;
    }

    private String formataPeriodo(JSONObject periodoJson) throws JSONException
    {
	// This gives "nomeMes/ano" exactly as received; the month name is not formatted here.
	return periodoJson.getString("nomeMes") + "/" + periodoJson.getInt("ano");
    }

    private Paragraph criarCabecalho(SessionObject sessionObject, Date data1, Date data2, JSONArray nLojas) throws JSONException, ParseException
    {
	SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");

	// Paragrafo
	Paragraph p = new Paragraph();

	// Tamanho fonte
	p.getFont().setSize(8);

	// Nome da empresa
	p.add(sessionObject.getEmpresa().getRazaoSocial().toUpperCase());

	// Pular linha
	p.add(Chunk.NEWLINE);

	// Relatorio
	p.add("RELATÓRIO DE VENDAS");

	// Pular linha
	p.add(Chunk.NEWLINE);

	// Periodo
	p.add("PERÍODO : " + sdf.format(data1) + " ATÉ " + sdf.format(data2));

	// Pular linha
	p.add(Chunk.NEWLINE);

	String lojas = "LOJAS : ";
	for (int i = 0; i < nLojas.length(); i++)
	{
	    int nLoja = nLojas.getInt(i);
	    // A comma is added after every store number except the last, so [1, 4, 7] becomes "LOJAS :
	    // 1, 4, 7". An empty array leaves only "LOJAS : ".
	    if (i < nLojas.length() - 1)
		lojas += nLoja + ", ";
	    else
		lojas += nLoja;
	}

	// Lojas
	p.add(lojas);

	return p;
    }

}
