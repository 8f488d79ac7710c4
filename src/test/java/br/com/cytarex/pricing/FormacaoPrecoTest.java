package br.com.cytarex.pricing;

import static br.com.cytarex.pricing.DadosPrecos.ARROZ;
import static br.com.cytarex.pricing.DadosPrecos.FEIJAO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Listagens da formação de preço: entradas a formar, filtro de custos e preço sugerido.
 */
class FormacaoPrecoTest {

	/** Itens da resposta que são dos testes de preços, na ordem em que vieram. */
	static List<JSONObject> meus(JSONObject resposta) {
		// The listing can hold other items of the database, so only the seeded barcodes are kept,
		// in their original order.
		JSONArray itens = resposta.getJSONObject("dados").getJSONArray("itens");
		List<JSONObject> meus = new ArrayList<>();
		for (int i = 0; i < itens.length(); i++) {
			String codigo = itens.getJSONObject(i).getString("codigoBarra");
			if (codigo.equals(ARROZ) || codigo.equals(FEIJAO) || codigo.equals(DadosPrecos.INTEGRAL)) {
				meus.add(itens.getJSONObject(i));
			}
		}
		return meus;
	}

	/**
	 * The format is descricao/nLoja/nNota/custo. custo is read as a double, so it prints as 10.0.
	 */
	static List<String> resumo(List<JSONObject> itens) {
		return itens.stream().map(i -> i.getString("descricao") + "/" + i.getInt("nLoja") + "/" + i.getInt("nNota") + "/" + i.getDouble("custo"))
				.collect(Collectors.toList());
	}

	@Test
	void listarItensFormacaoPrecoTrazAsEntradasSemFormacaoDoPeriodo() throws Exception {
		ClienteTeste cliente = DadosPrecos.administrador();
		DadosPrecos.semeia();

		// Stores go as a JSON array string and dates as dd/MM/yyyy.
		List<JSONObject> itens = meus(cliente.logica("ListarItensFormacaoPreco", "nLojas", "[1,2]", "dataInicial", "01/03/2019",
				"dataFinal", "31/03/2019", "filtroCustos", "TODOS"));

		// fora: a entrada já formada (9103), a saída (9104) e a de abril (9105)
		assertEquals(List.of("ARROZ TESTE PRECO/1/9101/10.0", "ARROZ TESTE PRECO/2/9102/10.5", "FEIJAO TESTE PRECO/1/9101/7.0"), resumo(itens));
		// Subgroup and brand come from the item seed (4 and 5).
		assertEquals(4, itens.get(0).getInt("codGrupoSub"));
		assertEquals(5, itens.get(0).getInt("codGrupoMarca"));
		assertEquals("FORNECEDOR PRECO", itens.get(0).getString("nomeFornecedor"));
	}

	@Test
	void filtroDeCustosAlteradosTiraEMarcaAsEntradasComOCustoDaUltimaFormacao() throws Exception {
		ClienteTeste cliente = DadosPrecos.administrador();
		DadosPrecos.semeia();

		// a note with the same numbers in store 2 does not join the lines of store 1
		DadosPrecos.compra(1, 9101, 2, "COMPRA", "PNF", "2019-03-10");
		List<JSONObject> todos = meus(cliente.logica("ListarItensFormacaoPreco", "nNota", "9101", "nLojas", "[1,2]", "filtroCustos", "TODOS"));
		// Store 2's note 9101 has no product lines, so it adds nothing.
		assertEquals(List.of("ARROZ TESTE PRECO/1/9101/10.0", "FEIJAO TESTE PRECO/1/9101/7.0"), resumo(todos));
		assertEquals("0", BancoTeste.valor("central", "SELECT formacaoPreco FROM compraprodutos WHERE nNota = 9101 AND codigoBarra = ?", ARROZ));

		// o arroz custa 10,00 e foi formado com 10,00 na loja 1; o feijão custa 7,00 e foi formado com 6,50
		List<JSONObject> alterados = meus(cliente.logica("ListarItensFormacaoPreco", "nNota", "9101", "nLojas", "[1,2]", "filtroCustos", "CUSTOS_ALTERADOS"));
		assertEquals(List.of("FEIJAO TESTE PRECO/1/9101/7.0"), resumo(alterados));
		assertEquals(6.5, alterados.get(0).getDouble("custoFormacao"), 0.001);
		// The CUSTOS_ALTERADOS filter marks the unchanged ARROZ line as formed and leaves the
		// changed one open.
		assertEquals("1", BancoTeste.valor("central", "SELECT formacaoPreco FROM compraprodutos WHERE nNota = 9101 AND codigoBarra = ?", ARROZ));
		assertEquals("0", BancoTeste.valor("central", "SELECT formacaoPreco FROM compraprodutos WHERE nNota = 9101 AND codigoBarra = ?", FEIJAO));
	}

