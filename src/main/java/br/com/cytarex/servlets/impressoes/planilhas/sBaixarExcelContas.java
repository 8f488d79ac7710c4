/*
 * Builds an .xlsx list of accounts from a JSON report description in the "relatorio" request
 * parameter and streams it as the response body. A "sessionObject" must be in the HTTP session, or
 * nothing is written. RelatorioContasAPagar parses the JSON and supplies the accounts. Each
 * account becomes one sheet row under a fixed header row, and formataValor turns each amount into
 * currency text. Any exception is printed, and the response stays as far as it got.
 */
package br.com.cytarex.servlets.impressoes.planilhas;

import br.com.cytarex.relatorios.contasapagar.ContaPaga;
import br.com.cytarex.relatorios.contasapagar.OPCOES_DATAS;
import br.com.cytarex.relatorios.contasapagar.RelatorioContasAPagar;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

@WebServlet(urlPatterns = { "/restrict/relatorios/excelcontas" })
public class sBaixarExcelContas extends HttpServlet {
	private static final long serialVersionUID = 1L;

	
	@Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
        	// getSession() creates a session when none exists, so only the missing attribute is
        	// tested; the bare exception jumps to the catch block before any header or byte is
        	// written.
        	SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            if (sessionObject == null) {
        		throw new Exception();
        	}
			
    		response.addHeader("Access-Control-Allow-Origin", "*");
    		response.setHeader("Content-Disposition", "inline; filename=\"Planilha de Pagamentos.xlsx\"");
    		response.setContentType("application/vnd.ms-excel");

    		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    		// The same formatter instance goes to the report with a date-and-time pattern; a
    		// missing or malformed "relatorio" parameter makes JSONObject throw, which also ends
    		// in the catch block.
    		RelatorioContasAPagar relatorio = new RelatorioContasAPagar(new JSONObject(request.getParameter("relatorio")), sdf, DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    		
    		XSSFWorkbook wb = new XSSFWorkbook();
    		XSSFSheet sheet = wb.createSheet("new sheet");

    		XSSFRow linha = sheet.createRow(0);
    		linha.createCell(0).setCellValue("DATA");
    		linha.createCell(1).setCellValue("VALOR");
    		linha.createCell(2).setCellValue("COMPLEMENTO HISTÓRICO");
    		linha.createCell(3).setCellValue("N° NOTA FISCAL");
    		linha.createCell(4).setCellValue("FORMA DE PAGAMENTO");
    		linha.createCell(5).setCellValue("TIPO DE PAGAMENTO");
    		linha.createCell(6).setCellValue("PAGO");
    		XSSFCellStyle styleRight = wb.createCellStyle();
    		styleRight.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
    		// Re-patterns the formatter that was handed to the report, so the date cells below
    		// show day/month/year without time.
    		sdf.applyPattern("dd/MM/yyyy");

    		// i counts accounts written; each goes to row i + 1 because row 0 holds the column
    		// titles.
    		int i = 0;
    		for (ContaPaga conta : relatorio.getContas() ) {
    			linha = sheet.createRow(i + 1);
    			XSSFCell cell = linha.createCell(0);
    			cell.setCellStyle(styleRight);
    			// The report's date option picks the column: the entry date for DATA_LANCAMENTO,
    			// the due date for any other option.
    			cell.setCellValue(relatorio.getOPCAO_DATA().equals(OPCOES_DATAS.DATA_LANCAMENTO) ? 
    					sdf.format(conta.getDataLancamento()) : sdf.format(conta.getDataVencimento()));
    			cell = linha.createCell(1);
    			cell.setCellStyle(styleRight);
    			// The amount is stored as text, not as a number, so the sheet cannot sum it
    			// directly.
    			cell.setCellValue(formataValor(conta.getValor().doubleValue()));
    			linha.createCell(2).setCellValue(conta.getHistorico());
    			cell = linha.createCell(3);
    			cell.setCellStyle(styleRight);
    			cell.setCellValue(conta.getnDoc());
    			// Payment column precedence: a bank value on the payment record wins, then bank
    			// name with branch and account, else an empty cell.
    			if (conta.getBancoContasAPagarBaixa() != null) {
    				linha.createCell(4).setCellValue(conta.getBancoContasAPagarBaixa());
    			} else if (conta.getNomeBancoContasAPagarBaixaContaBanco() != null) {
    				linha.createCell(4).setCellValue(conta.getNomeBancoContasAPagarBaixaContaBanco() + " - Agência : " 
    				+ conta.getnAgenciaContasAPagarBaixaConta() + " - Conta : " + conta.getnContaContasAPagarBaixaConta());
    			} else {
    				linha.createCell(4).setCellValue("");
    			}
    			linha.createCell(5).setCellValue(conta.getTipoPagamento());
    			linha.createCell(6).setCellValue(conta.isPaga() == true ? "PAGO" : "");
    			i++;
    		}
    		
    		// Columns 0–6 are the seven header columns; sizing runs after all rows exist because
    		// it measures the cells present.
    		for(i = 0; i < 7; i++) {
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
	
	// Formats an amount as "R$ " plus two decimals with grouping, using the default locale's
	// symbols; with US-style symbols 1234.5 gives "R$ 1,234.50".
	private String formataValor(double valor) {
		DecimalFormat df = new DecimalFormat("#,##0.00");

		// Zero, including -0.0, returns a fixed comma-decimal string whatever the locale.
		if (valor == 0) {
			return "R$ 0,00";
		}
		return "R$ " + df.format(valor);
	}
	
	
}
