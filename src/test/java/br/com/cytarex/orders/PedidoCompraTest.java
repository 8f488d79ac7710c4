/*
 * Exercises the purchase-order logics end to end through a logged-in ClienteTeste, checking both
 * the JSON replies and the rows left in the central database. Each test starts from
 * DadosPedidos.limpa and a fresh supplier, creates orders through CriaPedidoDeCompra, then calls
 * the logic under test and reads the result back through DetalharPedidoCompra or direct SQL.
 * Expected totals are the sum of qtdDesejada × custoPorEmbalagem over the order's own lines; the
 * bonus line in the first test does not add to it.
 */
package br.com.cytarex.orders;

import static br.com.cytarex.orders.DadosPedidos.ACUCAR;
import static br.com.cytarex.orders.DadosPedidos.ARROZ;
import static br.com.cytarex.orders.DadosPedidos.FEIJAO;
import static br.com.cytarex.orders.DadosPedidos.cria;
import static br.com.cytarex.orders.DadosPedidos.criaPedido;
import static br.com.cytarex.orders.DadosPedidos.pedido;
import static br.com.cytarex.orders.DadosPedidos.produto;
import static br.com.cytarex.orders.DadosPedidos.produtoBonificacao;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

class PedidoCompraTest {

	private ClienteTeste cliente;
	private int fornecedor;

	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		// Emptying the order tables before every test is what lets the listing assert an exact
		// tableCount and the refusal test assert zero rows.
		DadosPedidos.limpa();
		fornecedor = DadosPedidos.fornecedor("Distribuidora Alfa");
	}

	private JSONObject detalha(long idPedidoCompra) throws Exception {
		// Unwraps dados.pedidoCompra; a failed reply without dados makes getJSONObject throw.
		return cliente.logica("DetalharPedidoCompra", "idPedidoCompra", String.valueOf(idPedidoCompra)).getJSONObject("dados").getJSONObject("pedidoCompra");
	}

	private int itens(long idPedidoCompra) throws Exception {
		// Counts item rows straight from the table, so the check does not depend on what the add
		// or delete logic reports.
		return BancoTeste.conta("central", "SELECT COUNT(*) FROM produtos_pedidos_compra WHERE id_pedido_compra = ?", idPedidoCompra);
	}

	@Test
	void criaPedidoComItensVendedorEBonificacao() throws Exception {
		long vendedor = DadosPedidos.vendedor(fornecedor, "Carlos Vendas");
		// Expected total: arroz 3 × 125.5 = 376.5 plus feijão 2 × 150 = 300, giving 676.5; the
		// açúcar bonus, 4 × 6.25 = 25, is stored apart and is not in totalDoPedido.
		JSONObject pedido = pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5), produto(FEIJAO, "FD", 20, 2, 150))
				.put("vendedores", new JSONArray().put(new JSONObject().put("idVendedor", vendedor)));

		JSONObject criado = cria(cliente, pedido, produtoBonificacao(ACUCAR, 4, 6.25)).getJSONObject("dados").getJSONObject("pedidoCompra");

		long id = criado.getLong("idPedidoCompra");
		assertEquals("Distribuidora Alfa", criado.getString("nomeFornecedor"));
		assertEquals(2, criado.getJSONArray("produtos").length());
		assertEquals(676.5, criado.getDouble("totalDoPedido"), 0.001);
		assertFalse(criado.isNull("dataConstruido"));
		assertEquals(1, BancoTeste.conta("central", "SELECT COUNT(*) FROM vendedores_pedidos_compra WHERE id_pedido_compra = ? AND id_vendedor = ?", id, vendedor));
		// The bonus quantity is read through the join from the bonus header to its lines and comes
		// back as the column's text, 4.000.
		assertEquals("4.000", BancoTeste.valor("central", "SELECT p.qtd FROM produtos_bonificacoes_pedidos_compra p JOIN bonificacoes_pedidos_compra b "
				+ "USING (id_bonificacao_pedido_compra) WHERE b.id_pedido_compra = ? AND p.codigo_de_barras = ?", id, ACUCAR));
	}

	@Test
	void criaPedidoRecusaSemFornecedorSemStatusOuComVendedorDeOutroFornecedor() throws Exception {
		// Each payload is otherwise valid, so each message ties the refusal to the one removed or
		// wrong field.
		JSONObject semFornecedor = pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 1, 100));
		semFornecedor.remove("codFornecedor");
		assertEquals("Código do fornecedor inválido", cria(cliente, semFornecedor).getString("mensagem"));

		JSONObject semStatus = pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 1, 100));
		semStatus.remove("status");
		assertEquals("Status inválido", cria(cliente, semStatus).getString("mensagem"));

		// A second supplier owns this salesperson, so only the supplier check can refuse the
		// order.
		long vendedorDeOutro = DadosPedidos.vendedor(DadosPedidos.fornecedor("Outro Fornecedor"), "Beto");
		JSONObject comVendedorDeOutro = pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 1, 100))
				.put("vendedores", new JSONArray().put(new JSONObject().put("idVendedor", vendedorDeOutro)));
		assertEquals("Este vendedor não pertence a este fornecedor!", cria(cliente, comVendedorDeOutro).getString("mensagem"));
		// the order and its items, already written in the same transaction, are not kept
		assertEquals(0, BancoTeste.conta("central", "SELECT COUNT(*) FROM pedidos_compra"));
		assertEquals(0, BancoTeste.conta("central", "SELECT COUNT(*) FROM produtos_pedidos_compra"));
	}

	@Test
	void detalharPedidoCompraDevolveOPedidoEmConstrucao() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "EM_CONSTRUCAO", produto(ARROZ, "CX", 10, 3, 125.5)));
		// A second order with another status and item shows the detail returns only the requested
		// one.
		criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(FEIJAO, "FD", 20, 2, 150)));

		JSONObject pedido = detalha(id);

		assertEquals(id, pedido.getLong("idPedidoCompra"));
		assertEquals("EM_CONSTRUCAO", pedido.getString("status"));
		// Only the date for the current status is set: dataEmConstrucao is filled and
		// dataConstruido stays null.
		assertFalse(pedido.isNull("dataEmConstrucao"));
		assertTrue(pedido.isNull("dataConstruido"));
		assertEquals("01/03/2024", pedido.getString("relSugDataInicial"));
		JSONArray produtos = pedido.getJSONArray("produtos");
		assertEquals(1, produtos.length());
		assertEquals(ARROZ, produtos.getJSONObject(0).getString("codigoBarra"));
		// 376.5 is 3 boxes × 125.5, the order's only line.
		assertEquals(376.5, pedido.getDouble("totalDoPedido"), 0.001);
	}

	@Test
	void listarPedidosCompraPaginaOsNaoCanceladosDoMaisNovo() throws Exception {
		long vendedor = DadosPedidos.vendedor(fornecedor, "Carlos Vendas");
		// Three orders, one cancelled: the listing counts the other two and pages newest first, so
		// start 0 length 1 gives ultimo and start 1 gives primeiro.
		long primeiro = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 1, 100)));
		long cancelado = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(FEIJAO, "FD", 20, 1, 100)));
		long ultimo = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ACUCAR, "FD", 10, 1, 50), produto(ARROZ, "CX", 10, 1, 100))
				.put("vendedores", new JSONArray().put(new JSONObject().put("idVendedor", vendedor))));
		cliente.logica("CancelarPedidoCompra", "idPedidoCompra", String.valueOf(cancelado));

		JSONObject pagina = cliente.logica("ListarPedidosCompra", "start", "0", "length", "1").getJSONObject("dados").getJSONObject("pagina");
		assertEquals(2, pagina.getInt("tableCount"));
		JSONArray pedidos = pagina.getJSONArray("entities");
		assertEquals(1, pedidos.length());
		assertEquals(ultimo, pedidos.getJSONObject(0).getLong("idPedidoCompra"));
		// The listed entity carries its lines and salesperson names, not just the header.
		assertEquals(2, pedidos.getJSONObject(0).getJSONArray("produtos").length());
		assertEquals("Carlos Vendas", pedidos.getJSONObject(0).getJSONArray("vendedores").getJSONObject(0).getString("nome"));

		JSONArray segunda = cliente.logica("ListarPedidosCompra", "start", "1", "length", "1").getJSONObject("dados").getJSONObject("pagina").getJSONArray("entities");
		assertEquals(primeiro, segunda.getJSONObject(0).getLong("idPedidoCompra"));
	}

	@Test
	void cancelarPedidoCompraMarcaSoOPedido() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 1, 100)));
		// A second order on the same supplier shows the cancel touches only the given id.
		long outro = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(FEIJAO, "FD", 20, 1, 100)));

		assertTrue(cliente.logica("CancelarPedidoCompra", "idPedidoCompra", String.valueOf(id)).getBoolean("status"));

		JSONObject cancelado = detalha(id);
		assertTrue(cancelado.getBoolean("cancelado"));
		// getString throws when the key is missing, so this also fails if dataCancelamento is
		// absent.
		assertNotNull(cancelado.getString("dataCancelamento"));
		assertFalse(detalha(outro).getBoolean("cancelado"));
	}

	@Test
	void adicionarProdutoNoPedidoCompletaPeloCadastroERecusaRepetidoOuSemCusto() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5)));
		// The new line gives codigoInterno but no codigoBarra or descricao; the assertions below
		// show the logic fills them from the item record.
		JSONObject novo = new JSONObject().put("idPedidoCompra", id).put("codigoInterno", DadosPedidos.nInterno(FEIJAO)).put("embalagem", "FD")
				.put("qtdPorEmbalagem", 20).put("qtdDesejada", 2).put("totalUnidadesDesejadas", 40).put("custoPorEmbalagem", 150).put("custoPorUnidade", 7.5);

		JSONObject produto = cliente.logica("AdicionarProdutoNoPedidoDeCompra", "produto", novo.toString()).getJSONObject("dados").getJSONObject("produto");

		assertEquals(FEIJAO, produto.getString("codigoBarra"));
		assertEquals("FEIJAO CARIOCA 1KG", produto.getString("descricao"));
		assertEquals(1, produto.getInt("nLoja"));
		assertEquals(2, itens(id));

		// Each variant is a parsed copy of novo, so changing it leaves novo intact for the next:
		// one repeats feijão, already in the order, one has a zero pack cost, one lacks
		// codigoInterno.
		JSONObject repetido = new JSONObject(novo.toString()).put("codigoBarra", FEIJAO);
		assertFalse(cliente.logica("AdicionarProdutoNoPedidoDeCompra", "produto", repetido.toString()).getBoolean("status"));
		JSONObject semCusto = new JSONObject(novo.toString()).put("codigoBarra", ACUCAR).put("custoPorEmbalagem", 0);
		assertFalse(cliente.logica("AdicionarProdutoNoPedidoDeCompra", "produto", semCusto.toString()).getBoolean("status"));
		JSONObject semCodigo = new JSONObject(novo.toString());
		semCodigo.remove("codigoInterno");
		assertFalse(cliente.logica("AdicionarProdutoNoPedidoDeCompra", "produto", semCodigo.toString()).getBoolean("status"));
		// All three refusals leave the order at its two rows.
		assertEquals(2, itens(id));

		// an order whose only product was removed takes a new one in the store given with it
		long vazio = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5)));
		cliente.logica("ExcluirProdutoPedidoCompra", "idProdutoPedidoCompra",
				BancoTeste.valor("central", "SELECT id_produto_pedido_compra FROM produtos_pedidos_compra WHERE id_pedido_compra = ?", vazio));
		JSONObject primeiro = new JSONObject(novo.toString()).put("idPedidoCompra", vazio).put("nLoja", 1);
		assertEquals(1, cliente.logica("AdicionarProdutoNoPedidoDeCompra", "produto", primeiro.toString()).getJSONObject("dados").getJSONObject("produto").getInt("nLoja"));
		assertEquals(1, itens(vazio));
	}

	@Test
	void editarProdutosGravaSoOsAlteradosERecusaAListaComUmInvalido() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5), produto(FEIJAO, "FD", 20, 2, 150)));
		JSONArray produtos = detalha(id).getJSONArray("produtos");
		// The detail's line order is not relied on, so arroz is picked by barcode and feijão is
		// whichever element is left; the puts edit the array's own elements, which is why
		// produtos.toString() sends them.
		JSONObject arroz = ARROZ.equals(produtos.getJSONObject(0).getString("codigoBarra")) ? produtos.getJSONObject(0) : produtos.getJSONObject(1);
		JSONObject feijao = arroz == produtos.getJSONObject(0) ? produtos.getJSONObject(1) : produtos.getJSONObject(0);
		arroz.put("qtdDesejada", 5).put("totalUnidadesDesejadas", 50);

		JSONArray atualizados = cliente.logica("EditarProdutosPedidosCompraInfsPedido", "produtos", produtos.toString())
				.getJSONObject("dados").getJSONArray("produtosAtualizados");

		// Only arroz changed, so only it is returned; the new total is 5 × 125.5 = 627.5 plus 300
		// = 927.5.
		assertEquals(1, atualizados.length());
		assertEquals(ARROZ, atualizados.getJSONObject(0).getString("codigoBarra"));
		assertEquals(927.5, detalha(id).getDouble("totalDoPedido"), 0.001);

		arroz.put("qtdDesejada", 7);
		feijao.put("qtdDesejada", 0);
		// Feijão at zero makes the whole list invalid, so arroz's 7 is not saved either and the
		// stored value stays 5.000.
		assertFalse(cliente.logica("EditarProdutosPedidosCompraInfsPedido", "produtos", produtos.toString()).getBoolean("status"));
		assertEquals("5.000", BancoTeste.valor("central", "SELECT qtd_desejada FROM produtos_pedidos_compra WHERE id_pedido_compra = ? AND codigo_de_barras = ?", id, ARROZ));
	}

	@Test
	void excluirProdutoPedidoCompraRemoveSoOItem() throws Exception {
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5), produto(FEIJAO, "FD", 20, 2, 150)));
		// The line id is read from the table because the creation reply is not kept here.
		String idArroz = BancoTeste.valor("central", "SELECT id_produto_pedido_compra FROM produtos_pedidos_compra WHERE id_pedido_compra = ? AND codigo_de_barras = ?", id, ARROZ);

		assertTrue(cliente.logica("ExcluirProdutoPedidoCompra", "idProdutoPedidoCompra", idArroz).getBoolean("status"));

		JSONArray produtos = detalha(id).getJSONArray("produtos");
		assertEquals(1, produtos.length());
		assertEquals(FEIJAO, produtos.getJSONObject(0).getString("codigoBarra"));
	}

	@Test
	void pdfPedidoDeCompraTrazFornecedorItensETotal() throws Exception {
		long vendedor = DadosPedidos.vendedor(fornecedor, "Carlos Vendas");
		long id = criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ARROZ, "CX", 10, 3, 125.5), produto(FEIJAO, "FD", 20, 2, 150))
				.put("vendedores", new JSONArray().put(new JSONObject().put("idVendedor", vendedor))));
		// An açúcar order for the same supplier checks that the PDF holds only the requested
		// order's lines.
		criaPedido(cliente, pedido(fornecedor, "CONSTRUIDO", produto(ACUCAR, "FD", 10, 1, 50)));

		// The PDF comes back as raw bytes and its text is extracted with PDFBox; each assertion
		// passes that text as the message so a failure shows what was printed.
		byte[] pdf = cliente.get("/restrict/pdfnovo", "logic", "PdfPedidoDeCompraLogicNovo", "idPedidoCompra", String.valueOf(id)).body();

		try (PDDocument documento = Loader.loadPDF(pdf)) {
			String texto = new PDFTextStripper().getText(documento);
			// The supplier appears upper-cased, and the total 376.5 + 300 = 676.5 is printed with
			// a decimal comma.
			assertTrue(texto.contains("DISTRIBUIDORA ALFA"), texto);
			assertTrue(texto.contains("Carlos Vendas"), texto);
			assertTrue(texto.contains("ARROZ TIPO 1 5KG"), texto);
			assertTrue(texto.contains("FEIJAO CARIOCA 1KG"), texto);
			assertFalse(texto.contains("ACUCAR"), texto);
			assertTrue(texto.contains("676,50"), texto);
		}
	}
}
