/*
 * Turns a stock-position report request into a downloadable XLSX file. The form arrives as JSON in
 * the "relatorio" request parameter, and the filters present in it decide which of four
 * RelatorioPosicaoEstoqueRN.gera overloads builds the report. ExcelRelatorioPosicaoEstoqueRN then
 * fills a streaming workbook, which is written to the response body. Business-layer RNExceptions
 * keep their message, log type and stack when rethrown as LogicaException, while JSON and I/O
 * failures become a generic error.
 */
package br.com.cytarex.logicas.excel.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.posicaoestoque.ExcelRelatorioPosicaoEstoqueRN;
import br.com.cytarex.relatorios.posicaoestoque.RelatorioPosicaoEstoque;
import br.com.cytarex.relatorios.posicaoestoque.RelatorioPosicaoEstoqueRN;
import br.com.cytarex.utils.ExcelWebLogic;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelRelatorioPosicaoEstoque implements ExcelWebLogic {

    @Override
    public void executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            // The same session object is handed to both the query layer and the Excel layer below.
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // Set before anything is written at the output stream, since headers cannot change
            // once the body starts.
            response.setHeader("Content-Disposition", "inline; filename=\"RELATORIO_POSICAO_DE_ESTOQUE.xlsx\"");
            SXSSFWorkbook wb = new SXSSFWorkbook();
            RelatorioPosicaoEstoqueRN relatorioPosicaoEstoqueRN = new RelatorioPosicaoEstoqueRN(sessionObject);

            JSONObject dadosFormularioJson = new JSONObject(request.getParameter("relatorio"));
            String codOuDescItem;
            // An absent key becomes null, and that null is what later selects the overload, so an
            // empty-string value still counts as a filter.
            if (dadosFormularioJson.has("codOuDescItem")) {
                codOuDescItem = dadosFormularioJson.getString("codOuDescItem");
            } else {
                codOuDescItem = null;
            }
            String codOuNomeFornecedor;
            if (dadosFormularioJson.has("codOuNomeFornecedor")) {
                codOuNomeFornecedor = dadosFormularioJson.getString("codOuNomeFornecedor");
            } else {
                codOuNomeFornecedor = null;
            }
            // Required: a missing or non-numeric "nLoja" throws JSONException, reported as the
            // generic failure.
            Integer nLoja = dadosFormularioJson.getInt("nLoja");

            RelatorioPosicaoEstoque relatorio;
            // An item filter takes precedence: when it is present, "tipoBalanco" and "tipoPosicao"
            // are never read. For example, {"nLoja":1,"codOuDescItem":"X"} calls gera(1, "X").
            if (codOuDescItem != null) {
                if (codOuNomeFornecedor == null) {
                    relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, codOuDescItem);
                } else {
                    relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, codOuDescItem, codOuNomeFornecedor);
                }
            } else {
                // Only reached without an item filter; both keys are then mandatory and must spell
                // an enum constant exactly, case included.
                RelatorioPosicaoEstoque.TIPO_BALANCO tipoBalanco = RelatorioPosicaoEstoque.TIPO_BALANCO.valueOf(dadosFormularioJson.getString("tipoBalanco"));
                RelatorioPosicaoEstoque.TIPO_POSICAO tipoPosicao = RelatorioPosicaoEstoque.TIPO_POSICAO.valueOf(dadosFormularioJson.getString("tipoPosicao"));

                if (codOuNomeFornecedor == null) {
                    relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, tipoPosicao, tipoBalanco);
                } else {
                    relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, tipoPosicao, tipoBalanco, codOuNomeFornecedor);
                }

            }

            ExcelRelatorioPosicaoEstoqueRN excelRelatorioPosicaoEstoqueRN = new ExcelRelatorioPosicaoEstoqueRN(sessionObject);
            excelRelatorioPosicaoEstoqueRN.gera(relatorio, wb);

            // The workbook is written in full before the stream and then the workbook are closed.
            OutputStream out = response.getOutputStream();
            wb.write(out);
            out.close();
            wb.close();
        } catch (RNException rnException) {
            // The message, log type and stack from the business layer pass through unchanged.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException | IOException exception) {
            exception.printStackTrace();
            // The real cause is printed and kept only as the stack string; the user sees a fixed
            // message.
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
        }
    }

}
