/*
 * Builds an .xlsx of items sold for one sector and sub-sector of a store, from request parameters
 * and a JSON array "itens". After headers are set, service threads a row cursor through
 * montaCabecalho and then montaBlocoItens. montaCabecalho writes a merged title block;
 * montaBlocoItens writes a styled title row and one row per item. Each returns the next free row
 * index. The two date parameters are used only as text. Any exception is printed and stops the
 * output.
 */
package br.com.cytarex.servlets.impressoes.planilhas;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet(urlPatterns = { "/restrict/relatorios/excelItensVendasSetores" })
public class sPlanilhaItensVendasPorSetor extends HttpServlet {
	private static final long serialVersionUID = -8889798718946675154L;

	
	@Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
			
    		response.addHeader("Access-Control-Allow-Origin", "*");
    		// A missing or non-numeric "loja" throws NumberFormatException, caught below.
    		int nLoja = Integer.valueOf(request.getParameter("loja"));
    		String setor = request.getParameter("setor");
    		String subSetor = request.getParameter("subSetor");
    		String data1 = request.getParameter("data1");
    		String data2 = request.getParameter("data2");
    		
    		JSONArray itensJson = new JSONArray(request.getParameter("itens"));
    		// Slashes and backslashes are stripped from both names, so setor "A/B" and subSetor
    		// "C" give the file "AB_C.xlsx"; a missing setor or subSetor throws
    		// NullPointerException here.
    		response.setHeader("Content-Disposition", "inline; filename=\""
    				+ setor.replace("/","").replace("\\", "") + "_"
    				+ subSetor.replace("/","").replace("\\", "") 
    				+ ".xlsx\"");
    		response.setContentType("application/vnd.ms-excel");
    		
    		XSSFWorkbook wb = new XSSFWorkbook();
    		// The sheet name is the same stripped "setor_subSetor" string as the file name stem.
    		XSSFSheet sheet = wb.createSheet(setor.replace("/","").replace("\\", "")
    												+ "_" + subSetor.replace("/","")
    												.replace("\\", ""));
    		// The title block returns 6, so the item title row lands on row 6.
    		int cursor = 0;
    		cursor = montaCabecalho(cursor, nLoja, data1, data2, setor, subSetor, sheet, wb);
    		cursor = montaBlocoItens(cursor, nLoja, data1, data2, itensJson, sheet, wb);
            
            // Columns 0–5 match the six item columns; sizing runs after every row exists.
            for(int i = 0; i < 6; i++) {
    			sheet.autoSizeColumn(i);
    		}