	@Test
	void precoSugeridoEMargensSeguemATabelaEOsImpostosDaEntrada() throws Exception {
		ClienteTeste cliente = DadosPrecos.administrador();
		DadosPrecos.semeia();

		List<JSONObject> itens = meus(cliente.logica("ListarItensFormacaoPreco", "nNota", "9101", "nLojas", "[1]", "filtroCustos", "TODOS"));
		// Relies on ARROZ coming before FEIJAO in the response.
		JSONObject arroz = itens.get(0);
		JSONObject feijao = itens.get(1);

		// tabela 1: markup de 20% sobre o preço (10 / 0,8); tabela 3: 20% somados ao custo (7 * 1,2)
		assertEquals(12.5, arroz.getDouble("precoSugerido"), 0.001);
		assertEquals(8.4, feijao.getDouble("precoSugerido"), 0.001);
		// margem bruta do preço atual: (15 - 10) / 15 e (9 - 7) / 9
		assertEquals(33.333, arroz.getDouble("margem"), 0.001);
		assertEquals(22.222, feijao.getDouble("margem"), 0.001);
		assertEquals(10.0, arroz.getDouble("custoFormacao"), 0.001);
		// IPI da linha (24,00) dividido pelas 24 unidades que entraram no estoque: 10% do custo
		assertEquals(1.0, arroz.getDouble("valorIpi"), 0.001);
		// 1,00 of IPI over a cost of 10,00 gives 10%.
		assertEquals(10.0, arroz.getDouble("percentualIpi"), 0.001);
		// alíquota de ICMS em branco na entrada: vale a do St do item (18%)
		assertEquals(1.8, arroz.getDouble("valorIcms"), 0.001);
		// PIS/COFINS de 9,25% só para o código de saída 01
		assertEquals(0.925, arroz.getDouble("valorPisCofins"), 0.001);
		assertEquals(0.0, feijao.getDouble("valorPisCofins"), 0.001);
	}

	@Test
	void buscarItemFormacaoPrecoTrazAUltimaEntradaDeCadaLoja() throws Exception {
		ClienteTeste cliente = DadosPrecos.administrador();
		DadosPrecos.semeia();

		List<JSONObject> itens = meus(cliente.logica("BuscarItemFormacaoPreco", "descOuCodBarras", "ARROZ TESTE PRECO", "nLojas", "[1,2]"));

		// loja 1: a entrada de abril é a mais recente (a saída 9104 não conta)
		assertEquals(List.of("ARROZ TESTE PRECO/1/9105/12.0", "ARROZ TESTE PRECO/2/9102/10.5"), resumo(itens));
		// Formation cost comes from each store's own table: 10,00 and 9,80.
		assertEquals(10.0, itens.get(0).getDouble("custoFormacao"), 0.001);
		assertEquals(9.8, itens.get(1).getDouble("custoFormacao"), 0.001);

		JSONObject desconhecido = cliente.logica("BuscarItemFormacaoPreco", "descOuCodBarras", "7899100000999", "nLojas", "[1,2]");
		assertFalse(desconhecido.getBoolean("status"));
		assertEquals("O item informado é inválido!", desconhecido.getString("mensagem"));
	}
}
