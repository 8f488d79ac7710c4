/*
 * Checks two distinct-value listings read from compras and the detail of one item's purchases in a
 * period and store, all against the notes seeded by DadosPrecos. Each test logs in and reseeds
 * before calling the logic.
 */
package br.com.cytarex.pricing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.ClienteTeste;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Movimentações e tipos de nota distintos de compras e o detalhe das compras de um item no período.
 */
class ComprasItemTest {

	/** A lista vem sem repetições, em ordem, e tem os valores semeados. */
	private static void confereDistintosEmOrdem(JSONArray valores, String... semeados) {
		// containsAll accepts extra values, since these listings read the whole compras table.
		List<Object> lista = valores.toList();
		assertTrue(lista.containsAll(List.of(semeados)), lista.toString());
		// Equal sizes of the set and the list mean no value repeats.
		assertEquals(new HashSet<>(lista).size(), lista.size(), lista.toString());
		List<Object> ordenada = new ArrayList<>(lista);
		// The expected order is ascending by string, e.g. BONIFICACAO, COMPRA, DEVOLUCAO.
		ordenada.sort((a, b) -> a.toString().compareTo(b.toString()));
		assertEquals(ordenada, lista);
	}

	@Test
	void listarMovimentacoesDistintasDasCompras() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		DadosPrecos.semeia();
		JSONArray movimentacoes = cliente.logica("ListarMovimentacoesDistintas").getJSONObject("dados").getJSONArray("movimentacoes");
		// These are the movimentacao values of notes 9101 to 9105.
		confereDistintosEmOrdem(movimentacoes, "BONIFICACAO", "COMPRA", "DEVOLUCAO");
	}

	@Test
	void listarTiposNotaDistintosDasCompras() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		DadosPrecos.semeia();
		JSONArray tipos = cliente.logica("ListarTiposNotaDistintos").getJSONObject("dados").getJSONArray("tiposNota");
		// These are the tipo values seeded with those same notes.
		confereDistintosEmOrdem(tipos, "DEV", "NFE", "PNF");
	}

	@Test
	void detalharComprasDoItemNoPeriodoELoja() throws Exception {
		ClienteTeste cliente = ClienteTeste.logado();
		DadosPrecos.semeia();

		JSONObject relatorio = cliente.logica("DetalharComprasEVendasItemNoPeriodo", "codOuDesc", DadosPrecos.ARROZ, "dataInicial", "01/03/2019",
				"dataFinal", "31/03/2019", "nLoja", "1").getJSONObject("dados").getJSONObject("relatorio");

		// só as compras (não a devolução) da loja 1 em março: notas 9101 e 9103
		JSONArray compras = relatorio.getJSONArray("compras");
		// ARROZ in store 1 during March has notes 9101, 9103 and 9104. 9104 is the devolução, 9102
		// belongs to store 2, and 9105 is in April.
		assertEquals(2, compras.length());
		assertEquals("10/03/2019 00:00:00", compras.getJSONObject(0).getString("dataRecebimento"));
		// From note 9101's seeded line: total 240,00 and qtdEntradaEstoque 24, which is qtd 2
		// times qtdEmb 12.
		assertEquals(240.0, compras.getJSONObject(0).getDouble("total"), 0.001);
		assertEquals(24.0, compras.getJSONObject(0).getDouble("qtdEntradaEstoque"), 0.001);
		assertEquals(132.0, compras.getJSONObject(1).getDouble("total"), 0.001);
		// Stock comes from the 37 seeded in estoquen1 for ARROZ, not from the purchase lines.
		assertEquals(37.0, relatorio.getJSONObject("estoqueN").getDouble("qtd"), 0.001);
		assertEquals("ARROZ TESTE PRECO", relatorio.getJSONObject("item").getString("descricao"));
		assertEquals("Loja 1", relatorio.getJSONObject("loja").getString("fantasia"));
	}
}
