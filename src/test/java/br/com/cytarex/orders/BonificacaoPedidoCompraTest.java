/*
 * Checks the purchase-order bonus endpoints: adding a product to an order's bonus, listing its
 * items and total, deleting one item, and printing the bonus PDF. Each test clears order data with
 * DadosPedidos.limpa, creates a supplier, and builds orders with the DadosPedidos helpers before
 * calling the logics through cliente.logica. Row counts are read straight from the central tables
 * through BancoTeste, to check what the endpoints stored and not only what they answered.
 */
package br.com.cytarex.orders;

import static br.com.cytarex.orders.DadosPedidos.ACUCAR;
import static br.com.cytarex.orders.DadosPedidos.ARROZ;
import static br.com.cytarex.orders.DadosPedidos.FEIJAO;
import static br.com.cytarex.orders.DadosPedidos.criaPedido;
import static br.com.cytarex.orders.DadosPedidos.pedido;
import static br.com.cytarex.orders.DadosPedidos.produto;
import static br.com.cytarex.orders.DadosPedidos.produtoBonificacao;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BonificacaoPedidoCompraTest {

	private ClienteTeste cliente;
	/**
	 * Supplier id from DadosPedidos.fornecedor, used by every order in the test.
	 */
	private int fornecedor;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosPedidos.limpa();
		fornecedor = DadosPedidos.fornecedor("Distribuidora Beta");
	}

	private JSONObject adiciona(long idPedidoCompra, JSONObject produto) throws Exception {
		// The product is sent as a JSON string parameter.
		return cliente.logica("AdicionarProdutoNaBonificacaoPedidoCompra", "idPedidoCompra", String.valueOf(idPedidoCompra), "produto", produto.toString());
	}

	private int itensDaBonificacao(long idPedidoCompra) throws Exception {
		// Counts bonus items through the join to the bonus rows of the given order.
		return BancoTeste.conta("central", "SELECT COUNT(*) FROM produtos_bonificacoes_pedidos_compra p JOIN bonificacoes_pedidos_compra b "
				+ "USING (id_bonificacao_pedido_compra) WHERE b.id_pedido_compra = ?", idPedidoCompra);
	}

	@Test
	void adicionarProdutoNaBonificacaoUsaALojaDoPedidoECriaABonificacaoQueFalta() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5)));
		// 4 packs of 1 give 4 units at 6,25 each.
		JSONObject novo = new JSONObject().put("codigoBarra", ACUCAR).put("embalagem", "UN").put("qtdPorEmbalagem", 1).put("qtd", 4)
				.put("totalUnidades", 4).put("custoPorEmbalagem", 6.25).put("custoPorUnidade", 6.25);

		// Description and internal code are filled from the catalogue, and the store comes from
		// the order.
		JSONObject produto = adiciona(id, novo).getJSONObject("dados").getJSONObject("produto");

		assertEquals("ACUCAR CRISTAL 2KG", produto.getString("descricao"));
		assertEquals(DadosPedidos.nInterno(ACUCAR), produto.getInt("codigoInterno"));
		assertEquals(1, produto.getInt("nLoja"));
		assertEquals(1, itensDaBonificacao(id));
		// Adding the same barcode again fails; the next call with qtd 0 fails too, and the count
		// stays at 1.
		assertFalse(adiciona(id, novo).getBoolean("status"));
		assertFalse(adiciona(id, new JSONObject(novo.toString()).put("codigoBarra", FEIJAO).put("qtd", 0)).getBoolean("status"));
		assertEquals(1, itensDaBonificacao(id));

		long semBonificacao = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(FEIJAO, "FD", 20, 1, 150)));
		// Deleting the bonus row leaves an order without one; the add below must create it (one
		// row afterwards).
		BancoTeste.executa("central", "DELETE FROM bonificacoes_pedidos_compra WHERE id_pedido_compra = ?", semBonificacao);
		assertTrue(adiciona(semBonificacao, novo).getBoolean("status"));
		assertEquals(1, BancoTeste.conta("central", "SELECT COUNT(*) FROM bonificacoes_pedidos_compra WHERE id_pedido_compra = ?", semBonificacao));
		assertEquals(1, itensDaBonificacao(semBonificacao));
	}

	@Test
	void detalharBonificacaoDoPedidoDevolveItensETotal() throws Exception {
		// Bonus total: 4 × 6,25 + 2 × 7,5 = 25 + 15 = 40.
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5)),
				produtoBonificacao(ACUCAR, 4, 6.25), produtoBonificacao(FEIJAO, 2, 7.5));
		long semBonificacao = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(FEIJAO, "FD", 20, 1, 150)), produtoBonificacao(ARROZ, 1, 12));
		// This order's bonus is removed, so its detail call should answer status true without a
		// bonificacao key.
		BancoTeste.executa("central", "DELETE FROM bonificacoes_pedidos_compra WHERE id_pedido_compra = ?", semBonificacao);

		JSONObject bonificacao = cliente.logica("DetalharBonificacaoDoPedido", "idPedidoCompra", String.valueOf(id)).getJSONObject("dados").getJSONObject("bonificacao");

		assertEquals(id, bonificacao.getLong("idPedidoCompra"));
		assertEquals(2, bonificacao.getJSONArray("produtos").length());
		assertEquals(40.0, bonificacao.getDouble("totalDaBonificacao"), 0.001);
		JSONObject vazio = cliente.logica("DetalharBonificacaoDoPedido", "idPedidoCompra", String.valueOf(semBonificacao));
		assertTrue(vazio.getBoolean("status"));
		assertFalse(vazio.getJSONObject("dados").has("bonificacao"));
	}

	@Test
	void excluirProdutoBonificacaoRemoveSoOItem() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5)),
				produtoBonificacao(ACUCAR, 4, 6.25), produtoBonificacao(FEIJAO, 2, 7.5));
		// The id is read by barcode, so exactly one ACUCAR bonus row is expected.
		String idAcucar = BancoTeste.valor("central", "SELECT id_produto_bonificacao_pedido_compra FROM produtos_bonificacoes_pedidos_compra WHERE codigo_de_barras = ?", ACUCAR);

		// Only the ACUCAR item goes; FEIJAO and the bonus itself stay.
		assertTrue(cliente.logica("ExcluirProdutoBonificacao", "idProdutoBonificacaoPedidoCompra", idAcucar).getBoolean("status"));

		JSONArray produtos = cliente.logica("DetalharBonificacaoDoPedido", "idPedidoCompra", String.valueOf(id)).getJSONObject("dados")
				.getJSONObject("bonificacao").getJSONArray("produtos");
		assertEquals(1, produtos.length());
		assertEquals(FEIJAO, produtos.getJSONObject(0).getString("codigoBarra"));
	}

	@Test
	void pdfBonificacaoPedidoDeCompraTrazFornecedorItensETotal() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5)),
				produtoBonificacao(ACUCAR, 4, 6.25), produtoBonificacao(FEIJAO, 2, 7.5));

		// The logic parameter picks which PDF the pdfnovo endpoint builds.
		byte[] pdf = cliente.get("/restrict/pdfnovo", "logic", "PdfBonificacaoPedidoDeCompraLogicNovo", "idPedidoCompra", String.valueOf(id)).body();

		try (PDDocument documento = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(documento);
			assertTrue(texto.contains("DISTRIBUIDORA BETA"), texto);
			assertTrue(texto.contains("ACUCAR CRISTAL 2KG"), texto);
			assertTrue(texto.contains("FEIJAO CARIOCA 1KG"), texto);
			// ARROZ is in the order but not in its bonus, so it must not be printed.
			assertFalse(texto.contains("ARROZ"), texto);
			// The bonus total of 40 printed with a comma decimal.
			assertTrue(texto.contains("40,00"), texto);
		}
	}
}
