/*
 * Builds the accounts payable spreadsheet from a single JSON parameter, relatorio. It parses
 * dates, store, enum options, supplier text, observation terms and plan group pairs, passes them
 * with a streaming SXSSFWorkbook to ExcelRelatorioContasAPagarRN, and writes the filled workbook
 * to the response. Business errors are rethrown with their own message, type and stack; JSON, I/O
 * and date parse errors are printed and reported as a generic ERRO.
 */
package br.com.cytarex.logicas.excel.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
import br.com.cytarex.relatorios.contasapagar.ExcelRelatorioContasAPagarRN;
import br.com.cytarex.relatorios.contasapagar.OPCOES_DATAS;
import br.com.cytarex.relatorios.contasapagar.SITUACAO_CONTAS;
import br.com.cytarex.utils.ExcelWebLogic;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelRelatorioContasAPagar implements ExcelWebLogic {

	@Override
	public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {

		try{
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			response.setHeader("Content-Disposition", "inline; filename=\"RELATORIO_CONTAS_A_PAGAR.xlsx\"");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			final SXSSFWorkbook wb = new SXSSFWorkbook();
			
			JSONObject relatorioJson = new JSONObject(request.getParameter("relatorio"));
			// planosGruposESubs holds JSON text inside a string field, so it is parsed a second
			// time; each element must be a two-number array such as [3, 7], read as group 3 and
			// subgroup 7.
			JSONArray planosGruposESubsJson = new JSONArray(relatorioJson.getString("planosGruposESubs"));
			
			List<Map.Entry<Integer, Integer>> entryList = new ArrayList<>();
			final int TAMANHO = planosGruposESubsJson.length();
			
			for(int i = 0; i < TAMANHO; i++) {
				final JSONArray PLANO_GRUPO_PLANO_SUB = planosGruposESubsJson.getJSONArray(i);
				entryList.add(new AbstractMap.SimpleEntry<>(PLANO_GRUPO_PLANO_SUB.getInt(0), PLANO_GRUPO_PLANO_SUB.getInt(1)));
			}

			// SimpleDateFormat is lenient by default, so a day or month beyond its range rolls
			// into the next one instead of raising ParseException.
			Date dataInicial = sdf.parse(relatorioJson.getString("dataInicial"));
			Date dataFinal = sdf.parse(relatorioJson.getString("dataFinal"));
			int nLoja = relatorioJson.getInt("nLoja");
			
			// valueOf needs the exact constant name and throws IllegalArgumentException otherwise,
			// which neither catch clause handles.
			OPCOES_DATAS opcaoData = OPCOES_DATAS.valueOf(relatorioJson.getString("opcaoData"));
			TIPO_PLANO_DE_CONTAS tipoPlanoDeContas = TIPO_PLANO_DE_CONTAS.valueOf(relatorioJson.getString("tipoPlanoDeContas"));
			SITUACAO_CONTAS situacaoContas = SITUACAO_CONTAS.valueOf(relatorioJson.getString("situacaoConta"));
			String fornecedor = relatorioJson.getString("fornecedor");
			String termosObs = relatorioJson.getString("termosObservacao");
			
			ExcelRelatorioContasAPagarRN excelRelatorioContasAPagarRN = new ExcelRelatorioContasAPagarRN(sessionObject);
			excelRelatorioContasAPagarRN.gera(dataInicial, dataFinal, 
					nLoja, 
					opcaoData, 
					tipoPlanoDeContas, 
					situacaoContas, 
					fornecedor, 
					termosObs, 
					entryList.stream().toArray(tamanho -> new AbstractMap.SimpleEntry[tamanho]), 
					wb);
			final OutputStream out = response.getOutputStream();
			wb.write(out);
			out.close();
			wb.close();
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
