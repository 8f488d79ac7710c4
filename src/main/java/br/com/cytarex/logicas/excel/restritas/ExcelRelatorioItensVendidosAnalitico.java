/*
 * Builds the detailed sold items spreadsheet. The relatorio JSON parameter, with dates read
 * including hours, minutes and seconds, becomes a RelatorioItensVendidosAnalitico that
 * ExcelRelatorioItensVendidosAnaliticoRN writes into a streaming workbook, which is then sent in
 * the response. Both business errors and JSON, I/O or parse errors are printed; business errors
 * keep their message, type and stack, and the rest become a generic ERRO.
 */
package br.com.cytarex.logicas.excel.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.itens.vendidos.analitico.ExcelRelatorioItensVendidosAnaliticoRN;
import br.com.cytarex.relatorios.itens.vendidos.analitico.RelatorioItensVendidosAnalitico;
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

public class ExcelRelatorioItensVendidosAnalitico implements ExcelWebLogic {

	@Override
	public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		
		try {
			final SessionObject SESSION_OBJECT = (SessionObject) request.getSession().getAttribute("sessionObject");
			response.setHeader("Content-Disposition", "inline; filename=\"RELATORIO_ITENS_VENDIDOS_ANALITICO.xlsx\"");
			// Unlike the other reports, this format includes the time, so a date given without
			// hours, minutes and seconds fails to parse and ends in the generic error.
			final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			
			final JSONObject RELATORIO_JSON = new JSONObject(request.getParameter("relatorio"));
			final RelatorioItensVendidosAnalitico RELATORIO = new RelatorioItensVendidosAnalitico(RELATORIO_JSON, SDF);
			
			final ExcelRelatorioItensVendidosAnaliticoRN EXCEL_RELATORIO_ITENS_VENDIDOS_RN = new ExcelRelatorioItensVendidosAnaliticoRN(SESSION_OBJECT);
			
			// The workbook is created only after the JSON and dates are parsed, so a parse failure
			// ends the request before any workbook exists.
			final SXSSFWorkbook WB = new SXSSFWorkbook();
			
			EXCEL_RELATORIO_ITENS_VENDIDOS_RN.gera(RELATORIO, WB);

			final OutputStream OUT = response.getOutputStream();
			WB.write(OUT);
			OUT.close();
			WB.close();
		}catch(RNException rnException) {
			rnException.printStackTrace();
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
