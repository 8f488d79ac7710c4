/*
 * Checks that the chart-of-accounts listing returns every seeded plan plus one inserted by the
 * test, ordered by group and then subgroup, with the active flag and type carried into the JSON.
 */
package br.com.cytarex.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ListarPlanosDeContasTest {

	@Test
	void listaOsPlanosOrdenadosPorGrupoESub() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		// Seeding leaves eleven plans, so the extra TELEFONE row makes twelve.
		DadosFinanceiros.semeia();
		// gravado por último, vem depois dos outros planos do grupo 1
		BancoTeste.executa("loja20045", "INSERT INTO planodecontas (PlanoGrupo, PlanoSub, descricao, Tipo, CodAtivo, Resultado) VALUES (1, 3, 'TELEFONE', 2, FALSE, 3)");
		JSONArray planos = cliente.logica("ListarPlanosDeContas").getJSONObject("dados").getJSONArray("planosDeConta");
		assertEquals(12, planos.length());
		// Index 3 follows 1.0, 1.1 and 1.2, and index 4 is group 2's header, so group order wins
		// over insertion order.
		JSONObject telefone = planos.getJSONObject(3);
		assertEquals("TELEFONE", telefone.getString("descricao"));
		// The row was inserted with CodAtivo FALSE, which comes back as ativo false.
		assertEquals(false, telefone.getBoolean("ativo"));
		assertEquals(2, telefone.getInt("tipo"));
		assertEquals("IMPOSTOS", planos.getJSONObject(4).getString("descricao"));
	}
}
