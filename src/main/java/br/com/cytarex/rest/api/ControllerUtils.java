/*
 * Builds the REST responses shared by the controllers and turns the Authorization header into a
 * session. Controllers call verifyToken first, pass the session to the business classes, and map
 * each failure kind to unauthorized, badRequest or internalServerError.
 */
package br.com.cytarex.rest.api;

import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.rn.LogarUsuarioRN;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.SessionObject;

import java.util.Base64;
import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControllerUtils {

	public static final String AUTHORIZATION_HEADER = "Authorization";
	private static final LogarUsuarioRN logarUsuarioRN = new LogarUsuarioRN();
	
	/**
	 * Wraps the list as {"status":true,"dados":{key:[...]}}. The Jackson text is reparsed as a
	 * JSONArray so it nests as JSON, not as a quoted string.
	 */
	public static Response ok(String key, List<?> objects){
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("status", true);
			JSONObject dados = new JSONObject();
			dados.put(key,  new JSONArray(JacksonJsonUtils.objectListToString(objects)));
			obj.put("dados", dados);
			
			return Response.status(Response.Status.OK.getStatusCode())
					.entity(obj.toString())
					.type("application/json")
					.build();
		} catch (Exception e) {
			// Failures are printed and rethrown unchecked, and the controllers' last catch turns
			// them into a 500.
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public static Response ok(String key, Object object){
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("status", true);
			JSONObject dados = new JSONObject();
			// Uses the same envelope, but the object must serialize to a JSON object, not to an
			// array or a scalar.
			dados.put(key,  new JSONObject(JacksonJsonUtils.objectToString(object)));
			obj.put("dados", dados);
			
			return Response.status(Response.Status.OK.getStatusCode())
					.entity(obj.toString())
					.type("application/json")
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	public static Response internalServerError(){
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
				.entity("Ocorreu uma falha no sistema, tente novamente mais tarde!")
				.type("text/plain")
				.build();
	}
	
	public static Response badRequest(String message) {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("status", false);
			obj.put("mensagem", message);
			
			return Response.status(Response.Status.BAD_REQUEST.getStatusCode())
					.entity(obj.toString())
					.type("application/json")
					.build();
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}
	
	public static Response unauthorized(){
		return Response.status(Response.Status.UNAUTHORIZED.getStatusCode())
				.entity("Token inválido!")
				.type("text/plain")
				.build();
	}
	
	public static SessionObject verifyToken(String token) throws RNException, TokenException {
		if(token == null) throw new TokenException("Token inválido!");
		// Invalid Base64 throws an unchecked exception, which the controllers answer with a 500.
		token = new String(Base64.getDecoder().decode(token.getBytes()));
		
		EmailSenha emailSenha = getEmailSenhaDoToken(token);
		
		return logarUsuarioRN.loga(emailSenha.getEmail(), emailSenha.getSenha());
	}
	
	private static EmailSenha getEmailSenhaDoToken(String token){
		token = token.substring(token.indexOf(":")+1, token.length());
		
		EmailSenha emailSenha = new EmailSenha();
		emailSenha.setEmail(token.substring(0, token.indexOf(":")));
		
		token = token.substring(token.indexOf(":")+1, token.length());
		emailSenha.setSenha(token.substring(0, token.indexOf(":")));
		
		return emailSenha;
	}
	
}
