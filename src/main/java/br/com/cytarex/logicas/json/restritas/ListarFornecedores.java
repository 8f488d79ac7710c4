/*
 * Lists suppliers. FornecedorRN, created with the session object, returns Fornecedor records via
 * lista(), and each one is serialized by its own toJson into the "fornecedores" array, which
 * JsonUtils wraps as a success reply. RNException keeps its message, log type and stack, while
 * JSONException gets a generic message at ERRO level.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.FornecedorRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListarFornecedores implements JsonWebLogic {

    @Override
    public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
        try {
            SessionObject sessionObject = (SessionObject) (request.getSession().getAttribute("sessionObject"));
            // No request parameter narrows the list; the session object is the only input used.
            FornecedorRN fornecedorRN = new FornecedorRN(sessionObject);
            List<Fornecedor> fornecedores = fornecedorRN.lista();
            JSONArray fornecedoresJson = new JSONArray();
            for (Fornecedor fornecedor : fornecedores)
                fornecedoresJson.put(fornecedor.toJson());
            JSONObject dadosJson = new JSONObject();
            dadosJson.put("fornecedores", fornecedoresJson);
            return JsonUtils.getJsonSuccess(dadosJson);
        } catch (RNException rnException) {
            // The last LogicaException argument is left null here, as in the sibling handlers.
            throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
        } catch (JSONException jsonException) {
            throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
        }
    }
}
