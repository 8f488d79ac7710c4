/*
 * Builds the stock-position report for one store from a JSON request. If an item code or
 * description is supplied, the report is generated for that item. Otherwise a balance type and a
 * position type are read from the request instead. In both paths a supplier code or name narrows
 * the result when present. The report is written with a date-only java.time formatter and wrapped
 * as a success payload. Errors are translated into LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.relatorios.posicaoestoque.RelatorioPosicaoEstoque;
import br.com.cytarex.relatorios.posicaoestoque.RelatorioPosicaoEstoqueRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioPosicaoEstoqueLogic implements JsonWebLogic {

   @Override
   public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
      try {
         SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
         RelatorioPosicaoEstoqueRN relatorioPosicaoEstoqueRN = new RelatorioPosicaoEstoqueRN(sessionObject);
         String codOuNomeFornecedor = request.getParameter("codOuNomeFornecedor");
         String codOuDescItem = request.getParameter("codOuDescItem");
         // Integer.valueOf throws NumberFormatException for a missing or non-numeric store number,
         // and that exception is not among the caught types.
         Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
         RelatorioPosicaoEstoque relatorio;
         // Only null is checked, so an empty string still counts as a supplied item filter and
         // selects the item-based overloads.
         if (codOuDescItem != null) {
            if (codOuNomeFornecedor == null) {
               relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, codOuDescItem);
            } else {
               relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, codOuDescItem, codOuNomeFornecedor);
            }
         } else {
            // The balance and position types are read only in this branch; an item-based request
            // never needs them, and here both must match a constant name exactly.
            RelatorioPosicaoEstoque.TIPO_BALANCO tipoBalanco = RelatorioPosicaoEstoque.TIPO_BALANCO.valueOf(request.getParameter("tipoBalanco"));
            RelatorioPosicaoEstoque.TIPO_POSICAO tipoPosicao = RelatorioPosicaoEstoque.TIPO_POSICAO.valueOf(request.getParameter("tipoPosicao"));
            if (codOuNomeFornecedor == null) {
               relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, tipoPosicao, tipoBalanco);
            } else {
               relatorio = relatorioPosicaoEstoqueRN.gera(nLoja, tipoPosicao, tipoBalanco, codOuNomeFornecedor);
            }
         }
         JSONObject dadosJson = new JSONObject();
         // Report dates are written as day/month/year with no time part.
         dadosJson.put("relatorio", relatorio.toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
         return JsonUtils.getJsonSuccess(dadosJson);
      } catch (RNException rnException) {
         throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
      } catch (JSONException exception) {
         throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(exception), null);
      }
   }

}
