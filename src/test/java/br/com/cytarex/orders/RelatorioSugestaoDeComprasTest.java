/*
 * Checks the purchase-suggestion report for one supplier against seeded purchases, stock and March
 * 2024 sales. semeia removes earlier rows for the three barcodes, links arroz and feijão to the
 * tested supplier and açúcar to another, and writes purchases, one bonus purchase, stock and
 * sales. relatorio then calls RelatorioSugestaoDeComprasLogic for 01/03 to 30/03, store 1 and a
 * reposicao of 15 days, optionally filtered by salesperson, and porCodigo indexes the returned
 * items by barcode for the assertions.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelatorioSugestaoDeComprasTest {

	private ClienteTeste cliente;
	private int fornecedor;

	/**
	 * Arroz and feijão come from the supplier, açúcar from another one. Last purchases: arroz 12 per
	 * box at 10,00 (and an older bonus at 8,00), feijão 6 per bale. March 2024 sales in store 1:
	 * arroz 40 + 20 (plus a cancelled item and a sale on the 31st, both left out), feijão 15.
	 * Stock: 6 of arroz.
	 */
	@BeforeEach
	void semeia() throws Exception {
		cliente = ClienteTeste.logado();
		DadosPedidos.limpa();
		fornecedor = DadosPedidos.fornecedor("Distribuidora Delta");
		int outro = DadosPedidos.fornecedor("Outro Fornecedor");
		String[] codigos = { ARROZ, FEIJAO, ACUCAR };
		for (String codigo : codigos) {
			BancoTeste.executa("central", "DELETE FROM fornecedoritens WHERE codigoBarra = ?", codigo);
			BancoTeste.executa("central", "DELETE FROM custoloja1 WHERE codigoBarra = ?", codigo);
			BancoTeste.executa("central", "DELETE FROM estoquen1 WHERE codigoBarra = ?", codigo);
			BancoTeste.executa("central", "DELETE FROM compraprodutos WHERE codigoBarra = ?", codigo);
			BancoTeste.executa("ln1mes03", "DELETE FROM zcupomitens WHERE codigo = ?", codigo);
		}
		// Purchases here are numbered 90601 to 90604, so this range clears them from compras.
		BancoTeste.executa("central", "DELETE FROM compras WHERE nCompra BETWEEN 90600 AND 90699");
		// nota is incremented before use, so arroz, feijão and açúcar get notes 90501, 90502 and
		// 90503, and custoloja1 points each at note + 100, the matching purchases 90601 to 90603
		// below.
		int nota = 90500;
		for (String codigo : codigos) {
			nota++;
			BancoTeste.executa("central", "INSERT INTO fornecedoritens (codFornecedor, codigoBarra) VALUES (?, ?)", codigo.equals(ACUCAR) ? outro : fornecedor, codigo);
			BancoTeste.executa("central", "INSERT INTO custoloja1 (codigoBarra, custo, nNota, nCompra) VALUES (?, '10,00', ?, ?)", codigo, nota, nota + 100);
		}
		compra(90601, 90501, ARROZ, "2024-02-10", "24", "12", "10,00");
		compra(90602, 90502, FEIJAO, "2024-02-11", "12", "6", "5,00");
		compra(90603, 90503, ACUCAR, "2024-02-12", "10", "10", "4,00");
		// 90604 is dated before 90601, so it is not the last entry, and its compras row marks it
		// as a bonus; it is the source of ultimaBonificacao at 8,00.
		compra(90604, 90504, ARROZ, "2024-01-05", "2", "1", "8,00");
		BancoTeste.executa("central", "INSERT INTO compras (nCompra, nNota, nLoja, codFornec, movimentacao) VALUES (90604, 90504, 1, ?, 'BONIFICACAO')", fornecedor);
		BancoTeste.executa("central", "INSERT INTO estoquen1 (codigoBarra, qtd) VALUES (?, 6)", ARROZ);
		venda("2024-03-05", ARROZ, "40", "600,00", "N");
		venda("2024-03-20", ARROZ, "20", "300,00", "N");
		// Marked S, this is the cancelled sale the report must skip; the 31st falls outside the
		// period that ends on the 30th.
		venda("2024-03-21", ARROZ, "100", "1.500,00", "S");
		venda("2024-03-31", ARROZ, "50", "750,00", "N");
		venda("2024-03-10", FEIJAO, "15", "75,00", "N");
		venda("2024-03-10", ACUCAR, "30", "90,00", "N");
	}

	private static void compra(int nCompra, int nNota, String codigoBarra, String data, String qtd, String qtdEmb, String custo) throws Exception {
		BancoTeste.executa("central", "INSERT INTO compraprodutos (nCompra, nNota, nLoja, codigoBarra, dataEntrada, qtd, qtdEmb, qtdEntradaEstoque, custo, unid) "
				+ "VALUES (?, ?, 1, ?, ?, ?, ?, ?, ?, 'CX')", nCompra, nNota, codigoBarra, data, qtd, qtdEmb, qtd, custo);
	}

	private static void venda(String data, String codigo, String qtd, String valorTotal, String indCancel) throws Exception {
		// Sales are written to ln1mes03, not central, with custo fixed at 1.
		BancoTeste.executa("ln1mes03", "INSERT INTO zcupomitens (data, codigo, qtd, valortotal, custo, indCancel) VALUES (?, ?, ?, ?, 1, ?)", data, codigo, qtd, valorTotal, indCancel);
	}

	private JSONObject relatorio(String estoque, String... idVendedor) throws Exception {
		// reposicao 15 is the number of days the suggestion covers, and estoque selects whether
		// stock on hand is subtracted.
		List<String> parametros = new ArrayList<>(List.of("fornecedor", String.valueOf(fornecedor), "data1", "01/03/2024", "data2", "30/03/2024",
				"estoque", estoque, "soTributados", "false", "nLoja", "1", "reposicao", "15"));
		// Only the first extra argument is sent, as idVendedor.
		if (idVendedor.length > 0) {
			parametros.addAll(List.of("idVendedor", idVendedor[0]));
		}
		return cliente.logica("RelatorioSugestaoDeComprasLogic", parametros.toArray(new String[0]));
	}

	private static Map<String, JSONObject> porCodigo(JSONObject resposta) {
		JSONArray itens = resposta.getJSONObject("dados").getJSONObject("relatorio").getJSONArray("itens");
		Map<String, JSONObject> mapa = new HashMap<>();
		for (int i = 0; i < itens.length(); i++) {
			// A repeated barcode would keep only the last item, and the map's key set is what the
			// tests compare.
			mapa.put(itens.getJSONObject(i).getString("codigoBarra"), itens.getJSONObject(i));
		}
		return mapa;
	}

	private static double sugestao(JSONObject item) {
		return item.getJSONObject("ultimaEntrada").getJSONObject("sugestaoCompra").getDouble("sugestao");
	}

	@Test
	void sugereEmbalagensPeloGiroDoPeriodoDescontandoOEstoque() throws Exception {
		JSONObject resposta = relatorio("true");
		JSONObject relatorio = resposta.getJSONObject("dados").getJSONObject("relatorio");
		Map<String, JSONObject> itens = porCodigo(resposta);

		assertEquals("Distribuidora Delta", relatorio.getString("fornecedor"));
		assertEquals("01/03/2024", relatorio.getString("dataInicioGiro"));
		// Açúcar is absent because fornecedoritens links it to the other supplier.
		assertEquals(itens.keySet(), Set.of(ARROZ, FEIJAO));
		JSONObject arroz = itens.get(ARROZ);
		assertEquals(60, arroz.getJSONObject("venda").getDouble("qtd"), 0.001);
		// 60 and 900 are the two March sales kept: 40 + 20 units and 600 + 300.
		assertEquals(900, arroz.getJSONObject("venda").getDouble("valorTotal"), 0.001);
		// 60 sold in 30 days, 2 a day for 15 days, less 6 in stock: 24 units, 2 boxes of 12
		assertEquals(2, sugestao(arroz), 0.001);
		assertEquals(8, arroz.getJSONObject("ultimaBonificacao").getDouble("custo"), 0.001);
		// 87.5 equals (15 − 8) / 8 as a percentage, 15 being the average price 900 / 60 and 8 the
		// bonus cost.
		assertEquals(87.5, arroz.getJSONObject("ultimaBonificacao").getDouble("margem"), 0.001);
		// 15 sold in 30 days for 15 days: 7,5 units, rounded up to 2 bales of 6
		assertEquals(2, sugestao(itens.get(FEIJAO)), 0.001);
		// Feijão has no bonus purchase, so the field is JSON null.
		assertTrue(itens.get(FEIJAO).isNull("ultimaBonificacao"));

		// without the stock: 30 units, 3 boxes
		assertEquals(3, sugestao(porCodigo(relatorio("false")).get(ARROZ)), 0.001);
	}

	@Test
	void porVendedorTrazSoOsItensDeleERecusaVendedorDeOutroFornecedor() throws Exception {
		long vendedor = DadosPedidos.vendedor(fornecedor, "Carlos");
		BancoTeste.executa("central", "INSERT INTO vendedores_produtos (id_vendedor, codigo_barras) VALUES (?, ?)", vendedor, FEIJAO);
		long deOutro = DadosPedidos.vendedor(DadosPedidos.fornecedor("Terceiro"), "Dora");
		BancoTeste.executa("central", "INSERT INTO vendedores_produtos (id_vendedor, codigo_barras) VALUES (?, ?)", deOutro, ARROZ);

		JSONObject resposta = relatorio("true", String.valueOf(vendedor));
		// Carlos is linked only to feijão, so arroz drops out even though it belongs to the
		// supplier.
		assertEquals(Set.of(FEIJAO), porCodigo(resposta).keySet());
		assertEquals("Carlos", resposta.getJSONObject("dados").getJSONObject("relatorio").getJSONObject("vendedor").getString("nome"));

		// Dora's supplier is not the one queried, so the report is refused.
		assertFalse(relatorio("true", String.valueOf(deOutro)).getBoolean("status"));
	}
}