    		OutputStream out = response.getOutputStream();
    		wb.write(out);
    		out.close();
    		wb.close();
    		
        }
        catch (Exception e) {
                e.printStackTrace();
        }
	}

	// Writes the column-title row at cursor, then one row per element of itensJson, and returns
	// cursor + 1 + item count. For example, cursor 6 with 3 items fills rows 6–9 and returns 10.
	// Each item needs codigoBarra, descricao, qtd, valorTotal, custo and porcentagemLucro, or
	// getString/getDouble throws JSONException up to service.
	private int montaBlocoItens(int cursor, int nLoja, String data1, String data2, JSONArray itensJson,
			XSSFSheet sheet, XSSFWorkbook wb) throws JSONException {
		//TITULOS ITENS_LINHA
    	XSSFCellStyle linhaTitulosItemStyleRight = wb.createCellStyle();
        // One bold italic font is shared by both title styles.
        Font fontTitulosItem = wb.createFont();
        fontTitulosItem.setBold(true);
        fontTitulosItem.setItalic(true);
        linhaTitulosItemStyleRight.setFont(fontTitulosItem);
        linhaTitulosItemStyleRight.setFillBackgroundColor(new XSSFColor(new Color(34, 81, 122)));
        linhaTitulosItemStyleRight.setFillPattern((short) 9);
        linhaTitulosItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaTitulosItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
        
        // Left-aligned twin of the style above, used for the two text columns, barcode and
        // description.
        XSSFCellStyle linhaTitulosItemStyleLeft = wb.createCellStyle();
        linhaTitulosItemStyleLeft.setFont(fontTitulosItem);
        linhaTitulosItemStyleLeft.setFillBackgroundColor(new XSSFColor(new Color(35, 82, 123)));
        linhaTitulosItemStyleLeft.setFillPattern((short) 9);
        linhaTitulosItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaTitulosItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
        XSSFRow linhaItem = sheet.createRow(cursor);
        XSSFCell cell = linhaItem.createCell(0);
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("CÓDIGO DE BARRAS");
        cell = linhaItem.createCell(1);
        cell.setCellStyle(linhaTitulosItemStyleLeft);
        cell.setCellValue("DESCRIÇÃO");
        cell = linhaItem.createCell(2);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("QTD");
        cell = linhaItem.createCell(3);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("VALOR TOTAL");
        cell = linhaItem.createCell(4);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("CUSTO TOTAL");
        cell = linhaItem.createCell(5);
        cell.setCellStyle(linhaTitulosItemStyleRight);
        cell.setCellValue("LUCRO");
        // Advances past the title row so the first item goes directly beneath it.
        cursor++;
        //TABELA DE ITENS
        DecimalFormat dfValorMonetario = new DecimalFormat("#,##0.00");
        DecimalFormat dfQtd = new DecimalFormat("0.000");
        XSSFCellStyle linhaItemStyleRight = wb.createCellStyle();
        // A separate non-bold font keeps item rows plain; the title font stays bold and italic.
        Font fontItem = wb.createFont();
        fontItem.setBold(false);
        fontItem.setItalic(false);
        linhaItemStyleRight.setFont(fontItem);
        linhaItemStyleRight.setAlignment(HorizontalAlignment.RIGHT);
        linhaItemStyleRight.setVerticalAlignment(VerticalAlignment.CENTER);
        XSSFCellStyle linhaItemStyleLeft = wb.createCellStyle();
        linhaItemStyleLeft.setFont(fontItem);
        linhaItemStyleLeft.setAlignment(HorizontalAlignment.LEFT);
        linhaItemStyleLeft.setVerticalAlignment(VerticalAlignment.CENTER);
        linhaItemStyleLeft.setFillBackgroundColor(new XSSFColor(Color.WHITE));
        // An empty array writes only the title row and returns cursor + 1.
        for (int i = 0;i < itensJson.length(); i++) {
        	JSONObject itemJson = itensJson.getJSONObject(i);
        	linhaItem = sheet.createRow(cursor);
        	cell = linhaItem.createCell(0);
        	cell.setCellStyle(linhaItemStyleLeft);
        	cell.setCellValue(itemJson.getString("codigoBarra"));
        	cell = linhaItem.createCell(1);
        	cell.setCellStyle(linhaItemStyleLeft);
        	cell.setCellValue(itemJson.getString("descricao"));
        	cell = linhaItem.createCell(2);
        	cell.setCellStyle(linhaItemStyleRight);
        	cell.setCellValue(dfQtd.format(itemJson.getDouble("qtd")));
        	cell = linhaItem.createCell(3);
        	cell.setCellStyle(linhaItemStyleRight);
        	cell.setCellValue(dfValorMonetario.format(itemJson.getDouble("valorTotal")));
        	cell = linhaItem.createCell(4);
        	cell.setCellStyle(linhaItemStyleRight);
        	cell.setCellValue(dfValorMonetario.format(itemJson.getDouble("custo")));
        	cell = linhaItem.createCell(5);
        	cell.setCellStyle(linhaItemStyleRight);
        	// The LUCRO column shows the item's porcentagemLucro with a percent sign, so 12.5
        	// becomes "12.50%".
        	cell.setCellValue(dfValorMonetario.format(itemJson.getDouble("porcentagemLucro")) + "%");
        	cursor++;
        }
		return cursor;
	}

	// Writes a four-line title (sector, sub-sector, date range, store) into column 0 of row cursor
	// and merges A1:F6. The merged range is fixed, so it lines up only when cursor is 0, as
	// service passes.
	private int montaCabecalho(int cursor, int nLoja, String data1, String data2, String setor, String subSetor,
			XSSFSheet sheet, XSSFWorkbook wb) {
		XSSFCellStyle headerStyle = wb.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        headerFont.setItalic(true);
        headerStyle.setFont(headerFont);
        
        headerStyle.setFillBackgroundColor(new XSSFColor(new Color(62, 64, 148)));
        headerStyle.setFillPattern((short) 9);
		XSSFRow linha = sheet.createRow(cursor);
		XSSFCell celula = linha.createCell(0);
		celula.setCellValue(setor + "\n" + 
							subSetor + "\n" + 
							data1 + " ATÉ " + data2 + "\n" + 
							"Loja " + nLoja);
		celula.setCellStyle(headerStyle);
		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:F6");
		sheet.addMergedRegion(regiaoCabecalho);
		// Six rows are consumed, matching the rows in A1:F6.
		cursor += 6;
		return cursor;
	}
	
}
