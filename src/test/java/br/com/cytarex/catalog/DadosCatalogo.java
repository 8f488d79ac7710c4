/*
 * Wipes and refills the central catalog tables and the balance tables of ln1mes01, so each test
 * starts from the same known rows. The catalog tests call semeia in their setup, after logging in.
 * The barcode constants are the keys every catalog assertion compares against.
 */
package br.com.cytarex.catalog;

import br.com.cytarex.BancoTeste;

/**
 * Cadastro de itens semeado para os testes do catálogo: três itens em dois setores, dois
 * fornecedores, duas famílias de preço e o estoque, os custos e o último balanço da loja 1.
 */
public class DadosCatalogo {

	/**
	 * Barcodes of the three items. Rows in the linking tables reference them as bound parameters.
	 */
	public static final String ARROZ = "7890000000011";
	public static final String FEIJAO = "7890000000028";
	public static final String COLA = "7890000000035";

	public static void semeia() throws Exception {
		BancoTeste.lojas(1, 2);
		// Clears every catalog table in central, so leftover rows cannot change counts or
		// ordering. The balance tables live in ln1mes01 and are cleared separately further down.
		for (String tabela : new String[] { "st", "itens", "grupo", "gruposub", "unidades", "fornecedor", "fornecedoritens", "familiaprecoproduto", "custoloja1", "estoquen1" }) {
			BancoTeste.executa("central", "DELETE FROM " + tabela);
		}
		BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Rel, Valor, Seq) VALUES ('18', 'ICMS 18%', 'T18', 18, 1), ('FF', 'Substituição', 'F', 0, 2)");
		BancoTeste.executa("central", "INSERT INTO grupo (codGrupo, descricao) VALUES (1, 'Mercearia'), (2, 'Bebidas')");
		BancoTeste.executa("central", "INSERT INTO gruposub (CodSubGrupo, CodGrupo, descricao) VALUES (10, 1, 'Grãos'), (11, 1, 'Massas'), (20, 2, 'Refrigerantes')");
		// Costs and prices are passed as comma-decimal strings. The last argument is stored as
		// margin M1, next to price P1.
		item(ARROZ, "ARROZ TIPO 1 5KG", "18", 1, 10, "15,50", "01", "22,90", 30);
		item(FEIJAO, "FEIJAO CARIOCA 1KG", "18", 1, 10, "5,20", "06", "7,99", 35);
		item(COLA, "REFRIGERANTE COLA 2L", "FF", 2, 20, "4,10", "04", "8,49", 40);
		BancoTeste.executa("central", "INSERT INTO unidades (unid, descricao) VALUES ('UN', 'Unidade'), ('KG', 'Quilograma')");
		BancoTeste.executa("central", "INSERT INTO fornecedor (codFornec, nome, cnpj, uf) VALUES (100, 'DISTRIBUIDORA ALFA', '11111111000111', 'SP'), (200, 'BEBIDAS BETA', '22222222000122', 'RJ')");
		BancoTeste.executa("central", "INSERT INTO fornecedoritens (codFornecedor, codigoBarra, codigoFornec, descricao, qtdEmb) VALUES (100, ?, 'A1', 'ARROZ', 6), (100, ?, 'F1', 'FEIJAO', 10), (200, ?, 'R1', 'COLA', 6)", ARROZ, FEIJAO, COLA);
		// Rice and beans share price family 5, and cola is alone in family 6.
		BancoTeste.executa("central", "INSERT INTO familiaprecoproduto (codGrupo, codigoBarra) VALUES (5, ?), (5, ?), (6, ?)", ARROZ, FEIJAO, COLA);
		BancoTeste.executa("central", "INSERT INTO custoloja1 (codigoBarra, custo) VALUES (?, '15,50'), (?, '5,20'), (?, '4,10')", ARROZ, FEIJAO, COLA);
		// Stock covers the three position cases: positive for rice, negative for beans, zero for
		// cola. With the costs above, this gives the 144.6 cost total that the stock report
		// checks.
		BancoTeste.executa("central", "INSERT INTO estoquen1 (codigoBarra, qtd) VALUES (?, 10), (?, -2), (?, 0)", ARROZ, FEIJAO, COLA);
		BancoTeste.executa("ln1mes01", "DELETE FROM balanco");
		BancoTeste.executa("ln1mes01", "DELETE FROM balancoprodutos");
		// A single balance holding only rice: 12 units at 15.50 cost is 186, at 22.90 sale is
		// 274.8, and the difference is 88.8.
		BancoTeste.executa("ln1mes01", "INSERT INTO balanco (nBalanco, data, historico, total, totalCusto, totalVenda, totalLucro, status, mesAno) VALUES (1, '2026-11-30', 'Balanço novembro', 12, 186, 274.8, 88.8, 1, '11/2026')");
		BancoTeste.executa("ln1mes01", "INSERT INTO balancoprodutos (nBalanco, codigoBarra, qtd, totalCusto, totalVenda, totalLucro) VALUES (1, ?, 12, 186, 274.8, 88.8)", ARROZ);
	}

	/**
	 * Every item gets unit UN. The abbreviation is the first 10 characters of the description, so
	 * a shorter description would make substring throw.
	 */
	private static void item(String codigoBarra, String descricao, String st, int grupo, int subGrupo, String custo, String pisCofins, String preco, double margem) throws Exception {
		BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, abreviacao, st, codGrupo, codGrupoSub, ultimoCusto, codPisCofinsSaida, unid, P1, M1) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'UN', ?, ?)",
				codigoBarra, descricao, descricao.substring(0, 10), st, grupo, subGrupo, custo, pisCofins, preco, margem);
	}
}
