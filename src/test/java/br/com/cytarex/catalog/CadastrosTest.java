/*
 * Checks the lookup listings and supplier queries against the seeded catalog through a logged-in
 * client. Every test reseeds before it runs, so no test depends on another. Results are compared
 * as comma-joined field values, so each expected string also fixes the order in which the server
 * returns rows.
 */
package br.com.cytarex.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.ClienteTeste;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CadastrosTest {

	private ClienteTeste cliente;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosCatalogo.semeia();
	}

	/**
	 * Joins the chosen field of each object with commas and no spaces. Two sectors give
	 * "Bebidas,Mercearia". Because get accepts any value type, numeric fields work too: codGrupo
	 * gives "1,1,2".
	 */
	private static String campos(JSONArray lista, String campo) {
		StringBuilder texto = new StringBuilder();
		for (int i = 0; i < lista.length(); i++) {
			texto.append(i > 0 ? "," : "").append(lista.getJSONObject(i).get(campo));
		}
		return texto.toString();
	}

	@Test
	void listarSetores() throws Exception {
		JSONArray setores = cliente.logica("ListarSetores").getJSONObject("dados").getJSONArray("setores");
		// The seed inserts Mercearia before Bebidas, so the expected string shows the list comes
		// back in alphabetical order, not insertion order.
		assertEquals("Bebidas,Mercearia", campos(setores, "descricao"));
	}

	@Test
	void listarSubSetores() throws Exception {
		JSONArray subSetores = cliente.logica("ListarSubSetores").getJSONObject("dados").getJSONArray("subSetores");
		assertEquals("Grãos,Massas,Refrigerantes", campos(subSetores, "descricao"));
		// codGrupo ties each subsector to its sector: Grãos and Massas belong to 1, Refrigerantes
		// to 2.
		assertEquals("1,1,2", campos(subSetores, "codGrupo"));
	}

	@Test
	void listaUnidades() throws Exception {
		JSONArray unidades = cliente.logica("ListaUnidades").getJSONObject("dados").getJSONArray("unidades");
		assertEquals("KG,UN", campos(unidades, "unid"));
	}

	@Test
	void listarFornecedores() throws Exception {
		JSONArray fornecedores = cliente.logica("ListarFornecedores").getJSONObject("dados").getJSONArray("fornecedores");
		assertEquals("BEBIDAS BETA,DISTRIBUIDORA ALFA", campos(fornecedores, "nome"));
	}

	@Test
	void buscarFornecedor() throws Exception {
		// Parameters go as name/value string pairs, so the supplier code is passed as the text
		// "200".
		JSONObject fornecedor = cliente.logica("BuscarFornecedor", "codFornecedor", "200").getJSONObject("dados").getJSONObject("fornecedor");
		assertEquals("BEBIDAS BETA", fornecedor.getString("nome"));
		assertEquals("RJ", fornecedor.getString("uf"));
	}

	@Test
	void listarItensAssociadosAoFornecedor() throws Exception {
		JSONObject resposta = cliente.logica("ListarItensAssociadosAoFornecedor", "codFornecedor", "100");
		// ItensTest.codigos sorts the barcodes, so this comparison ignores response order.
		// Supplier 100 is linked to rice and beans only.
		assertEquals(List.of(DadosCatalogo.ARROZ, DadosCatalogo.FEIJAO), ItensTest.codigos(resposta, "itens"));
	}
}
