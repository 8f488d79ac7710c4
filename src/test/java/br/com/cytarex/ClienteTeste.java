package br.com.cytarex;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Navegador dos testes: guarda o cookie da sessão entre as chamadas ao servidor de ServidorTeste.
 */
public class ClienteTeste {

	/**
	 * Each instance has its own CookieManager, so two ClienteTeste objects hold separate sessions.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** Um cliente com a sessão aberta por LogarUsuario para o usuário dado. */
	public static ClienteTeste logado(String email, String senha) throws Exception {
		ClienteTeste cliente = new ClienteTeste();
		// Login goes through /open/json. The session cookie stored here is what later
		// /restrict/json calls depend on.
		JSONObject resposta = cliente.json("/open/json", "logic", "LogarUsuario", "email", email, "senha", senha);
		// A refused login fails the test during setup and shows the whole response.
		if (!resposta.getBoolean("status")) {
			throw new IllegalStateException(resposta.toString());
		}
		return cliente;
	}

	public static ClienteTeste logado() throws Exception {
		// Recreates the default company, user and stores 1 and 2 on every call.
		BancoTeste.usuarioPadrao();
		return logado(BancoTeste.EMAIL, BancoTeste.SENHA);
	}

	/** GET no caminho com os parâmetros dados em pares nome, valor. */
	public HttpResponse<byte[]> get(String caminho, String... parametros) throws Exception {
		StringBuilder url = new StringBuilder(ServidorTeste.url()).append(caminho);
		// Parameters come in name/value pairs, and an odd count throws. Only values are
		// URL-encoded, e.g. ("nome", "Visa Crédito") gives "?nome=Visa+Cr%C3%A9dito".
		for (int i = 0; i < parametros.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(parametros[i]).append('=').append(URLEncoder.encode(parametros[i + 1], StandardCharsets.UTF_8));
		}
		return http.send(HttpRequest.newBuilder(URI.create(url.toString())).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	public JSONObject json(String caminho, String... parametros) throws Exception {
		// The body is decoded as UTF-8, and anything that is not a JSON object throws.
		return new JSONObject(new String(get(caminho, parametros).body(), StandardCharsets.UTF_8));
	}

	/** Chama uma lógica de /restrict/json. */
	public JSONObject logica(String logica, String... parametros) throws Exception {
		// Prepends logic=<name> so callers pass only the logic's own pairs.
		String[] todos = new String[parametros.length + 2];
		todos[0] = "logic";
		todos[1] = logica;
		System.arraycopy(parametros, 0, todos, 2, parametros.length);
		return json("/restrict/json", todos);
	}
}
