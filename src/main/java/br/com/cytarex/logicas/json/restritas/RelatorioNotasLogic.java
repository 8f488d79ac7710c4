/*
 * Builds the invoice (notas) report for a JSON request. It reads a date range and three JSON
 * arrays from the request: store numbers, movement kinds and note types. It also reads a report
 * TIPO and a Simples Nacional flag, then calls one of two RelatorioNotasRN.gera overloads. Which
 * overload runs depends on whether a supplier name or code was given. The result is serialized
 * with a date-time formatter and wrapped as a success payload. Failures are mapped to
 * LogicaException the same way as in the other report handlers.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.notas.RelatorioNotasRN;
import br.com.cytarex.relatorios.notas.TIPO;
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

public class RelatorioNotasLogic implements JsonWebLogic {

   @Override
   public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
      try {
         SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
         // Optional supplier filter; it may hold either a name or a code, and its text is passed
         // on unchanged.
         String nomeOuCodFornec = request.getParameter("nomeOuCodFornec");
         SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyyy");
         Date dataInicial = sdf.parse(request.getParameter("dataInicial"));
         Date dataFinal = sdf.parse(request.getParameter("dataFinal"));
         // Store numbers are collected as boxed Integer values, e.g. [2,5] gives {2, 5}; a
         // non-numeric element throws JSONException.
         JSONArray nLojasJson = new JSONArray(request.getParameter("nLojas"));
         int aux = nLojasJson.length();
         Integer[] nLojas = new Integer[aux];
         for (int i = 0; i < aux; i++) {
            nLojas[i] = nLojasJson.getInt(i);
         }
         // Movement kinds and note types are read as JSON string arrays in the same order they
         // arrive; an empty array yields a zero-length filter.
         JSONArray movimentacoesJson = new JSONArray(request.getParameter("movimentacoes"));
         aux = movimentacoesJson.length();
         String movimentacoes[] = new String[aux];
         for (int i = 0; i < aux; i++) {
            movimentacoes[i] = movimentacoesJson.getString(i);
         }
         JSONArray tiposNotaJson = new JSONArray(request.getParameter("tiposNota"));
         aux = tiposNotaJson.length();
         String[] tiposNota = new String[aux];
         for (int i = 0; i < aux; i++) {
            tiposNota[i] = tiposNotaJson.getString(i);
         }
         TIPO tipo = TIPO.valueOf(request.getParameter("tipo"));
         // Only "true" in any letter case turns this on; an absent parameter gives false.
         Boolean apenasSimplesNacional = Boolean.valueOf(request.getParameter("apenasSimplesNacional"));
         JSONObject dadosJson = new JSONObject();
         // The input dates have already been parsed, so reusing the formatter with a time pattern
         // only affects how the report is written out.
         sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
         RelatorioNotasRN relatorioNotasRN = new RelatorioNotasRN(sessionObject);
         // Null, empty and whitespace-only text all select the overload without a supplier, e.g. "
         // " trims to empty and takes this branch.
         if (nomeOuCodFornec == null || nomeOuCodFornec.trim().isEmpty()) {
            dadosJson.put("relatorio", relatorioNotasRN.gera(dataInicial, dataFinal, nLojas, movimentacoes, tiposNota, tipo, apenasSimplesNacional).toJson(sdf));
         } else {
            dadosJson.put("relatorio", relatorioNotasRN.gera(nomeOuCodFornec, dataInicial, dataFinal, nLojas, movimentacoes, tiposNota, tipo, apenasSimplesNacional).toJson(sdf));
         }
         return JsonUtils.getJsonSuccess(dadosJson);
      } catch (RNException rnException) {
         throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
      } catch (JSONException | ParseException exception) {
         // Unlike some sibling handlers, no stack trace is printed here; it is only carried inside
         // the LogicaException.
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      }
   }
}
