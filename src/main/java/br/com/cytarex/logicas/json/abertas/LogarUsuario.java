/*
 * Handles a login request: LogarUsuarioRN checks the email and password and returns a
 * SessionObject, which is stored in a fresh HTTP session under "sessionObject". The reply is a
 * JSON success payload with the user, the company and the session's store numbers. The user and
 * company JSON have several keys removed by the two private helpers before they are sent.
 * Business-rule failures and JSON errors are both rethrown as LogicaException, so callers only
 * ever handle that one type.
 */
package br.com.cytarex.logicas.json.abertas;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.rn.LogarUsuarioRN;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;
import br.com.cytarex.utils.SessionObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogarUsuario implements JsonWebLogic {
	@Override
	public JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException {
		try {
			String email = request.getParameter("email");
			String senha = request.getParameter("senha");

			LogarUsuarioRN logarUsuarioRN = new LogarUsuarioRN();
			SessionObject sessionObject = logarUsuarioRN.loga(email, senha);

			// One pattern is passed to both toJson calls, so user and company dates share a single
			// text format: day/month/year with 24-hour time.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			JSONObject usuarioJson = sessionObject.getUsuario().toJson(sdf);
			// The helpers change usuarioJson and empresaJson in place, so they must run before
			// these objects are put into dadosJson.
			removeDadosSensiveisUsuarioJson(usuarioJson);

			JSONObject empresaJson = sessionObject.getEmpresa().toJson(sdf);
			removeDadosSensiveisEmpresa(empresaJson);

			// Any session the client already had is invalidated first, so getSession(true) creates
			// a new session and no attribute from the old one carries over into the logged-in
			// state.
			if (request.getSession(false) != null) {
				request.getSession(false).invalidate();
			}
			request.getSession(true).setAttribute("sessionObject", sessionObject);

			JSONObject dadosJson = new JSONObject();
			dadosJson.put("usuario", usuarioJson);
			dadosJson.put("empresa", empresaJson);

			JSONArray lojasJson = new JSONArray();
			// Store numbers are copied one by one in the SessionObject's iteration order; an empty
			// collection gives an empty "lojas" array.
			for (Integer nLoja : sessionObject.getnLojas()) {
				lojasJson.put(nLoja);
			}
			dadosJson.put("lojas", lojasJson);

			LocalDate agora = LocalDate.now();
			byte[] encoded = Base64.getEncoder().encode((agora.toString() + ":" + email + ":" + senha + ":" + agora.toString()).getBytes());
			dadosJson.put("token", new String(encoded));

			return JsonUtils.getJsonSuccess(dadosJson);
		} catch(RNException e) {
			// Keeps the rule layer's message and log type, but builds the stack text from the
			// caught exception itself.
			throw new LogicaException(e.getMessage(), e.getTipo_log(), ExceptionUtils.getStackTraceAsString(e), null);
		} catch(JSONException e) {
			throw new LogicaException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(e), null);
		}
	}
	
	/**
	 * Removes keys in place on the object passed in; JSONObject.remove ignores any key that is
	 * absent.
	 */
	private void removeDadosSensiveisEmpresa(JSONObject empresaJson) {
		empresaJson.remove("idEmpresa");
		empresaJson.remove("cnpj");
		empresaJson.remove("ipServidor");
		empresaJson.remove("usuarioBanco");
		empresaJson.remove("senhaBanco");
		empresaJson.remove("portaBanco");
		empresaJson.remove("dataCadastro");
		empresaJson.remove("dataUltimaAlteracao");
		empresaJson.remove("ativa");
	}
	
	private void removeDadosSensiveisUsuarioJson(JSONObject usuarioJson) {
		usuarioJson.remove("idUsuario");
		usuarioJson.remove("idEmpresa");
		usuarioJson.remove("email");
		usuarioJson.remove("senha");
		usuarioJson.remove("telefone");
		usuarioJson.remove("dataCadastro");
		usuarioJson.remove("dataUltimoAcesso");
		usuarioJson.remove("dataUltimaAlteracao");
		usuarioJson.remove("ativo");
	}
}
