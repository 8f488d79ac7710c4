/*
 * Answers a JSON request for the price surveys (Pesquisa) of the logged-in company, choosing the
 * lookup from the optional request parameters nomePesquisa, dataInicial and dataFinal. The
 * session's SessionObject feeds ListarPesquisasRN. The returned list is turned item by item into a
 * JSON array under the key pesquisas and wrapped by JsonUtils.getJsonSuccess. Business and JSON
 * failures are rethrown as LogicaException.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.pesquisa.precos.ListarPesquisasRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarPesquisas implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
            // One dd/MM/yyyy formatter both parses the request dates and later formats each
            // survey's dates in toJson.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date dataInicial = null;
            Date dataFinal = null;
            String nomePesquisa = request.getParameter("nomePesquisa");
            if (nomePesquisa != null && nomePesquisa.isEmpty()) {
                nomePesquisa = null;
            }
            try {
                // SimpleDateFormat.parse throws on a missing (null) or malformed value, and the
                // two parses run in order. So if only dataFinal fails, dataInicial keeps its
                // parsed value and dataFinal stays null. For example, a valid dataInicial with no
                // dataFinal reaches the date branch with a null end.
                dataInicial = sdf.parse(request.getParameter("dataInicial"));
                dataFinal = sdf.parse(request.getParameter("dataFinal"));
            } catch (Exception e) {
                // The failure is only written to stderr and the request goes on with whatever
                // dates were set. With none set, it falls back to the name or company-wide
                // listing.
                System.err.println("Não foi possível converter as datas inicial e final da consulta de pesquisas em date!");
            }
            ListarPesquisasRN listarPesquisasRN = new ListarPesquisasRN(sessionObject);
            ArrayList<Pesquisa> pesquisas;
            // Branch order matters: any non-empty nomePesquisa wins over the dates (an empty one
            // counts as absent), and the date branch runs whenever a name is absent and at least one date
            // parsed.
            if (dataInicial == null && dataFinal == null && nomePesquisa == null) {
                pesquisas = listarPesquisasRN.listaPorEmpresa(sessionObject.getEmpresa().getIdEmpresa());
            } else if (nomePesquisa != null) {
                pesquisas = listarPesquisasRN.listaPorEmpresaENomeLike(nomePesquisa);
            } else {
                pesquisas = listarPesquisasRN.listaPorEmpresaComDataInicioEntre(sessionObject.getEmpresa().getIdEmpresa(), dataInicial, dataFinal);
            }

            JSONArray pesquisasJson = new JSONArray();
            // Items are emitted in the order the RN returns them; an empty list yields an empty
            // array, not an error.
            for (Pesquisa pesquisa : pesquisas) {
                pesquisasJson.put(pesquisa.toJson(sdf));
            }
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("pesquisas", pesquisasJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // RNException keeps its own message, log type and stack text. Unchecked exceptions
            // raised in this method are not caught here and propagate to the caller.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
