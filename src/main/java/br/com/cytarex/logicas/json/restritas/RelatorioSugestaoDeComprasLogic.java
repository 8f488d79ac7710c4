/*
 * Builds the purchase-suggestion report for a JSON request. It reads a stock flag, supplier code,
 * two dates, a taxed-only flag, a store number, a replenishment figure and an optional seller id.
 * It then calls RelatorioSugestaoDeCompraRN.geraV2. The report object is serialized through
 * JacksonJsonUtils and re-read as an org.json object to fit the success payload. An RNException
 * keeps its message, and every other exception becomes the generic "Ocorreu uma falha!" error.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.sugestaodecompras.RelatorioSugestaoDeCompraRN;
import br.com.cytarex.relatorios.sugestaodecompras.RelatorioSugestaoDeCompras;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioSugestaoDeComprasLogic implements JsonWebLogic{

   @Override
   public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
      try {
         SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
         // Boolean.valueOf yields true only for "true" in any letter case, so an absent flag is
         // false.
         boolean estoque = Boolean.valueOf(request.getParameter("estoque"));
         // The supplier code comes from the "fornecedor" parameter and is unboxed to int; bad text
         // throws NumberFormatException, which the final catch wraps.
         int codFornecedor = Integer.valueOf(request.getParameter("fornecedor"));
         SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
         Date data1 = sdf.parse(request.getParameter("data1"));
         Date data2 = sdf.parse(request.getParameter("data2"));
         boolean soTributados = Boolean.valueOf(request.getParameter("soTributados"));
         Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
         int reposicao = Integer.valueOf(request.getParameter("reposicao"));
         // The seller id is optional: an absent parameter passes null to geraV2, while present
         // text must parse as a long.
         Long idVendedor = request.getParameter("idVendedor") != null ? Long.valueOf(request.getParameter("idVendedor")) : null;
         RelatorioSugestaoDeCompraRN relatorioSugestaoDeCompraRN = new RelatorioSugestaoDeCompraRN(sessionObject);
         // Both dates are converted from Date to LocalDate before the call, and the eighth
         // argument is always passed as true.
         RelatorioSugestaoDeCompras relatorio = relatorioSugestaoDeCompraRN.geraV2(estoque, codFornecedor, GeneralUtils.dateToLocalDate(data1), GeneralUtils.dateToLocalDate(data2), soTributados, nLoja, reposicao, true, idVendedor);
         JSONObject dados = new JSONObject();
         // The Jackson string is parsed back into a JSONObject, so the report must serialize to a
         // JSON object rather than an array or scalar.
         dados.put("relatorio", new JSONObject(JacksonJsonUtils.objectToString(relatorio)));
         return JsonUtils.getJsonSuccess(dados);
      } catch (RNException rnException) {
         throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
      } catch (JSONException | ParseException exception) {
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      } catch (Exception exception) {
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      }
   }
   
}
