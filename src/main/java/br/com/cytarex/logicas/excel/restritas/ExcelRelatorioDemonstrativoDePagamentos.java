/*
 * Builds the payment statement spreadsheet. The relatorio JSON parameter becomes a
 * RelatorioDemonstrativoDePagamentosGeral read with day/month/year dates, and it is passed with
 * the store number and a streaming workbook to ExcelRelatorioDemonstrativoDePagamentosRN; the
 * workbook then goes to the response. Business errors keep their message, type and stack; JSON,
 * I/O and parse errors are printed and wrapped as a generic ERRO.
 */
package br.com.cytarex.logicas.excel.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.demonstrativodepagamentos.ExcelRelatorioDemonstrativoDePagamentosRN;
import br.com.cytarex.relatorios.demonstrativodepagamentos.RelatorioDemonstrativoDePagamentos;
import br.com.cytarex.relatorios.demonstrativodepagamentos.RelatorioDemonstrativoDePagamentosGeral;
import br.com.cytarex.utils.ExcelWebLogic;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelRelatorioDemonstrativoDePagamentos implements ExcelWebLogic {

	@Override
	public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try{
			final SessionObject SESSION_OBJECT = (SessionObject) request.getSession().getAttribute("sessionObject");
			response.setHeader("Content-Disposition", "inline; filename=\"RELATORIO_DEMONSTRATIVO_DE_PAGAMENTOS.xlsx\"");
			final SXSSFWorkbook WB = new SXSSFWorkbook();
			
			final JSONObject RELATORIO_JSON = new JSONObject(request.getParameter("relatorio"));
			// The constructor takes the whole JSON object and the date format, and it is the only
			// call here that can raise the caught ParseException; the store number is read from
			// the same object separately below.
			final RelatorioDemonstrativoDePagamentos RELATORIO = new RelatorioDemonstrativoDePagamentosGeral(RELATORIO_JSON, 
					new SimpleDateFormat("dd/MM/yyyy"));
			
			final ExcelRelatorioDemonstrativoDePagamentosRN excelRelatorioDemonstrativoDePagamentosRN = new ExcelRelatorioDemonstrativoDePagamentosRN(SESSION_OBJECT);
			excelRelatorioDemonstrativoDePagamentosRN.gera(RELATORIO, 
					RELATORIO_JSON.getInt("nLoja"), 
					WB);
			// The workbook is written only after gera has filled it, and both streams are closed
			// after the write.
			final OutputStream OUT = response.getOutputStream();
			WB.write(OUT);
			OUT.close();
			WB.close();
		}catch(RNException rnException) {
			throw new LogicaException(rnException.getMessage(), 
					rnException.getTipo_log(), 
					rnException.getPilha(), null);
		}catch(JSONException | IOException | ParseException exception) {
			exception.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", 
					TIPO_LOG.ERRO, 
					ExceptionUtils.getStackTraceAsString(exception), null);
		}
	}

}
