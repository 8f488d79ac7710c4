/*
 * Seeds the central database for the pricing tests: three items, five purchase notes with their
 * lines, per-store costs and stock, and a price family holding the two rice items. semeia first
 * deletes the rows of these barcodes and notes and then inserts them again. Repeated calls start
 * every test from the same values, with the exception of compras, which is cleared whole.
 * administrador creates the default user, runs the verifier and logs in, and the tests call it
 * before semeia.
 */
package br.com.cytarex.pricing;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;
import br.com.cytarex.setups.VerificadorBancoDeDados;

/**
 * Itens, notas de entrada (março de 2019, lojas 1 e 2), custos, estoque e família de preço dos
 * testes de preços. Cada chamada de semeia() apaga e regrava só as linhas destes itens e notas.
 */
public class DadosPrecos {

	public static final String ARROZ = "7899100000011";
	public static final String FEIJAO = "7899100000028";
	public static final String INTEGRAL = "7899100000035";
	/**
	 * This SQL IN list is concatenated into each delete, so it must stay in sync with the three
	 * barcodes.
	 */
	private static final String ITENS = "('" + ARROZ + "', '" + FEIJAO + "', '" + INTEGRAL + "')";

	/** Administrador das lojas 1 e 2 com as permissões que VerificadorBancoDeDados lhe dá. */
	public static ClienteTeste administrador() throws Exception {
		BancoTeste.usuarioPadrao();
		new VerificadorBancoDeDados().run();
		return ClienteTeste.logado(BancoTeste.EMAIL, BancoTeste.SENHA);
	}

	public static void semeia() throws Exception {
		// Inserts tax code PR18 only when it is missing, so repeated seeding adds no duplicate.
		// Its value 18 is the ICMS rate FormacaoPrecoTest expects when the entry has none.
		BancoTeste.executa("central", "INSERT INTO st (St, Descricao, Rel, Valor, Seq) SELECT 'PR18', 'Tributado 18', 'T18', 18, 1 FROM DUAL "
				+ "WHERE NOT EXISTS (SELECT 1 FROM st WHERE St = 'PR18')");
		// Items are deleted and reinserted rather than updated, so changes made by earlier tests
		// disappear.
		BancoTeste.executa("central", "DELETE FROM itens WHERE codigoBarra IN " + ITENS);
		// Only ARROZ has output PIS/COFINS code "01". ARROZ and INTEGRAL use table 1, FEIJAO table
		// 3.
		item(ARROZ, "ARROZ TESTE PRECO", 1, "01", "15,00", "16,00");
		item(FEIJAO, "FEIJAO TESTE PRECO", 3, "", "9,00", "9,50");
		item(INTEGRAL, "ARROZ INTEGRAL TESTE PRECO", 1, "", "14,00", "14,00");

		// the distinct movements and note types are read from the whole table
		BancoTeste.executa("central", "DELETE FROM compras");
		// Removes lines by note range or by barcode, so no stale line for these items survives
		// under another note.
		BancoTeste.executa("central", "DELETE FROM compraprodutos WHERE nNota BETWEEN 9101 AND 9105 OR codigoBarra IN " + ITENS);
		// 9101, 9103 and 9105 are store 1 purchases, 9102 is a store 2 bonus, and 9104 is a store
		// 1 return. 9105 falls in April, outside the March period.
		compra(1, 9101, 1, "COMPRA", "PNF", "2019-03-10");
		compra(2, 9102, 2, "BONIFICACAO", "NFE", "2019-03-12");
		compra(3, 9103, 1, "COMPRA", "PNF", "2019-03-20");
		compra(4, 9104, 1, "DEVOLUCAO", "DEV", "2019-03-25");
		compra(5, 9105, 1, "COMPRA", "PNF", "2019-04-05");
		// 2 packs of 12 enter 24 units at 10,00, so 240,00; the IPI of 24,00 gives 1,00 per unit.
		produto(1, 9101, 1, ARROZ, "2019-03-10", "1102", "2", "12", "24", "10,00", "240,00", "24,00", false);
		produto(1, 9101, 1, FEIJAO, "2019-03-10", "1102", "1", "10", "10", "7,00", "70,00", "0", false);
		produto(2, 9102, 2, ARROZ, "2019-03-12", "1910", "1", "12", "12", "10,50", "126,00", "0", false);
		// This is the only line already marked as formed (formacaoPreco true).
		produto(3, 9103, 1, ARROZ, "2019-03-20", "2102", "1", "12", "12", "11,00", "132,00", "0", true);
		produto(4, 9104, 1, ARROZ, "2019-03-25", "5202", "1", "12", "12", "11,00", "132,00", "0", false);
		produto(5, 9105, 1, ARROZ, "2019-04-05", "1102", "1", "12", "12", "12,00", "144,00", "0", false);

		// Cost and stock tables carry the store number in their names, so both stores are cleared
		// in a loop.
		for (int nLoja = 1; nLoja <= 2; nLoja++) {
			BancoTeste.executa("central", "DELETE FROM custoloja" + nLoja + " WHERE codigoBarra IN " + ITENS);
			BancoTeste.executa("central", "DELETE FROM estoquen" + nLoja + " WHERE codigoBarra IN " + ITENS);
		}
		// ARROZ's cost equals its formation cost (10,00), while FEIJAO's differs (7,00 against
		// 6,50). The cost-change filter tells them apart by this difference.
		BancoTeste.executa("central", "INSERT INTO custoloja1 (codigoBarra, custo, custoFormacao) VALUES (?, '10,00', '10,00'), (?, '7,00', '6,50')", ARROZ, FEIJAO);
		BancoTeste.executa("central", "INSERT INTO custoloja2 (codigoBarra, custo, custoFormacao) VALUES (?, '10,50', '9,80')", ARROZ);
		BancoTeste.executa("central", "INSERT INTO estoquen1 (codigoBarra, qtd) VALUES (?, 37), (?, 4)", ARROZ, FEIJAO);
		BancoTeste.executa("central", "INSERT INTO estoquen2 (codigoBarra, qtd) VALUES (?, 5)", ARROZ);

		BancoTeste.executa("central", "DELETE FROM logpreco2 WHERE CodigoBarras IN " + ITENS);
		BancoTeste.executa("central", "DELETE FROM familiaprecoproduto WHERE codigoBarra IN " + ITENS);
		// The value executa returns is used as codGrupo for both family rows.
		int familia = BancoTeste.executa("central", "INSERT INTO familiapreco (nome) VALUES ('ARROZES')");
		BancoTeste.executa("central", "INSERT INTO familiaprecoproduto (codGrupo, codigoBarra) VALUES (?, ?), (?, ?)", familia, ARROZ, familia, INTEGRAL);
	}

