package br.com.cytarex.finance;

import br.com.cytarex.BancoTeste;

/**
 * Dados financeiros semeados para os testes (março de 2026): plano de contas, dois fornecedores,
 * contas a pagar das lojas 1 e 2 pagas em dinheiro, por débito em conta, com cheque de terceiros e
 * com cheque próprio compensado, remessas da tesouraria, movimento bancário e os mapas resumo da
 * venda.
 */
public class DadosFinanceiros {

	/** Planos: tipo 1 contabilizado, 2 não contabilizado; resultado 1 imposto, 3 administrativa, 7 financeira. */
	private static final Object[][] PLANOS = {
			{ 1, 0, "DESPESAS ADMINISTRATIVAS", 1, 0 }, { 1, 1, "ALUGUEL", 1, 3 }, { 1, 2, "ENERGIA", 2, 3 },
			{ 2, 0, "IMPOSTOS", 1, 0 }, { 2, 1, "SIMPLES NACIONAL", 1, 1 },
			{ 3, 0, "DESPESAS FINANCEIRAS", 1, 0 }, { 3, 1, "JUROS E TARIFAS", 1, 7 },
			{ 4, 0, "MERCADORIAS", 1, 0 }, { 4, 1, "COMPRA DE MERCADORIAS", 1, 0 },
			{ 6, 0, "TRANSFERENCIAS", 1, 0 }, { 6, 1, "ENTRE CONTAS", 1, 0 } };

