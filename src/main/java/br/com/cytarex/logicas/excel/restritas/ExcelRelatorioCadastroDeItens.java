/*
 * Turns a request for the item registration report into a spreadsheet. It reads the barcode,
 * store, sector, subsector and field lists from request parameters, hands them with an empty
 * XSSFWorkbook to ExcelRelatorioCadastroDeItensRN to fill, and writes the workbook to the
 * response. Business errors keep their message, type and stack in the LogicaException; JSON and
 * I/O errors are printed and replaced by a generic error of type ERRO.
 */
package br.com.cytarex.logicas.excel.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.cadastro.itens.ExcelRelatorioCadastroDeItensRN;
import br.com.cytarex.relatorios.cadastro.itens.INFORMACOES_DE_CADASTRO;
import br.com.cytarex.utils.ExcelWebLogic;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;

public class ExcelRelatorioCadastroDeItens implements ExcelWebLogic {

	@Override
	public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try{
			 SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			 // The header is set before anything is written to the body, since headers can no
			 // longer change once the response is committed.
			 response.setHeader("Content-Disposition", "inline; filename=\"RELATORIO_CADASTRO_ITENS.xlsx\"");
			 String[] codigosBarras = getItens(request);
			 JSONArray nLojasJson = new JSONArray(request.getParameter("nLojas"));
			 Integer codSetor = null;
			 
			 // Sector and subsector are optional and stay null when absent; a non-numeric value
			 // throws NumberFormatException, which neither catch clause handles, so it leaves
			 // executa unwrapped.
			 if(request.getParameter("setor") != null) {
				codSetor = Integer.valueOf(request.getParameter("setor")); 
			 }
			 
			 Integer codSubSetor = null;
			 
			 if(request.getParameter("subSetor") != null) {
				 codSubSetor = Integer.valueOf(request.getParameter("subSetor")); 
			 }
			
			 LinkedList<Integer> nLojas = new LinkedList<Integer>();
			 
			 for(int i = 0; i < nLojasJson.length(); i++) {
				 nLojas.add(nLojasJson.getInt(i));
			 }
			 
			 JSONArray informacoesJson = new JSONArray(request.getParameter("informacoes"));
			 // A set, so a field named twice is kept once; an unknown name makes valueOf throw
			 // IllegalArgumentException, which is also outside both catch clauses.
			 HashSet<INFORMACOES_DE_CADASTRO> informacoesDesejadas = new HashSet<INFORMACOES_DE_CADASTRO>();
			 
			 for(int i = 0; i < informacoesJson.length(); i++) {
				 informacoesDesejadas.add(INFORMACOES_DE_CADASTRO.valueOf(informacoesJson.getString(i)));
			 }

			
			final XSSFWorkbook wb = new XSSFWorkbook();
			ExcelRelatorioCadastroDeItensRN excelRelatorioCadastroDeItensRN = new ExcelRelatorioCadastroDeItensRN(sessionObject);
			excelRelatorioCadastroDeItensRN.gera(nLojas, informacoesDesejadas, codSetor, codSubSetor, codigosBarras, wb);
			final OutputStream out = response.getOutputStream();
			wb.write(out);
			out.close();
			wb.close();
		}catch(RNException rnException) {
			throw new LogicaException(rnException.getMessage(), 
					rnException.getTipo_log(), 
					rnException.getPilha(), null);
		}catch(JSONException | IOException exception) {
			exception.printStackTrace();
			throw new LogicaException("Ocorreu uma falha!", 
					TIPO_LOG.ERRO, 
					ExceptionUtils.getStackTraceAsString(exception), null);
		}

	}

	/**
	 * Copies the itens JSON array into an array of barcodes in the same order; an empty array
	 * gives a zero-length result.
	 */
	public String[] getItens(HttpServletRequest request) throws JSONException{
		JSONArray itensJson = new JSONArray(request.getParameter("itens"));
		int tamanho = itensJson.length();
		String[] cods = new String[tamanho];
		

		for(int i = 0; i < tamanho; i++) {
			cods[i] = itensJson.getString(i);
		}

		return cods;
	}

}
