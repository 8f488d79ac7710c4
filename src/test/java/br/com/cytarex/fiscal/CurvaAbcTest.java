/*
 * Exercises the ABC-curve servlets for store 1 over August 2017 on the fiscal seed: the general
 * curve, the ICMS- and PIS/COFINS-filtered curves, the per-sector curve, saving a curve into
 * curvaabc, and printing one class as PDF. Most checks read each class's item barcodes in response
 * order and compare cumulative shares, costs and margins.
 */
package br.com.cytarex.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Curvas ABC da loja 1 em agosto de 2017 (geral, só tributados de ICMS, só PIS/COFINS 01 e por
 * setor), a gravação de uma curva e o seu PDF. Vendas: ARROZ 150,00, CERVEJA 50,00, FEIJAO 30,00 e
 * LEITE 20,00.
 */
class CurvaAbcTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosFiscais.semeia();
	}

	/**
	 * Blank porcentagemA/B/C leave the class limits to the servlet.
	 */
	private JSONObject curva(String servlet) throws Exception {
		return cliente.json("/restrict/relatorios/" + servlet, "data1", "01/08/2017", "data2", "31/08/2017", "loja", "1", "porcentagemA", "",
				"porcentagemB", "", "porcentagemC", "");
	}

	/** Os códigos dos itens de cada classificação, na ordem da resposta. */
	private static List<List<String>> codigos(JSONArray classificacoes) {
		// Order is kept both across the classes and within each class.
		List<List<String>> codigos = new ArrayList<>();
		for (int i = 0; i < classificacoes.length(); i++) {
			List<String> classe = new ArrayList<>();
			JSONArray itens = classificacoes.getJSONObject(i).getJSONArray("itens");
			for (int j = 0; j < itens.length(); j++) {
				classe.add(itens.getJSONObject(j).getString("codigoBarra"));
			}
			codigos.add(classe);
		}
		return codigos;
	}

	@Test
	void curvaAbcClassificaPelaParticipacaoAcumulada() throws Exception {
		JSONObject curva = curva("curvaabc");
		// 250 = ARROZ 150 + CERVEJA 50 + FEIJAO 30 + LEITE 20.
		assertEquals(250, curva.getDouble("totalGeralVendido"), 0.001);
		JSONArray classificacoes = curva.getJSONArray("classificacoes");
		// 60% + 20% = 80% ainda é A; 92% é B; 100% é C
		assertEquals(List.of(List.of(DadosFiscais.ARROZ, DadosFiscais.CERVEJA), List.of(DadosFiscais.FEIJAO), List.of(DadosFiscais.LEITE)), codigos(classificacoes));
		JSONObject a = classificacoes.getJSONObject(0);
		assertEquals(200, a.getDouble("valorTotal"), 0.001);
		// ARROZ sem custo no cupom: último custo 10,00 x 3; CERVEJA: o custo do cupom
		assertEquals(60, a.getDouble("custoTotal"), 0.001);
		JSONObject arroz = a.getJSONArray("itens").getJSONObject(0);
		// qtd 3 adds ARROZ's 2 units on ECF 1 and 1 unit on ECF 2.
		assertEquals(3, arroz.getDouble("qtd"), 0.001);
		assertEquals(30, arroz.getDouble("custoTotal"), 0.001);
		// porcItem 60 = 150 / 250 × 100.
		assertEquals(60, arroz.getDouble("porcItem"), 0.001);
		// perc comes back as a string holding the class's cumulative share.
		assertEquals("80", a.getString("perc"));

		// sold below cost: FEIJAO 35,00 for 10,00 + 60,00 has a negative margin
		DadosFiscais.cupom(1, "2017-08-21", 2, 21, DadosFiscais.FEIJAO, "FEIJAO FISCAL", "1,000", "5,00", "lAlq07", "N", 60);
		// Margin is sale × 100 / cost - 100, here 35 × 100 / 70 - 100 = -50; every class is
		// scanned because the new sale changes FEIJAO's share.
		for (Object classe : curva("curvaabc").getJSONArray("classificacoes")) {
			for (Object item : ((JSONObject) classe).getJSONArray("itens")) {
				if (((JSONObject) item).getString("codigoBarra").equals(DadosFiscais.FEIJAO)) {
					assertEquals(-50, ((JSONObject) item).getDouble("margem"), 0.001);
				}
			}
		}
	}

	@Test
	void curvasAbcDeIcmsEPisCofinsFiltramOsItens() throws Exception {
		// ICMS: só alíquotas com ao menos 6 caracteres (ARROZ 18T1800 e FEIJAO lAlq07)
		JSONObject icms = curva("curvaabcicms");
		// 180 = ARROZ 150 + FEIJAO 30; with ARROZ alone at about 83%, class A stays empty and
		// ARROZ opens B.
		assertEquals(180, icms.getDouble("totalGeralVendido"), 0.001);
		assertEquals(List.of(List.of(), List.of(DadosFiscais.ARROZ), List.of(DadosFiscais.FEIJAO)), codigos(icms.getJSONArray("classificacoes")));
		// PIS/COFINS: só itens de código 01 (ARROZ e LEITE)
		JSONObject pisCofins = curva("curvaabcpiscofins");
		// 170 = ARROZ 150 + LEITE 20; ARROZ at about 88% again lands in B.
		assertEquals(170, pisCofins.getDouble("totalGeralVendido"), 0.001);
		assertEquals(List.of(List.of(), List.of(DadosFiscais.ARROZ), List.of(DadosFiscais.LEITE)), codigos(pisCofins.getJSONArray("classificacoes")));
	}

	@Test
	void curvaAbcPorSetorClassificaDentroDeCadaSetor() throws Exception {
		JSONObject curva = curva("curvaabcsetorizada");
		assertEquals(250, curva.getDouble("totalVendido"), 0.001);
		assertEquals(4, curva.getInt("qtdItens"));
		JSONArray setores = curva.getJSONArray("setores");
		assertEquals(2, setores.length());
		// Sector order is not fixed by the test, so MERCEARIA is picked by codSetor 71.
		JSONObject mercearia = setores.getJSONObject(0).getInt("codSetor") == 71 ? setores.getJSONObject(0) : setores.getJSONObject(1);
		assertEquals("MERCEARIA FISCAL", mercearia.getString("nomeSetor"));
		// 200 = ARROZ 150 + FEIJAO 30 + LEITE 20, the three setor 71 items.
		assertEquals(200, mercearia.getDouble("totalVendido"), 0.001);
		// 75% A, 90% B, 100% C
		assertEquals(List.of(List.of(DadosFiscais.ARROZ), List.of(DadosFiscais.FEIJAO), List.of(DadosFiscais.LEITE)), codigos(mercearia.getJSONArray("classificacoes")));
		// a cerveja abre o setor 72 e tem a margem dos outros itens: 50,00 x 100 / 30,00 - 100
		JSONObject bebidas = setores.getJSONObject(0) == mercearia ? setores.getJSONObject(1) : setores.getJSONObject(0);
		// BEBIDAS holds only CERVEJA, so the last item the loop sees is CERVEJA.
		JSONObject cerveja = null;
		for (Object classe : bebidas.getJSONArray("classificacoes")) {
			for (Object item : ((JSONObject) classe).getJSONArray("itens")) {
				cerveja = (JSONObject) item;
			}
		}
		// 50 × 100 / 30 - 100 = 66.666…, returned rounded to 66.67.
		assertEquals(66.67, cerveja.getDouble("margem"), 0.001);
	}

	@Test
	void salvarCurvaGravaCadaItemComOPercentualDaSuaClasse() throws Exception {
		// No percentage is given for class C.
		String percentuais = new JSONArray().put(new JSONObject().put("classificacao", "A").put("percentual", 10))
				.put(new JSONObject().put("classificacao", "B").put("percentual", 5)).toString();
		JSONObject resposta = cliente.json("/restrict/relatorios/salvaabc", "dados", curva("curvaabc").toString(), "data1", "01/08/2017", "data2",
				"31/08/2017", "loja", "1", "projecaoPara", "30", "percClassificacoes", percentuais);
		assertEquals("true", resposta.getString("response"));
		// One row per sold item, four in all, keyed by projection and start date.
		assertEquals(4, BancoTeste.conta("central", "SELECT COUNT(*) FROM curvaabc WHERE nLoja = 1 AND projecaoPara = 30 AND dataConsultaInicial = '2017-08-01'"));
		// CERVEJA, in class A, takes A's 10; LEITE, in C, gets 0 because C has no percentage.
		assertEquals("A 10", BancoTeste.valor("central", "SELECT CONCAT(classificacao, ' ', ROUND(percAumento)) FROM curvaabc WHERE codigoBarra = ?", DadosFiscais.CERVEJA));
		assertEquals("C 0", BancoTeste.valor("central", "SELECT CONCAT(classificacao, ' ', ROUND(percAumento)) FROM curvaabc WHERE codigoBarra = ?", DadosFiscais.LEITE));
	}

	@Test
	void pdfDeUmaClassificacao() throws Exception {
		// Class A, holding ARROZ and CERVEJA.
		JSONObject classeA = curva("curvaabc").getJSONArray("classificacoes").getJSONObject(0);
		byte[] pdf = cliente.get("/restrict/relatorios/imprimircurvaabc", "dadoBruto", classeA.toString(), "nLoja", "1", "data1", "01/08/2017", "data2",
				"31/08/2017", "titulo", "CURVA ABC").body();
		String texto = DadosFiscais.textoPdf(pdf);
		assertTrue(texto.contains("CURVA ABC - ITENS DA CLASSIFICAÇÃO \"A\""), texto);
		assertTrue(texto.contains("QTD ITENS : 2"), texto);
		// 200,00 = ARROZ 150 + CERVEJA 50.
		assertTrue(texto.contains("V.TOTAL : 200,00"), texto);
		assertTrue(texto.contains("CERVEJA FISCAL"), texto);
		// LEITE belongs to class C, so it must not be printed.
		assertTrue(!texto.contains("LEITE FISCAL"), texto);
	}
}
