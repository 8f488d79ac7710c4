/*
 * Exercises the item search endpoint over real HTTP against the test server. One request carries a
 * token built for the default user, one has no token, and one has a wrong password. The token is
 * assembled locally in the same form the login response returns, with today's ISO date at both
 * ends.
 */
package br.com.cytarex.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ServidorTeste;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ApiItensTest {

	/**
	 * Always searches for the fixed term ARROZ. A null token leaves the Authorization header out
	 * entirely, and that is how the 401 case is produced.
	 */
	private HttpResponse<String> get(String token) throws Exception {
		HttpRequest.Builder pedido = HttpRequest.newBuilder(URI.create(ServidorTeste.url() + "/api/itens?termoDeBusca=ARROZ"));
		if (token != null) {
			pedido.header("Authorization", token);
		}
		return HttpClient.newHttpClient().send(pedido.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Encodes today:email:password:today in Base64. The date comes from LocalDate.toString, so it
	 * is yyyy-MM-dd in the machine's default time zone.
	 */
	private static String token(String email, String senha) {
		String hoje = LocalDate.now().toString();
		return Base64.getEncoder().encodeToString((hoje + ":" + email + ":" + senha + ":" + hoje).getBytes());
	}

	@Test
	void listaOsItensDoTermoParaQuemTemToken() throws Exception {
		BancoTeste.usuarioPadrao();
		DadosCatalogo.semeia();
		// Of the three seeded items, only the rice matches ARROZ, so exactly one result is
		// expected.
		HttpResponse<String> resposta = get(token(BancoTeste.EMAIL, BancoTeste.SENHA));
		assertEquals(200, resposta.statusCode());
		JSONArray itens = new JSONObject(resposta.body()).getJSONObject("dados").getJSONArray("itens");
		assertEquals(1, itens.length());
		assertEquals("ARROZ TIPO 1 5KG", itens.getJSONObject(0).getString("descricao"));
	}

	@Test
	void recusaSemTokenOuComCredenciaisErradas() throws Exception {
		BancoTeste.usuarioPadrao();
		// A missing header yields 401. A well-formed token with the wrong password yields 400 with
		// the generic message, so the two failures differ by status.
		assertEquals(401, get(null).statusCode());
		HttpResponse<String> errado = get(token(BancoTeste.EMAIL, "errada"));
		assertEquals(400, errado.statusCode());
		assertEquals("Dados inválidos!", new JSONObject(errado.body()).getString("mensagem"));
	}
}
