/*
 * Edits an additional card fee of a store. montaOutraTaxaCartaoLoja converts every request
 * parameter into an OutraTaxaCartaoLoja and stamps the change time from the server clock.
 * OutraTaxaCartaoLojaRN.edita applies it with the session's SessionObject, and the object it
 * returns is placed under "outraTaxaCartaoLoja" in a success envelope. Parsing errors from the
 * builder are runtime exceptions outside both catch clauses.
 */
package br.com.cytarex.logicas.json.restritas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.OutraTaxaCartaoLoja;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.OutraTaxaCartaoLojaRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EditarOutraTaxaCartaoLoja implements JsonWebLogic{

	@Override
	public JSONObject executa(HttpServletRequest request,HttpServletResponse response) throws LogicaException {
		try {
			final SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			OutraTaxaCartaoLoja outraTaxaCartaoLoja = montaOutraTaxaCartaoLoja(request);
			OutraTaxaCartaoLojaRN outraTaxaCartaoLojaRN = new OutraTaxaCartaoLojaRN(sessionObject);
			outraTaxaCartaoLoja = outraTaxaCartaoLojaRN.edita(outraTaxaCartaoLoja);
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("outraTaxaCartaoLoja", outraTaxaCartaoLoja);
			
			System.out.println(outraTaxaCartaoLoja.toString());
			
			return JsonUtils.getJsonSuccess(dadosJson);
		} catch (RNException rnException) {
			throw new LogicaException(rnException.getMessage(), rnException.getTipo_log(), rnException.getPilha(), null);
		} catch (JSONException jsonException) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(jsonException), null);
		}
	}

	private OutraTaxaCartaoLoja montaOutraTaxaCartaoLoja(HttpServletRequest request) {
		OutraTaxaCartaoLoja outraTaxaCartaoLoja = new OutraTaxaCartaoLoja();
		// Boolean.valueOf gives true only for "true" in any letter case, so an absent or misspelt
		// "ativo" becomes false rather than an error.
		outraTaxaCartaoLoja.setAtivo(Boolean.valueOf(request.getParameter("ativo")));
		outraTaxaCartaoLoja.setCodCartao(Integer.valueOf(request.getParameter("codCartao")));
		outraTaxaCartaoLoja.setCodOutraTaxaCartaoLoja(Integer.valueOf(request.getParameter("codOutraTaxaCartaoLoja")));
		// dataCadastro must match the pattern exactly, with two-digit day and month, four-digit
		// year and seconds, or LocalDateTime.parse throws DateTimeParseException.
		outraTaxaCartaoLoja.setDataCadastro(LocalDateTime.parse(request.getParameter("dataCadastro"), DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
		// The last-change timestamp always comes from the server clock, never from the request.
		outraTaxaCartaoLoja.setDataUltimaAlteracao(LocalDateTime.now());
		String descricao = request.getParameter("descricao");
		// A null, empty or whitespace-only description is stored as null. Any other value is kept
		// untrimmed, so "  x " keeps its spaces.
		outraTaxaCartaoLoja.setDescricao((descricao != null && descricao.trim().length() >= 1) ? descricao : null);
		// Both enum parameters must match constant names exactly, or valueOf throws
		// IllegalArgumentException.
		outraTaxaCartaoLoja.setNaturezaTaxa(OutraTaxaCartaoLoja.NATUREZA_TAXA.valueOf(request.getParameter("naturezaTaxa")));
		outraTaxaCartaoLoja.setNaturezaValor(OutraTaxaCartaoLoja.NATUREZA_VALOR.valueOf(request.getParameter("naturezaValor")));
		outraTaxaCartaoLoja.setnLoja(Integer.valueOf(request.getParameter("nLoja")));
		outraTaxaCartaoLoja.setValor(Double.valueOf(request.getParameter("valor")));
		return outraTaxaCartaoLoja;
	}

}
