/*
 * Tests the salesperson logics: adding, editing, soft-deleting and listing salespeople by
 * supplier, and linking items to them. semeia gives every test a fresh login, empty salesperson
 * tables from DadosPedidos.limpa and a new supplier. associa writes a link straight into
 * vendedores_produtos to set up state, while associacao builds the JSON that
 * AssociarItemAoVendedor takes; nomes returns the listed names as a sorted set so assertions
 * ignore order.
 */
package br.com.cytarex.orders;

import static br.com.cytarex.orders.DadosPedidos.ACUCAR;
import static br.com.cytarex.orders.DadosPedidos.ARROZ;
import static br.com.cytarex.orders.DadosPedidos.FEIJAO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VendedorTest {

	private ClienteTeste cliente;
	private int fornecedor;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosPedidos.limpa();
		fornecedor = DadosPedidos.fornecedor("Distribuidora Gama");
	}

	private static JSONObject associacao(long idVendedor, String codigoBarras) throws Exception {
		// The logic receives both codes; codigoInterno is read from itens so it matches the seeded
		// barcode.
		return new JSONObject().put("idVendedor", idVendedor).put("codigoBarras", codigoBarras).put("codigoInterno", DadosPedidos.nInterno(codigoBarras));
	}

	private void associa(long idVendedor, String codigoBarras) throws Exception {
		// Written directly, bypassing the logic, so the tested call starts from known links.
		BancoTeste.executa("central", "INSERT INTO vendedores_produtos (id_vendedor, codigo_interno, codigo_barras) VALUES (?, ?, ?)",
				idVendedor, DadosPedidos.nInterno(codigoBarras), codigoBarras);
	}

	private Set<String> nomes(int codFornecedor) throws Exception {
		JSONArray vendedores = cliente.logica("ListarVendedoresPorFornecedor", "codFornecedor", String.valueOf(codFornecedor)).getJSONObject("dados").getJSONArray("vendedores");
		// A TreeSet drops order and duplicates, so two salespeople with the same name would count
		// once.
		Set<String> nomes = new TreeSet<>();
		for (int i = 0; i < vendedores.length(); i++) {
			nomes.add(vendedores.getJSONObject(i).getString("nome"));
		}
		return nomes;
	}

	@Test
	void adicionarVendedorGravaOsItensAssociados() throws Exception {
		JSONObject vendedor = new JSONObject().put("codFornecedor", fornecedor).put("nome", "Carlos Vendas").put("email", "carlos@gama.com.br").put("telefone1", "1133334444");
		JSONArray produtos = new JSONArray().put(new JSONObject().put("codigoBarras", ARROZ).put("codigoInterno", DadosPedidos.nInterno(ARROZ)))
				.put(new JSONObject().put("codigoBarras", FEIJAO).put("codigoInterno", DadosPedidos.nInterno(FEIJAO)));

		// Both parts go as JSON strings; the two linked items must yield two rows in
		// vendedores_produtos under the new id.
		JSONObject gravado = cliente.logica("AdicionarVendedor", "vendedor", vendedor.toString(), "produtosAssociados", produtos.toString())
				.getJSONObject("dados").getJSONObject("vendedor");

		long id = gravado.getLong("idVendedor");
		assertEquals("Carlos Vendas", gravado.getString("nome"));
		// email is checked in the table rather than in the reply.
		assertEquals("carlos@gama.com.br", BancoTeste.valor("central", "SELECT email FROM vendedores WHERE id_vendedor = ?", id));
		assertEquals(2, BancoTeste.conta("central", "SELECT COUNT(*) FROM vendedores_produtos WHERE id_vendedor = ?", id));
	}

	@Test
	void editarVendedorRegravaOsDados() throws Exception {
		long id = DadosPedidos.vendedor(fornecedor, "Carlos");
		long outro = DadosPedidos.vendedor(fornecedor, "Beto");
		// The payload carries only the fields to rewrite; telefone2 lands in the column
		// telefone_2.
		JSONObject vendedor = new JSONObject().put("idVendedor", id).put("codFornecedor", fornecedor).put("nome", "Carlos Alberto").put("telefone2", "11999990000");

		assertEquals("Carlos Alberto", cliente.logica("EditarVendedor", "vendedor", vendedor.toString()).getJSONObject("dados").getJSONObject("vendedor").getString("nome"));

		assertEquals("11999990000", BancoTeste.valor("central", "SELECT telefone_2 FROM vendedores WHERE id_vendedor = ?", id));
		// Beto's row, on the same supplier, must keep its name, showing the update is limited to
		// idVendedor.
		assertEquals(Set.of("Beto", "Carlos Alberto"), nomes(fornecedor));
		assertEquals("Beto", BancoTeste.valor("central", "SELECT nome FROM vendedores WHERE id_vendedor = ?", outro));
	}

	@Test
	void listarVendedoresPorFornecedorDeixaForaOsDeOutroFornecedorEOsExcluidos() throws Exception {
		DadosPedidos.vendedor(fornecedor, "Carlos");
		long excluido = DadosPedidos.vendedor(fornecedor, "Beto");
		DadosPedidos.vendedor(DadosPedidos.fornecedor("Outro Fornecedor"), "Dora");

		// Deletion is a soft delete: the row stays with removido 1, and the listing leaves it out
		// together with Dora, who belongs to another supplier.
		assertTrue(cliente.logica("ExcluirVendedor", "idVendedor", String.valueOf(excluido)).getBoolean("status"));

		assertEquals(Set.of("Carlos"), nomes(fornecedor));
		assertEquals("1", BancoTeste.valor("central", "SELECT removido FROM vendedores WHERE id_vendedor = ?", excluido));
	}

	@Test
	void associarItemAoVendedorRecusaItemJaAssociado() throws Exception {
		long id = DadosPedidos.vendedor(fornecedor, "Carlos");
		long outro = DadosPedidos.vendedor(fornecedor, "Beto");
		// Beto already holds feijão, so the first call shows one item may be linked to several
		// salespeople; only linking it twice to Carlos is refused.
		associa(outro, FEIJAO);

		JSONObject associado = cliente.logica("AssociarItemAoVendedor", "produtoVendedor", associacao(id, FEIJAO).toString()).getJSONObject("dados").getJSONObject("vendedorProduto");
		assertEquals(FEIJAO, associado.getString("codigoBarras"));
		assertEquals(id, associado.getLong("idVendedor"));

		JSONObject repetido = cliente.logica("AssociarItemAoVendedor", "produtoVendedor", associacao(id, FEIJAO).toString());
		assertFalse(repetido.getBoolean("status"));
		assertEquals("O item " + FEIJAO + " já esta associado a este vendedor!", repetido.getString("mensagem"));
		// The refused repeat leaves Carlos with his single link.
		assertEquals(1, BancoTeste.conta("central", "SELECT COUNT(*) FROM vendedores_produtos WHERE id_vendedor = ?", id));
	}

	@Test
	void desassociarItemAoVendedorRemoveSoAquelaAssociacao() throws Exception {
		long id = DadosPedidos.vendedor(fornecedor, "Carlos");
		long outro = DadosPedidos.vendedor(fornecedor, "Beto");
		associa(id, ARROZ);
		associa(id, FEIJAO);
		associa(outro, ARROZ);

		assertTrue(cliente.logica("DesassociarItemAoVendedor", "codigoBarras", ARROZ, "idVendedor", String.valueOf(id)).getBoolean("status"));

		// GROUP_CONCAT over Carlos's rows gives just FEIJAO, so only the arroz link was removed,
		// while Beto keeps his own arroz link.
		assertEquals(FEIJAO, BancoTeste.valor("central", "SELECT GROUP_CONCAT(codigo_barras) FROM vendedores_produtos WHERE id_vendedor = ?", id));
		assertEquals(1, BancoTeste.conta("central", "SELECT COUNT(*) FROM vendedores_produtos WHERE id_vendedor = ?", outro));
	}

	@Test
	void listarItensAssociadosAoVendedorTrazOsItensDoCadastro() throws Exception {
		long id = DadosPedidos.vendedor(fornecedor, "Carlos");
		long outro = DadosPedidos.vendedor(fornecedor, "Beto");
		associa(id, ARROZ);
		associa(id, ACUCAR);
		associa(outro, FEIJAO);

		JSONArray itens = cliente.logica("ListarItensAssociadosAoVendedor", "idVendedor", String.valueOf(id)).getJSONObject("dados").getJSONArray("itens");

		Set<String> descricoes = new TreeSet<>();
		for (int i = 0; i < itens.length(); i++) {
			descricoes.add(itens.getJSONObject(i).getString("descricao"));
		}
		// The descriptions come from itens, so Carlos's arroz and açúcar appear under their seeded
		// names and Beto's feijão is left out.
		assertEquals(Set.of("ARROZ TIPO 1 5KG", "ACUCAR CRISTAL 2KG"), descricoes);
	}
}