	/**
	 * Every item gets st PR18, group 3, sub 4, brand 5 and margin 20 in both stores. Only the
	 * given prices, table and PIS/COFINS code vary.
	 */
	private static void item(String codigoBarra, String descricao, int codTabela, String codPisCofins, String p1, String p2) throws Exception {
		BancoTeste.executa("central", "INSERT INTO itens (codigoBarra, descricao, st, codGrupo, codGrupoSub, codGrupoMarca, codTabela, codPisCofinsSaida, "
				+ "P1, M1, P2, M2) VALUES (?, ?, 'PR18', 3, 4, 5, ?, ?, ?, 20, ?, 20)", codigoBarra, descricao, codTabela, codPisCofins, p1, p2);
	}

	/**
	 * Package-visible so FormacaoPrecoTest can add a store 2 note with the same numbers. dataRecto
	 * also fills dataEmissao.
	 */
	static void compra(int nCompra, int nNota, int nLoja, String movimentacao, String tipo, String dataRecto) throws Exception {
		BancoTeste.executa("central", "INSERT INTO compras (nCompra, nNota, nLoja, codFornec, nomeFornec, movimentacao, tipo, dataRecto, dataEmissao) "
				+ "VALUES (?, ?, ?, 7, 'FORNECEDOR PRECO', ?, ?, ?, ?)", nCompra, nNota, nLoja, movimentacao, tipo, dataRecto, dataRecto);
	}

	/**
	 * Money and quantity values are passed as strings in comma-decimal form, as the other inserts
	 * write them.
	 */
	private static void produto(int nCompra, int nNota, int nLoja, String codigoBarra, String dataEntrada, String cfop, String qtd, String qtdEmb,
			String qtdEntradaEstoque, String custo, String total, String valorIpi, boolean formacaoPreco) throws Exception {
		BancoTeste.executa("central", "INSERT INTO compraprodutos (nCompra, nNota, nLoja, codigoBarra, dataEntrada, cfop, qtd, qtdEmb, qtdEntradaEstoque, "
				+ "custo, total, valorIpi, formacaoPreco) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", nCompra, nNota, nLoja, codigoBarra, dataEntrada,
				cfop, qtd, qtdEmb, qtdEntradaEstoque, custo, total, valorIpi, formacaoPreco);
	}
}
