/*
 * Seeds the purchase-order tests and builds order payloads shaped like the front end's. limpa
 * empties the order and salesperson tables and upserts three fixed items; the tests then add
 * suppliers and salespeople. pedido wraps lines built by produto, and cria sends it with bonus
 * lines to CriaPedidoDeCompra, while criaPedido also returns the new id. limpa must run first,
 * since produto and produtoBonificacao read nInterno and descricao from itens.
 */
package br.com.cytarex.orders;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sementes da parte de pedidos de compra: itens, fornecedores, vendedores e pedidos criados pela
 * própria lógica CriaPedidoDeCompra.
 */
class DadosPedidos {

	/**
	 * Barcodes of the three seeded items; every test and query keys the items on them.
	 */
	static final String ARROZ = "7891000100011";
	static final String FEIJAO = "7891000100028";
	static final String ACUCAR = "7891000100035";

	/** Esvazia as tabelas da parte e garante os três itens (com a alíquota T18 que as consultas juntam). */
	static void limpa() throws Exception {
		// Deletes every row with no filter, so each test starts with no orders, bonus lines or
		// salespeople; fornecedor is not cleared, so tests refer to suppliers only by the code
		// fornecedor returns.
		for (String tabela : new String[] { "pedidos_compra", "produtos_pedidos_compra", "bonificacoes_pedidos_compra",
				"produtos_bonificacoes_pedidos_compra", "vendedores", "vendedores_produtos", "vendedores_pedidos_compra" }) {
			BancoTeste.executa("central", "DELETE FROM " + tabela);
		}
		// Inserted only when absent, so repeated runs keep a single T18 row.
		if (BancoTeste.conta("central", "SELECT COUNT(*) FROM st WHERE St = 'T18'") == 0) {
			BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Rel, Valor, Seq) VALUES ('T18', 'Tributado 18%', 'T18', 18, 18)");
		}
		item(ARROZ, "ARROZ TIPO 1 5KG", "ARROZ 5KG");
		item(FEIJAO, "FEIJAO CARIOCA 1KG", "FEIJAO 1KG");
		item(ACUCAR, "ACUCAR CRISTAL 2KG", "ACUCAR 2KG");
	}

	static void item(String codigoBarra, String descricao, String abreviacao) throws Exception {
		// On a duplicate barcode the upsert resets descricao, abreviacao, st and P1 to these
		// values, so a test that changed them does not leak into the next; qtdEmb is written only
		// on the first insert.
		BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, abreviacao, st, qtdEmb, P1) VALUES (?, ?, ?, 'T18', 1, '15,00') "
				+ "ON DUPLICATE KEY UPDATE descricao = VALUES(descricao), abreviacao = VALUES(abreviacao), st = 'T18', P1 = '15,00'", codigoBarra, descricao, abreviacao);
	}

	static int nInterno(String codigoBarra) throws Exception {
		return BancoTeste.conta("central", "SELECT nInterno FROM itens WHERE codigoBarra = ?", codigoBarra);
	}

	private static JSONObject cadastro(String codigoBarra) throws Exception {
		return new JSONObject().put("codigoBarra", codigoBarra).put("codigoInterno", nInterno(codigoBarra))
				.put("descricao", BancoTeste.valor("central", "SELECT descricao FROM itens WHERE codigoBarra = ?", codigoBarra));
	}

	/**
	 * The value executa returns is taken as the new supplier's code; every supplier gets the same
	 * cnpj.
	 */
	static int fornecedor(String nome) throws Exception {
		return BancoTeste.executa("central", "INSERT INTO fornecedor (nome, cnpj) VALUES (?, '11111111000111')", nome);
	}

	static long vendedor(int codFornecedor, String nome) throws Exception {
		return BancoTeste.executa("central", "INSERT INTO vendedores (cod_fornecedor, nome) VALUES (?, ?)", codFornecedor, nome);
	}

	/** Um item de pedido como o front end o manda, com o código interno e a descrição do cadastro. */
	static JSONObject produto(String codigoBarra, String embalagem, double qtdPorEmbalagem, double qtdDesejada, double custoPorEmbalagem) throws Exception {
		// Derived fields follow the pack numbers: produto(ARROZ, "CX", 10, 3, 125.5) gives
		// totalUnidadesDesejadas 10 × 3 = 30 and custoPorUnidade 125.5 / 10 = 12.55, and the line
		// adds 3 × 125.5 = 376.5 to the order total.
		return cadastro(codigoBarra).put("embalagem", embalagem).put("qtdPorEmbalagem", qtdPorEmbalagem)
				.put("qtdDesejada", qtdDesejada).put("totalUnidadesDesejadas", qtdPorEmbalagem * qtdDesejada)
				.put("custoPorEmbalagem", custoPorEmbalagem).put("custoPorUnidade", custoPorEmbalagem / qtdPorEmbalagem).put("nLoja", 1);
	}

	/** Um item de bonificação como o front end o manda. */
	static JSONObject produtoBonificacao(String codigoBarra, double qtd, double custoPorEmbalagem) throws Exception {
		// Bonus lines always use a pack of one, so totalUnidades equals qtd and the unit cost
		// equals the pack cost.
		return cadastro(codigoBarra).put("embalagem", "UN").put("qtdPorEmbalagem", 1).put("qtd", qtd)
				.put("totalUnidades", qtd).put("custoPorEmbalagem", custoPorEmbalagem).put("custoPorUnidade", custoPorEmbalagem).put("nLoja", 1);
	}

	static JSONObject pedido(int codFornecedor, String status, JSONObject... produtos) {
		JSONArray lista = new JSONArray();
		for (JSONObject produto : produtos) {
			lista.put(produto);
		}
		return new JSONObject().put("codFornecedor", codFornecedor).put("status", status).put("nLoja", 1)
				.put("relSugDataInicial", "01/03/2024").put("relSugDataFinal", "30/03/2024").put("produtos", lista);
	}

	/** Chama CriaPedidoDeCompra com o pedido e os itens de bonificação dados. */
	static JSONObject cria(ClienteTeste cliente, JSONObject pedido, JSONObject... produtosBonificacao) throws Exception {
		JSONArray bonificacao = new JSONArray();
		for (JSONObject produto : produtosBonificacao) {
			bonificacao.put(produto);
		}
		// Both parts go as JSON strings; the bonus list is wrapped in an object under produtos,
		// and with no bonus arguments an empty list is sent.
		return cliente.logica("CriaPedidoDeCompra", "pedido", pedido.toString(), "bonificacao", new JSONObject().put("produtos", bonificacao).toString());
	}

	/** Cria o pedido e devolve o seu id. */
	static long criaPedido(ClienteTeste cliente, JSONObject pedido, JSONObject... produtosBonificacao) throws Exception {
		JSONObject resposta = cria(cliente, pedido, produtosBonificacao);
		// Failing with the whole response puts the server's reply in the test failure rather than
		// a missing-key error further on.
		if (!resposta.getBoolean("status")) {
			throw new IllegalStateException(resposta.toString());
		}
		return resposta.getJSONObject("dados").getJSONObject("pedidoCompra").getLong("idPedidoCompra");
	}
}
