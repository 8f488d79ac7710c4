/*
 * Builds the inflow and outflow spreadsheet. The relatorio JSON parameter and a day/month/year
 * format become a RelatorioEntradasESaidas, which ExcelRelatorioEntradasESaidasRN turns into rows
 * of a streaming workbook that is then written to the response. Business errors are rethrown with
 * their own message, type and stack; JSON, I/O and date parse errors are printed and reported as a
 * generic ERRO.
 */
package br.com.cytarex.logicas.excel.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.entradasesaidas.ExcelRelatorioEntradasESaidasRN;
import br.com.cytarex.relatorios.entradasesaidas.RelatorioEntradasESaidas;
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

public class ExcelRelatorioEntradasESaidas implements ExcelWebLogic {

	@Override
	public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try{
			final SessionObject SESSION_OBJECT = (SessionObject) request.getSession().getAttribute("sessionObject");
			// Set before writing, because a committed response no longer takes header changes.
			response.setHeader("Content-Disposition", "inline; filename=\"RELATORIO_DE_ENTRADAS_E_SAIDAS.xlsx\"");
			final SXSSFWorkbook WB = new SXSSFWorkbook();
			
			final JSONObject RELATORIO_JSON = new JSONObject(request.getParameter("relatorio"));
			final SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy");
			// All filters come from this object; unlike the payment statement, no separate store
			// number is passed to gera.
			final RelatorioEntradasESaidas RELATORIO = new RelatorioEntradasESaidas(RELATORIO_JSON, SDF);
			
			final ExcelRelatorioEntradasESaidasRN ENTRADAS_E_SAIDAS_RN = new ExcelRelatorioEntradasESaidasRN(SESSION_OBJECT);
			ENTRADAS_E_SAIDAS_RN.gera(RELATORIO, WB);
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
