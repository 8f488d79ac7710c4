/*
 * Builds the item-margin report for a JSON request. It reads a reference date, a margin type, a
 * margin value, a markup flag and a JSON array of store numbers from the request parameters. These
 * go, together with the session's SessionObject, to RelatorioMargemItensRN.gera, and the report's
 * JSON is wrapped by JsonUtils.getJsonSuccess. An RNException is rethrown as a LogicaException
 * that keeps its message, log type and stack. Bad JSON or date text becomes the generic "Ocorreu
 * uma falha!" error at TIPO_LOG.ERRO.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.formacao.preco.Preco;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.margem.itens.RelatorioMargemItens;
import br.com.cytarex.relatorios.margem.itens.RelatorioMargemItensRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioMargemItensLogic implements JsonWebLogic {

   @Override
   public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
      try {
         SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
         SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
         // The date is parsed day-first to midnight of that day; SimpleDateFormat is lenient by
         // default, so day 31 of month 02 rolls into the next month instead of failing.
         Date data = sdf.parse(request.getParameter("data"));
         // valueOf needs the exact constant name; an unknown or missing name throws a runtime
         // exception that none of the catch blocks below wrap.
         RelatorioMargemItens.TIPO_MARGEM tipoMargem = RelatorioMargemItens.TIPO_MARGEM.valueOf(request.getParameter("tipoMargem"));
         // Double.valueOf throws NumberFormatException on non-numeric text and
         // NullPointerException when the parameter is absent.
         double margem = Double.valueOf(request.getParameter("margem"));
         // Boolean.valueOf gives true only for "true" in any letter case; anything else, including
         // an absent parameter, means false.
         boolean markup = Boolean.valueOf(request.getParameter("markup"));
         // Store numbers arrive as a JSON array, e.g. [1,3] becomes nLojas = {1, 3}; a non-numeric
         // element makes getInt throw JSONException.
         JSONArray nLojasJson = new JSONArray(request.getParameter("nLojas"));
         int[] nLojas = new int[nLojasJson.length()];
         for (int i = 0; i < nLojasJson.length(); i++) {
            nLojas[i] = nLojasJson.getInt(i);
         }
         RelatorioMargemItens relatorio = new RelatorioMargemItensRN(sessionObject).gera(data, nLojas, tipoMargem, markup, margem);
         JSONObject dadosJson = new JSONObject();
         // The pattern is switched to date-time only after the input date has been parsed, so the
         // report's timestamps carry hours, minutes and seconds.
         sdf.applyPattern("dd/MM/yyyy HH:mm:ss");
         dadosJson.put("relatorio", relatorio.toJson(sdf));
         return JsonUtils.getJsonSuccess(dadosJson);
      } catch (RNException rnException) {
         throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
      } catch (JSONException | ParseException exception) {
         // The trace also goes to standard error before the exception is wrapped.
         exception.printStackTrace();
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      }
   }

   private List<Preco> converteStringDeJsonArrayParaListPrecos(String stringPrecosJson) throws JSONException {
      if (stringPrecosJson == null) {
         return null;
      } else {
         JSONArray precosJson = new JSONArray(stringPrecosJson);
         List<Preco> precos = new ArrayList<>();
         int tamanho = precosJson.length();
         for (int i = 0; i < tamanho; i++) {
            precos.add(new Preco(precosJson.getJSONObject(i)));
         }
         return precos;
      }
   }
}
