package br.com.cytarex.cards;

import br.com.cytarex.BancoTeste;

/**
 * Sementes dos cartões: cartões (central.cartoes), taxas por loja (cartoes_lojas), outras taxas
 * (outras_taxas_cartoes_lojas), pagamentos das lojas 1 e 2 (vendas.relatoriofecl<loja>) e as suas
 * auditorias (vendas.auditoria_pagamento).
 */
class DadosCartoes {

	/** Apaga os cartões, as taxas, as auditorias e os pagamentos das lojas 1 e 2. */
	static void limpa() throws Exception {
		// Payments are cleaned only for stores 1 and 2, the only relatoriofecl tables these seeds
		// use.
		BancoTeste.executa("central", "DELETE FROM cartoes");
		BancoTeste.executa("central", "DELETE FROM cartoes_lojas");
		BancoTeste.executa("central", "DELETE FROM outras_taxas_cartoes_lojas");
		BancoTeste.executa("vendas", "DELETE FROM auditoria_pagamento");
		BancoTeste.executa("vendas", "DELETE FROM relatoriofecl1");
		BancoTeste.executa("vendas", "DELETE FROM relatoriofecl2");
	}

	/** Um cartão; tipo é o código da finalizadora (1 débito, 2 crédito); devolve o cod_cartao. */
	static int cartao(String nome, String nomeFantasia, int tipo, boolean ativo) throws Exception {
		// ativo is bound as a Java boolean. Names go in exactly as given, with no upper-casing.
		return BancoTeste.executa("central", "INSERT INTO cartoes (nome, nome_fantasia, tipo, data_cadastro, data_ultima_alteracao, ativo) "
				+ "VALUES (?, ?, ?, '2024-01-02 10:00:00', '2024-01-02 10:00:00', ?)", nome, nomeFantasia, tipo, ativo);
	}

	/** A taxa (percentual) e o prazo em dias de um cartão numa loja; devolve o cod_cartao_loja. */
	static int taxaLoja(int codCartao, int nLoja, double percentual, int prazo) throws Exception {
		return BancoTeste.executa("central", "INSERT INTO cartoes_lojas (cod_cartao, percentual_taxa, prazo_em_dias, n_loja, data_cadastro, data_ultima_alteracao, ativo) "
				+ "VALUES (?, ?, ?, ?, '2024-01-02 10:00:00', '2024-01-02 10:00:00', TRUE)", codCartao, percentual, prazo, nLoja);
	}

	/** Outra taxa de um cartão numa loja (natureza_valor 1 percentual, 2 valor fixo); devolve o código. */
	static int outraTaxa(int codCartao, int nLoja, String descricao, double valor, int naturezaValor, String naturezaTaxa) throws Exception {
		// natureza_valor is a numeric code while natureza_taxa is stored as text, e.g. MENSAL.
		return BancoTeste.executa("central", "INSERT INTO outras_taxas_cartoes_lojas (cod_cartao, n_loja, data_cadastro, ativo, descricao, valor, natureza_valor, natureza_taxa) "
				+ "VALUES (?, ?, '2024-01-02 10:00:00', TRUE, ?, ?, ?, ?)", codCartao, nLoja, descricao, valor, naturezaValor, naturezaTaxa);
	}

	/** Um pagamento (data yyyy-MM-dd, valor em texto "100,00"); devolve o nReg. */
	static int pagamento(int nLoja, String data, String hora, String cartao, String tipo1, String valor, String nsu, int indCancel) throws Exception {
		// The table name is built from nLoja, so only stores with a relatoriofecl<n> table work.
		// valor is text with a decimal comma.
		return BancoTeste.executa("vendas", "INSERT INTO relatoriofecl" + nLoja + " (data, hora, nEcf, ccf, coo, cartao, tipo1, tipo2, valor, troco, indCancel, operador, nsu) "
				+ "VALUES (?, ?, 1, 1, 1, ?, ?, '00', ?, '0', ?, 'ANA', ?)", data, hora, cartao, tipo1, valor, indCancel, nsu);
	}

	/** Se o pagamento nReg da loja está marcado como pago. */
	static boolean pago(int nLoja, int nReg) throws Exception {
		// Throws when nReg does not exist, since conta cannot parse a missing row.
		return BancoTeste.conta("vendas", "SELECT pago FROM relatoriofecl" + nLoja + " WHERE nReg = ?", nReg) == 1;
	}
}
