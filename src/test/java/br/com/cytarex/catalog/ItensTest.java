/*
 * Checks the item listing and search logics against the seeded catalog: all items, by a list of
 * barcodes, by text term, by sector, by sector and subsector, and by price family. Most assertions
 * compare sorted barcode lists, which makes them independent of server order.
 */
package br.com.cytarex.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.ClienteTeste;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItensTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosCatalogo.semeia();
	}

	/**
	 * Reads dados.<chave>, takes codigoBarra from each element and sorts the result. The seed
	 * sorts as rice, beans, cola. Other test classes reuse this method and wrap their payload
	 * under dados when it lacks one.
	 */
	static List<String> codigos(JSONObject resposta, String chave) {
		JSONArray itens = resposta.getJSONObject("dados").getJSONArray(chave);
		return StreamSupport.stream(itens.spliterator(), false).map(i -> ((JSONObject) i).getString("codigoBarra")).sorted().collect(Collectors.toList());
	}

	@Test
	void listarItensTodosOuPorCodigosDeBarras() throws Exception {
		assertEquals(List.of(DadosCatalogo.ARROZ, DadosCatalogo.FEIJAO, DadosCatalogo.COLA), codigos(cliente.logica("ListarItens"), "itens"));
		// codsBarras is a JSON array sent as a string parameter. In the returned cola, the entry
		// under "1" in precosVenda equals the seeded price 8,49, and st resolves code FF to its
		// description.
		JSONObject cola = cliente.logica("ListarItens", "codsBarras", "[\"" + DadosCatalogo.COLA + "\"]").getJSONObject("dados").getJSONArray("itens").getJSONObject(0);
		assertEquals("REFRIGERANTE COLA 2L", cola.getString("descricao"));
		assertEquals(8.49, cola.getJSONObject("precosVenda").getDouble("1"));
		assertEquals("Substituição", cola.getJSONObject("st").getString("descricao"));
	}

	@Test
	void buscarItensPorTermo() throws Exception {
		// A partial term is enough: FEIJ matches only the beans.
		assertEquals(List.of(DadosCatalogo.FEIJAO), codigos(cliente.logica("BuscarItens", "termo", "FEIJ"), "itens"));
	}

	@Test
	void buscarItensPorSetor() throws Exception {
		assertEquals(List.of(DadosCatalogo.COLA), codigos(cliente.logica("BuscarItensPorSetor", "codSetor", "2"), "itens"));
	}

	@Test
	void buscarItensPorSetorESubSetor() throws Exception {
		assertEquals(List.of(DadosCatalogo.ARROZ, DadosCatalogo.FEIJAO), codigos(cliente.logica("BuscarItensPorSetorESubSetor", "codSetor", "1", "codSubSetor", "10"), "itens"));
		// Subsector 11 (Massas) exists but holds no items, so an empty list comes back rather than
		// an error.
		assertEquals(List.of(), codigos(cliente.logica("BuscarItensPorSetorESubSetor", "codSetor", "1", "codSubSetor", "11"), "itens"));
	}

	@Test
	void listarItensDaFamiliaDePreco() throws Exception {
		// Family 5 groups rice and beans in familiaprecoproduto.
		assertEquals(List.of(DadosCatalogo.ARROZ, DadosCatalogo.FEIJAO), codigos(cliente.logica("ListarItensFamilia", "nRegFamiliaPreco", "5"), "itens"));
	}
}
