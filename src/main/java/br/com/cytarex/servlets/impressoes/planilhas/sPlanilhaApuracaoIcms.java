/*
 * Produces a one-sheet .xlsx whose only content is a title cell with store number and date range,
 * read from the JSON "dadosCabecalho" parameter and merged over A1:D3. The "dadoBruto" JSON is
 * parsed, but only its key names are printed. Any exception prints a stack trace, and no workbook
 * is written.
 */
package br.com.cytarex.servlets.impressoes.planilhas;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

@WebServlet(urlPatterns = { "/restrict/relatorios/planilhaapuracaoicms" })
public class sPlanilhaApuracaoIcms extends HttpServlet {
	private static final long serialVersionUID = -5107865820044052298L;

	
	@Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
        	JSONObject dadoBruto = new JSONObject(request.getParameter("dadoBruto"));
    		JSONObject dadosCabecalho = new JSONObject(request.getParameter("dadosCabecalho"));
    		
    		// org.json's names() returns null for an object with no keys, so an empty JSON object
    		// here ends in the catch block.
    		System.out.println("DadoBruto: " + dadoBruto.names().toString());
    		System.out.println("DadosCabecalho: " + dadosCabecalho.names().toString());
			
    		response.addHeader("Access-Control-Allow-Origin", "*");
    		response.setHeader("Content-Disposition", "inline; filename=\"Apuracaos Icms.xlsx\"");
    		response.setContentType("application/vnd.ms-excel");

    		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    		// Both dates must match dd/MM/yyyy or a ParseException goes to the catch block; they
    		// are reformatted with the same pattern for the title.
    		Date data1 = sdf.parse(dadosCabecalho.getString("data1")); 
        	Date data2 = sdf.parse(dadosCabecalho.getString("data2")); 
        	int nLoja = Integer.valueOf(dadosCabecalho.getInt("nLoja"));
    		
    		XSSFWorkbook wb = new XSSFWorkbook();
    		// The sheet is named after the store, e.g. "Loja 3".
    		XSSFSheet sheet = wb.createSheet("Loja " + nLoja);

    		XSSFRow linha = sheet.createRow(0);
    		XSSFCell celula = linha.createCell(0);
    		// Three text lines joined by \n go into the single cell A1.
    		celula.setCellValue("APURAÇÃO ICMS - APROXIMADO\n" + 
    							"LOJA " + nLoja + "\n" + 
    							sdf.format(data1) + " ATÉ " + sdf.format(data2) + "\n");
    		// A1:D3 covers rows 0–2 and columns 0–3; only A1 holds a value.
    		CellRangeAddress regiaoCabecalho = CellRangeAddress.valueOf("A1:D3");
    		sheet.addMergedRegion(regiaoCabecalho);
    		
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
}
