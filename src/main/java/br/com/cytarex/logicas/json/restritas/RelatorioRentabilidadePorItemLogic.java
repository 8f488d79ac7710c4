/*
 * Builds the per-item profitability report for one store over a date range, limited to a JSON list
 * of barcodes. The parameters are parsed, the barcode array is converted by getCodsBarras, and
 * RelatorioRentabilidadePorItemRN.gera is called. The report is then serialized with a date-time
 * formatter. JSON and date parse errors are printed and wrapped as a generic LogicaException, and
 * RNException keeps its own message.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.rentabilidade.itens.RelatorioRentabilidadePorItem;
import br.com.cytarex.relatorios.rentabilidade.itens.RelatorioRentabilidadePorItemRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioRentabilidadePorItemLogic implements JsonWebLogic {

   @Override
   public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
      try {
         SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
         Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
         SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
         // Both ends of the range are parsed day-first to midnight, so the final date arrives at
         // the start of its day.
         Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
         Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
         String[] codsBarras = getCodsBarras(request);
         RelatorioRentabilidadePorItemRN relatorioRentabilidadePorItemRN = new RelatorioRentabilidadePorItemRN(sessionObject);
         RelatorioRentabilidadePorItem relatorio = relatorioRentabilidadePorItemRN.gera(dataInicial, dataFinal, nLoja, codsBarras);
         JSONObject dadosJson = new JSONObject();
         // Changing the pattern after both dates are parsed leaves the input untouched and gives
         // the output a time part.
         sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
         dadosJson.put("relatorio", relatorio.toJson(sdf));
         return JsonUtils.getJsonSuccess(dadosJson);
      } catch (RNException rnException) {
         throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
      } catch (JSONException | ParseException exception) {
         // The trace is written to standard error as well as stored in the LogicaException.
         exception.printStackTrace();
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      }
   }

   /**
    * Turns the codsBarras parameter, a JSON array of strings, into an array in the same order,
    * e.g. ["789","123"] gives {"789", "123"}; an empty array gives a zero-length result and
    * malformed text throws JSONException.
    */
   private String[] getCodsBarras(HttpServletRequest request) throws JSONException {
      JSONArray codsBarrasJson = new JSONArray(request.getParameter("codsBarras"));
      int tamanho = codsBarrasJson.length();
      String[] codsBarras = new String[tamanho];
      for (int i = 0; i < tamanho; i++) {
         codsBarras[i] = codsBarrasJson.getString(i);
      }
      return codsBarras;
   }
}
