/*
 * Requests the chart controller with a type from 1 to 4 and a JSON data string. Each check looks
 * for that type's SVG element and for the data embedded in the page. Types 1 and 2 take one store
 * object, and types 3 and 4 take an array of stores. The last check sends data that contains
 * markup and expects it to arrive escaped.
 */
package br.com.cytarex.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class GraficosTest {

	private static final String LOJA = "{\"nome\": \"Loja Centro\", \"valores\": [{\"nome\": \"DINHEIRO\", \"valor\": 70.0}, {\"nome\": \"CREDITO\", \"valor\": 42.5}]}";
	private static final String LOJAS = "[" + LOJA + ", {\"nome\": \"Loja Norte\", \"valores\": [{\"nome\": \"DINHEIRO\", \"valor\": 20.0}]}]";

	/**
	 * Fails unless the status is 200, then returns the page as UTF-8 text.
	 */
	private static String pagina(String tipo, String dados) throws Exception {
		HttpResponse<byte[]> resposta = new ClienteTeste().get("/restrict/relatorios/controladorGraficos", "tipo", tipo, "dados", dados);
		assertEquals(200, resposta.statusCode());
		return new String(resposta.body(), StandardCharsets.UTF_8);
	}

	@Test
	void cadaTipoDeGraficoAbreASuaPaginaComOsDados() throws Exception {
		// Types 1 and 4 draw pie slices as path elements, and types 2 and 3 draw polylines. Type 3
		// adds a legend and type 4 lays its pies out inline-block.
		String pizza = pagina("1", LOJA);
		assertTrue(pizza.contains("<path d=") && pizza.contains(LOJA), pizza);
		String linha = pagina("2", LOJA);
		assertTrue(linha.contains("<polyline") && linha.contains(LOJA), linha);
		String linhas = pagina("3", LOJAS);
		assertTrue(linhas.contains("<polyline") && linhas.contains("Loja Norte") && linhas.contains("legenda"), linhas);
		String pizzas = pagina("4", LOJAS);
		assertTrue(pizzas.contains("<path d=") && pizzas.contains("Loja Norte") && pizzas.contains("inline-block"), pizzas);
		// the data cannot close the script that holds it
		String comTag = pagina("1", "{\"nome\": \"</script><b>\", \"valores\": []}");
		assertTrue(comTag.contains("\\u003c/script>\\u003cb>") && !comTag.contains("</script><b>"), comTag);
	}
}
