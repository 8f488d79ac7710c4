/*
 * Seeds sales dated today in both stores and checks the dashboard totals in two ways: through the
 * logged-in JSON logic and through the /api/dashboard endpoint. The endpoint authenticates with
 * the token returned by the open login logic. Both paths go through the same confere checks, so
 * they must return the same dashboard.
 */
package br.com.cytarex.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;
import br.com.cytarex.ServidorTeste;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DashboardTest {

	/** Vendas de hoje: loja 1 com arroz e café (dinheiro 30,00 e crédito 10,00); loja 2 com arroz no débito e uma venda cancelada. */
	private static void vendasDeHoje() throws Exception {
		DadosVendas.limpa();
		DadosVendas.cadastro();
		// LocalDate.toString gives yyyy-MM-dd, the format the seed helpers expect. The helpers
		// also take the item table's month from this date.
		String hoje = LocalDate.now().toString();
		DadosVendas.item(1, hoje, "08:00:00", 1, 50, 500, 1, DadosVendas.ARROZ, "ARROZ 5KG", "2,000", "25,00", "N", 1, 0, false);
		DadosVendas.item(1, hoje, "08:00:05", 1, 50, 500, 2, DadosVendas.CAFE, "CAFE 500G", "1,000", "15,00", "N", 2, 0, false);
		DadosVendas.pagamento(1, hoje, "08:01:00", 1, 50, 500, "DINHEIRO", "99", "30,00", "0", 0, "ANA");
		DadosVendas.pagamento(1, hoje, "08:01:00", 1, 50, 500, "MASTERCARD", "02", "10,00", "0", 0, "ANA");
		DadosVendas.item(2, hoje, "08:30:00", 1, 60, 600, 1, DadosVendas.ARROZ, "ARROZ 5KG", "1,000", "12,50", "N", 1, 0, false);
		DadosVendas.pagamento(2, hoje, "08:31:00", 1, 60, 600, "DEBITO", "01", "12,50", "0", 0, "CARLA");
		DadosVendas.item(2, hoje, "08:40:00", 1, 61, 601, 1, DadosVendas.FEIJAO, "FEIJAO 1KG", "1,000", "8,00", "S", 1, 0, false);
		DadosVendas.pagamento(2, hoje, "08:41:00", 1, 61, 601, "DEBITO", "01", "8,00", "0", 1, "CARLA");
	}

	private static void confere(JSONObject dashboard) throws Exception {
		// Net 52.5 = store 1's 40 (25 + 15) + store 2's 12.5; the cancelled sale 601 is left out.
		// For the same reason DEBITO is 12.5, not 20.5.
		assertEquals(52.5, dashboard.getDouble("totalVendaLiquida"), 0.001);
		JSONObject finalizadoras = dashboard.getJSONObject("totaisPorFinalizadora");
		assertEquals(30.0, finalizadoras.getDouble("DINHEIRO"), 0.001);
		assertEquals(12.5, finalizadoras.getDouble("DEBITO"), 0.001);
		// The MASTERCARD payment has tipo1 02, so it is listed as a "forma" under the CREDITO
		// finalizer.
		assertEquals("MASTERCARD", dashboard.getJSONObject("totaisFormasDePagamentoPorFinalizadora").getJSONArray("CREDITO").getJSONObject(0).getString("forma"));
		// Sector 1 = rice 25 + rice 12.5 = 37.5. Coffee is sector 2, and the feijão is cancelled.
		assertEquals(37.5, dashboard.getJSONObject("totaisPorSetor").getDouble("1"), 0.001);
		// Index 1 being store 2 means the stores come back ordered by number.
		JSONObject loja2 = dashboard.getJSONArray("lojas").getJSONObject(1);
		assertEquals(2, loja2.getJSONObject("loja").getInt("nLoja"));
		// Store 2's gross 20.5 = 12.5 + the cancelled 8, which also shows up as 8 in
		// cancellations.
		assertEquals(20.5, loja2.getDouble("totalBruto"), 0.001);
		assertEquals(8.0, loja2.getDouble("totalCancelamentos"), 0.001);
	}

	@Test
	void dashboardSomaAsVendasDeHojeDeTodasAsLojas() throws Exception {
		vendasDeHoje();
		confere(ClienteTeste.logado().logica("DashboardLogic").getJSONObject("dados").getJSONObject("dashboard"));
	}

	@Test
	void apiDoDashboardPedeOTokenDoLogin() throws Exception {
		vendasDeHoje();
		// The default user must exist before LogarUsuario can issue a token.
		BancoTeste.usuarioPadrao();
		String token = new ClienteTeste().json("/open/json", "logic", "LogarUsuario", "email", BancoTeste.EMAIL, "senha", BancoTeste.SENHA)
				.getJSONObject("dados").getString("token");
		HttpClient http = HttpClient.newHttpClient();
		// The token goes into the Authorization header as it is, with no scheme prefix.
		HttpResponse<String> resposta = http.send(HttpRequest.newBuilder(URI.create(ServidorTeste.url() + "/api/dashboard"))
				.header("Authorization", token).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, resposta.statusCode());
		confere(new JSONObject(resposta.body()).getJSONObject("dados").getJSONObject("dashboard"));
		HttpResponse<String> semToken = http.send(HttpRequest.newBuilder(URI.create(ServidorTeste.url() + "/api/dashboard")).build(),
				HttpResponse.BodyHandlers.ofString());
		// The same request without the header is refused with 401.
		assertEquals(401, semToken.statusCode());
	}
}
