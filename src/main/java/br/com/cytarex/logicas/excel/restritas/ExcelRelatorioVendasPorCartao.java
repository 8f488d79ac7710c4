/*
 * Builds a card-sales XLSX download entirely from request data, with no query step. The JSON in
 * the "relatorio" parameter is parsed into a RelatorioVendasPorCartaoAnalitico.
 * ExcelRelatorioVendasPorCartaoRN writes that report and the store number into a streaming
 * workbook, which is then sent as the response body. Errors are mapped to LogicaException the same
 * way as in the stock-position export.
 */
package br.com.cytarex.logicas.excel.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.vendas.porcartao.ExcelRelatorioVendasPorCartaoRN;
import br.com.cytarex.relatorios.vendas.porcartao.RelatorioVendasPorCartaoAnalitico;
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

public class ExcelRelatorioVendasPorCartao implements ExcelWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            response.setHeader("Content-Disposition", "inline; filename=\"RELATORIO_VENDAS_POR_CARTAO.xlsx\"");
            SXSSFWorkbook wb = new SXSSFWorkbook();

            JSONObject relatorioJson = new JSONObject(request.getParameter("relatorio"));
            // Required key; its absence raises JSONException before any report object is built.
            Integer nLoja = relatorioJson.getInt("nLoja");

            // Date text inside the JSON must follow this day/month/year and 24-hour pattern; a
            // mismatch surfaces as the ParseException caught below.
            RelatorioVendasPorCartaoAnalitico relatorio = new RelatorioVendasPorCartaoAnalitico(relatorioJson, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"));

            ExcelRelatorioVendasPorCartaoRN excelRelatorioVendasPorCartaoRN = new ExcelRelatorioVendasPorCartaoRN(sessionObject);
            // The store number is passed separately, alongside the report built from the same
            // JSON.
            excelRelatorioVendasPorCartaoRN.gera(relatorio, nLoja, wb);

            OutputStream out = response.getOutputStream();
            // The stream is closed only after the whole workbook has been written.
            wb.write(out);
            out.close();
            wb.close();
        } catch (RNException rnException) {
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException | IOException | ParseException exception) {
            exception.printStackTrace();
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }
}