	/**
	 * Rebuilds the same rows on every call, so each test starts from an identical ledger.
	 */
	public static void semeia() throws Exception {
		BancoTeste.lojas(1, 2);
		// Emptied before inserting. Otherwise a second call would repeat the fixed nReg values and
		// double every total.
		for (String tabela : new String[] { "planodecontas", "contasapagar", "contasapagarbaixa", "contasapagarbaixaconta", "contasapagarbaixaterceiros",
				"ContasApagarChequesCompesados", "contasapagarcheque", "banco", "remessabanco", "movimentobancario" }) {
			BancoTeste.executa("loja20045", "DELETE FROM " + tabela);
		}
		for (Object[] plano : PLANOS) {
			// Each PLANOS row fills the five placeholders in order; CodAtivo is always TRUE here.
			BancoTeste.executa("loja20045", "INSERT INTO planodecontas (PlanoGrupo, PlanoSub, descricao, Tipo, CodAtivo, Resultado) VALUES (?, ?, ?, ?, TRUE, ?)", plano);
		}
		BancoTeste.executa("central", "DELETE FROM fornecedor");
		// There is no supplier 0, so conta 9 (codFornec 0) has no fornecedor.
		BancoTeste.executa("central", "INSERT INTO fornecedor (codFornec, nome, cnpj) VALUES (100, 'DISTRIBUIDORA ALFA', '11111111000111'), (200, 'IMOBILIARIA BETA', '22222222000122')");
		BancoTeste.executa("loja20045", "INSERT INTO banco (nBanco, NomeBanco) VALUES ('001', 'BANCO DO BRASIL'), ('104', 'CAIXA')");

		// loja 1, vencimento em março: 1, 2, 3, 4, 7, 8, 9; a 6 vence em abril mas foi lançada em março
		conta(1, 100, 1000, "2026-03-01", "2026-03-10", 4, 1, 1, "NF 501", null);
		conta(2, 200, 500, "2026-02-20", "2026-03-15", 1, 1, 1, "ALUGUEL MARCO", "boleto aluguel");
		conta(3, 100, 300, "2026-03-05", "2026-03-20", 2, 1, 1, "DAS MARCO", null);
		conta(4, 200, 200, "2026-03-06", "2026-03-25", 1, 2, 1, "LUZ MARCO", null);
		conta(5, 100, 999, "2026-03-01", "2026-03-10", 1, 1, 2, "ALUGUEL LOJA 2", null);
		// Its competência comes from the April due date, which keeps it out of March by due date
		// but in by launch date.
		conta(6, 200, 400, "2026-03-28", "2026-04-05", 1, 1, 1, "ALUGUEL ABRIL", null);
		conta(7, 200, 250, "2026-03-02", "2026-03-28", 1, 1, 1, "CONDOMINIO", null);
		conta(8, 200, 150, "2026-03-04", "2026-03-21", 1, 2, 1, "AGUA MARCO", null);
		// Plan 3.1 (financial), unpaid, with no supplier.
		conta(9, 0, 120, "2026-03-03", "2026-03-30", 3, 1, 1, "JUROS", null);

		// conta 1 paga em dinheiro em duas parcelas, 2 por débito em conta, 3 com cheque de cliente,
		// 7 paga em parte (100 de 250), 5 (loja 2) paga em dinheiro, 8 com cheque próprio compensado
		BancoTeste.executa("loja20045", "INSERT INTO contasapagarbaixa (nReg, ValorPago, dataPagto) VALUES (1, 600, '2026-03-12'), (1, 400, '2026-03-12'), (7, 100, '2026-03-29'), (5, 999, '2026-03-11')");
		// Conta 2 is paid by account debit, compensated on 14/03, one day before its due date.
		BancoTeste.executa("loja20045", "INSERT INTO contasapagarbaixaconta (nReg, nBanco, nAgencia, nConta, Valor, dataCompensado, conciliado) VALUES (2, '001', '1234', '5678-9', 500, '2026-03-14', 1)");
		// Third-party cheque row links to the account through nregcap = 3.
		BancoTeste.executa("loja20045", "INSERT INTO contasapagarbaixaterceiros (nregcap, valorPago, dataPagto) VALUES (3, 300, '2026-03-20')");
		// Cheque 900, compensated on 22/03, is joined to contasapagarcheque through nregoriginal =
		// npai = 900.
		BancoTeste.executa("loja20045", "INSERT INTO ContasApagarChequesCompesados (nregoriginal, datacompesado, filial) VALUES (900, '2026-03-22', 1)");
		// nfilho 8 makes cheque 900 pay conta 8 (150, due 21/03).
		BancoTeste.executa("loja20045", "INSERT INTO contasapagarcheque (npai, nfilho, valorpago) VALUES (900, 8, 150)");

		// tesouraria: 80 em dinheiro e 20 em cheques; o grupo 6 fica fora do demonstrativo
		BancoTeste.executa("loja20045", "INSERT INTO remessabanco (data, historico, competenciames, competenciaano, totaldinheiro, totalcheque, filial, planogrupo, planosub) "
				+ "VALUES ('2026-03-18', 'TARIFA REMESSA', 3, 2026, 80, 20, 1, 3, 1), ('2026-03-18', 'TRANSFERENCIA', 3, 2026, 200, 0, 1, 6, 1)");
		// só o movimento conciliado conta como realizado
		BancoTeste.executa("loja20045", "INSERT INTO movimentobancario (dataoperacao, conciliado, historico, saldorazao, planogrupo, planosub, filial) "
				+ "VALUES ('2026-03-25', 1, 'TARIFA PACOTE', 45, 3, 1, 1), ('2026-03-26', 0, 'TARIFA PENDENTE', 70, 3, 1, 1)");

		// venda: só os mapas conferidos (status 1) da loja 1 em março contam
		BancoTeste.executa("central", "DELETE FROM maparesumo");
		// Only this row and the next count for store 1 in March: 6.000 + 4.000 = 10.000. Values
		// are text in Brazilian number format.
		mapa(1, "2026-03-02", 1, "6.000,00");
		mapa(1, "2026-03-31", 1, "4.000,00");
		// Status 0 (not conferred) is left out, as are store 2 and April below.
		mapa(1, "2026-03-15", 0, "9.999,00");
		mapa(2, "2026-03-10", 1, "7.777,00");
		mapa(1, "2026-04-01", 1, "5.555,00");
	}

	/**
	 * CompetenciaMes and CompetenciaAno are taken from the due date, not the launch date. nDoc is
	 * "DOC" + nReg.
	 */
	private static void conta(int nReg, int codFornec, double valor, String lancamento, String vencimento, int planoGrupo, int planoSub, int filial, String historico, String obs) throws Exception {
		BancoTeste.executa("loja20045", "INSERT INTO contasapagar (nReg, codFornec, nDoc, Valor, historico, obs, PlanoGrupo, PlanoSub, CompetenciaMes, CompetenciaAno, Filial, DataLancamento, DataVencto) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, MONTH(?), YEAR(?), ?, ?, ?)", nReg, codFornec, "DOC" + nReg, valor, historico, obs, planoGrupo, planoSub, vencimento, vencimento, filial, lancamento, vencimento);
	}

	private static void mapa(int nLoja, String data, int statusConferencia, String vendaLiquida) throws Exception {
		// nLoja is also written as filial, data doubles as the conference date, and vendaBruta
		// equals vendaLiquida.
		BancoTeste.executa("central", "INSERT INTO maparesumo (nLoja, filial, data, dataConferencia, horaConferencia, statusConferencia, nEquipamento, vendaBruta, vendaLiquida) VALUES (?, ?, ?, ?, '18:00:00', ?, '001', ?, ?)",
				nLoja, nLoja, data, data, statusConferencia, vendaLiquida, vendaLiquida);
	}
}
