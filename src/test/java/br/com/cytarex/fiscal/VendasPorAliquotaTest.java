/*
 * Checks store 1's sales-by-tax-rate report for August 2017 through a logged-in test client. It
 * covers the JSON endpoint split by rate and by ECF, its error messages, the PDF version and the
 * rate listing. Before each test a new client logs in and the fiscal seed is rewritten, so no test
 * depends on another test's leftovers or on run order.
 */
package br.com.cytarex.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Vendas por alíquota e por ECF da loja 1 em agosto de 2017, seu PDF e a lista de alíquotas.
 */
class VendasPorAliquotaTest {

	/**
	 * Two-rate selection, as the JSON text the endpoint reads from its "aliquotas" parameter; code
	 * "99", absent here, is used below to provoke the not-found message.
	 */
	private static final String ALIQUOTAS = "[{\"st\":\"18\",\"descricao\":\"ICMS 18%\"},{\"st\":\"FF\",\"descricao\":\"SUBSTITUICAO\"}]";
	private ClienteTeste cliente;

	/**
	 * Runs before every test, so each one starts from freshly seeded rows and a new session.
	 */
	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosFiscais.semeia();
	}

	/**
	 * Fixes store 1 and the whole of August 2017; only the rate list and the marked ECF list vary,
	 * both passed as JSON array text.
	 */
	private JSONObject relatorio(String aliquotas, String ecfs) throws Exception {
		return cliente.json("/restrict/relatorios/vendasporaliquota", "aliquotas", aliquotas, "loja", "1", "data1", "01/08/2017", "data2", "31/08/2017",
				"ecfsMarcadas", ecfs);
	}

	@Test
	void vendasSeparadasPorAliquotaEPorEcf() throws Exception {
		JSONObject dados = relatorio(ALIQUOTAS, "[\"1\",\"2\"]").getJSONObject("dados");
		JSONArray aliquotas = dados.getJSONArray("aliquotas");
		// 18: os cupons 18T1800 (ARROZ 100,00 na ECF 1 e 50,00 na ECF 2); FF: a CERVEJA
		JSONObject dezoito = aliquotas.getJSONObject(0);
		// A rate's total is the sum of its ECF totals: 100 + 50 = 150.
		assertEquals(150, dezoito.getDouble("valorTotal"), 0.001);
		assertEquals(100, dezoito.getJSONArray("ecfs").getJSONObject(0).getDouble("valorTotal"), 0.001);
		assertEquals(50, dezoito.getJSONArray("ecfs").getJSONObject(1).getDouble("valorTotal"), 0.001);
		// First coupon line under the second ECF entry, which must report ECF number 2.
		JSONObject cupom = dezoito.getJSONArray("ecfs").getJSONObject(1).getJSONArray("cupons").getJSONObject(0);
		assertEquals(DadosFiscais.ARROZ, cupom.getString("codigoBarra"));
		assertEquals(2, cupom.getInt("necf"));
		JSONObject substituicao = aliquotas.getJSONObject(1);
		assertEquals(50, substituicao.getDouble("valorTotal"), 0.001);
		assertEquals(30, substituicao.getDouble("custoTotal"), 0.001);
		// Header total adds both rates: 150 for rate 18 plus 50 for FF gives 200.
		assertEquals(200, dados.getJSONObject("cabecalho").getDouble("valorTotal"), 0.001);
	}

	@Test
	void selecaoVaziaOuAliquotaDesconhecidaVoltaComMensagem() throws Exception {
		// An empty rate list and an empty ECF list each get their own message.
		assertEquals("Selecione a(s) alíquota(s)!", relatorio("[]", "[\"1\"]").getString("mensagem"));
		assertEquals("Selecione a(s) ECF(S)!", relatorio(ALIQUOTAS, "[]").getString("mensagem"));
		JSONObject desconhecida = relatorio("[{\"st\":\"99\",\"descricao\":\"X\"}]", "[\"1\"]");
		assertEquals(false, desconhecida.getBoolean("sucesso"));
		assertEquals("Não foi possível localizar a alíquota 99", desconhecida.getString("mensagem"));
	}

	@Test
	void pdfDasVendasPorAliquota() throws Exception {
		byte[] pdf = cliente.get("/restrict/relatorios/imprimirRelatorioVendasPorAliquota", "aliquotas", ALIQUOTAS, "loja", "1", "data1", "01/08/2017",
				"data2", "31/08/2017", "ecfsMarcadas", "[\"1\",\"2\"]").body();
		// PDF bytes are turned into text so the checks can match substrings; each assertion prints
		// the full text when it fails.
		String texto = DadosFiscais.textoPdf(pdf);
		assertTrue(texto.contains("LOJA 1 - LOJA FISCAL CENTRO"), texto);
		assertTrue(texto.contains("ALÍQUOTA ICMS 18% - NECF 2"), texto);
		assertTrue(texto.contains("CERVEJA FISCAL"), texto);
		assertTrue(texto.contains("150,00"), texto);
	}

	@Test
	void buscarAliquotasDescreveOsCodigosEspeciais() throws Exception {
		// The body is decoded as UTF-8 so the accented descriptions compare correctly.
		JSONArray sts = new JSONArray(new String(cliente.get("/restrict/relatorios/buscaraliquotas").body(), "UTF-8"));
		Map<String, String> descricoes = new HashMap<>();
		for (int i = 0; i < sts.length(); i++) {
			descricoes.put(sts.getJSONObject(i).getString("st"), sts.getJSONObject(i).getString("descricao"));
		}
		// Numeric codes map to their percentage, while FF, II and NN get descriptive labels with
		// the code in parentheses.
		assertEquals(Map.of("18", "18%", "07", "7%", "FF", "SUBSTITUIÇÃO (FF)", "II", "ISENTOS (II)", "NN", "NÃO TRIBUTADOS (NN)"), descricoes);
	}
}
