/*
 * Calls the synthetic and analytic PIS/COFINS servlets for store 1 over August 2017 and checks the
 * bucket totals, the PIS and COFINS amounts and the balance. The synthetic JSON is then fed to the
 * print servlet. The synthetic endpoint takes the store as nLoja, the analytic one as loja.
 */
package br.com.cytarex.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Apuração de PIS/COFINS sintética e analítica da loja 1 em agosto de 2017 e seu PDF. Entradas e
 * saídas vêm das notas modelo 55 e dos cupons, separadas pelo código de PIS/COFINS dos itens.
 */
class ApuracaoPisCofinsTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosFiscais.semeia();
	}

	/**
	 * Reused by the PDF test, so the PDF is built from a live response.
	 */
	private JSONObject sintetica() throws Exception {
		return cliente.json("/restrict/relatorios/apuracaopiscofinssintetico", "data1", "01/08/2017", "data2", "31/08/2017", "nLoja", "1");
	}

	/**
	 * lado is entrada or saida; indice picks a code bucket in the order the server returns them.
	 */
	private static double total(JSONObject relatorio, String lado, String lista, int indice) {
		return relatorio.getJSONObject(lado).getJSONArray(lista).getJSONObject(indice).getDouble("total");
	}

	@Test
	void apuracaoSinteticaSeparaPorCodigoECalculaPisECofins() throws Exception {
		// Bucket 1 is empty and returns 0; PIS 19.8 and COFINS 91.2 are 1.65% and 7.6% of the
		// 1.200,00 basic bucket.
		JSONObject relatorio = sintetica();
		// entradas: ARROZ 1.000,00 e LEITE 200,00 na alíquota básica, CERVEJA 72,00 monofásica
		assertEquals(1200, total(relatorio, "entrada", "entradas", 0), 0.001);
		assertEquals(0, total(relatorio, "entrada", "entradas", 1), 0.001);
		assertEquals(72, total(relatorio, "entrada", "entradas", 2), 0.001);
		assertEquals(19.8, relatorio.getJSONObject("entrada").getJSONObject("pis").getDouble("total"), 0.001);
		assertEquals(91.2, relatorio.getJSONObject("entrada").getJSONObject("cofins").getDouble("total"), 0.001);
		// saídas: cupons (sem o cancelado, 2016 nem a loja 2) mais a nota de saída 803
		assertEquals(235, total(relatorio, "saida", "saidas", 0), 0.001);
		assertEquals(45, total(relatorio, "saida", "saidas", 1), 0.001);
		assertEquals(50, total(relatorio, "saida", "saidas", 2), 0.001);
		// -965 = 235 - 1200; PIS -15.9225 and COFINS -73.34 are 1.65% and 7.6% of it.
		assertEquals(-965, relatorio.getJSONObject("apuracaoTotal").getDouble("total"), 0.001);
		assertEquals(-15.9225, relatorio.getJSONObject("apuracaoPis").getDouble("total"), 0.0001);
		assertEquals(-73.34, relatorio.getJSONObject("apuracaoCofins").getDouble("total"), 0.0001);
	}

	@Test
	void apuracaoAnaliticaAgrupaOsItensDeCadaCodigo() throws Exception {
		JSONObject relatorio = cliente.json("/restrict/relatorios/apuracaopiscofinsanalitico", "data1", "01/08/2017", "data2", "31/08/2017", "loja", "1");
		// a analítica não filtra o protocolo: a nota 805 (LEITE 100,00) entra
		JSONObject basicaEntradas = relatorio.getJSONObject("entrada").getJSONArray("entradas").getJSONObject(0);
		// 1300 = 1200 + note 805's LEITE 100.
		assertEquals(1300, basicaEntradas.getDouble("total"), 0.001);
		JSONArray itens = basicaEntradas.getJSONArray("itens");
		assertEquals(2, itens.length());
		assertEquals(DadosFiscais.ARROZ, itens.getJSONObject(0).getString("codigoBarra"));
		// LEITE is 200 + 100, from notes 802 and 805.
		assertEquals(300, itens.getJSONObject(1).getDouble("total"), 0.001);

		JSONArray saidas = relatorio.getJSONObject("saida").getJSONArray("saidas").getJSONObject(0).getJSONArray("itens");
		assertEquals("ARROZ FISCAL", saidas.getJSONObject(0).getString("descricao"));
		// ARROZ 210 = cupons 100 + 50 plus note 803's 60; LEITE 25 = cupom 20 + note 5.
		assertEquals(210, saidas.getJSONObject(0).getDouble("total"), 0.001);
		assertEquals(25, saidas.getJSONObject(1).getDouble("total"), 0.001);
		// -1065 = 235 - 1300, so the balance here includes note 805.
		assertEquals(-1065, relatorio.getJSONObject("apuracaoTotal").getDouble("total"), 0.001);
	}

	@Test
	void pdfDaApuracao() throws Exception {
		JSONObject cabecalho = new JSONObject().put("data1", "01/08/2017").put("data2", "31/08/2017").put("nLoja", "1").put("tipoRelatorio", "SINTÉTICO");
		// The print servlet takes the raw report JSON as dadoBruto and a header object carrying
		// the period, store and report type.
		byte[] pdf = cliente.get("/restrict/relatorios/imprimirapuracaopiscofins", "dadoBruto", sintetica().toString(), "cabecalho", cabecalho.toString()).body();
		String texto = DadosFiscais.textoPdf(pdf);
		assertTrue(texto.contains("Apuração PIS/COFINS (SINTÉTICO)"), texto);
		assertTrue(texto.contains("1.200,00"), texto);
		assertTrue(texto.contains("235,00"), texto);
		// contains also matches "-965,00", so this passes whether or not a sign is printed.
		assertTrue(texto.contains("965,00"), texto);
	}
}
