/*
 * Checks the payment-form rates that each company keeps in rcnet_bi.taxa_tipo_pagamento, through
 * the logged-in client. Each test looks up the session user's company and creates a second
 * company. That lets the listing, the duplicate check and the edit be shown to stay inside the
 * session's company. Rows are seeded straight into the table with the taxa helper, which returns
 * the new id.
 */
package br.com.cytarex.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Taxas das formas de pagamento da empresa da sessão (TaxaTipoPagamentoRN, base do sistema).
 */
class TaxaTipoPagamentoTest {

	private ClienteTeste cliente;
	private int idEmpresa;
	private int outraEmpresa;

	@BeforeEach
	void prepara() throws Exception {
		cliente = ClienteTeste.logado();
		// The session's company is found through the test user's email, so the assertions can
		// compare idEmpresa with the reply.
		idEmpresa = BancoTeste.conta("rcnet_bi", "SELECT id_empresa FROM usuario WHERE email = ?", BancoTeste.EMAIL);
		// A second company per test owns the rows that must stay invisible or untouchable from
		// this session.
		outraEmpresa = BancoTeste.empresa("Outra Empresa", true);
	}

	/**
	 * Parameters come as taxa then prazo, but they are bound in the column order of the INSERT:
	 * cartao, prazo, taxa, id_empresa.
	 */
	private static int taxa(int idEmpresa, String cartao, double taxa, int prazo) throws Exception {
		return BancoTeste.executa("rcnet_bi", "INSERT INTO taxa_tipo_pagamento (cartao, prazo, taxa, id_empresa) VALUES (?, ?, ?, ?)", cartao, prazo, taxa, idEmpresa);
	}

	@Test
	void adicionarTaxaGravaOCartaoEmMaiusculasNaEmpresaDaSessao() throws Exception {
		// The card is sent in lower case. The term goes as prazoPagamento here, while the edit
		// logic reads it as prazo.
		JSONObject taxa = cliente.logica("AdicionarTaxaTipoPagamento", "cartao", "elo", "taxa", "1.8", "prazoPagamento", "2")
				.getJSONObject("dados").getJSONObject("taxaTipoPagamento");
		assertEquals("ELO", taxa.getString("cartao"));
		assertEquals(idEmpresa, taxa.getInt("idEmpresa"));
		// CONCAT gives ELO|1.8|2|1: the card upper-cased, and the row active although no status
		// was sent.
		assertEquals("ELO|1.8|2|1", BancoTeste.valor("rcnet_bi", "SELECT CONCAT(cartao, '|', taxa, '|', prazo, '|', ativo) FROM taxa_tipo_pagamento WHERE id_taxa_tipo_pagamento = ?",
				taxa.getInt("idTaxaTipoPagamento")));
	}

	@Test
	void editarTaxaTrocaTaxaEPrazo() throws Exception {
		int visa = taxa(idEmpresa, "VISA", 2.5, 30);
		int elo = taxa(idEmpresa, "ELO", 1.8, 2);
		// Only the rate and the term are sent, so the card name must stay VISA.
		assertEquals(true, cliente.logica("EditarTaxaTipoPagamento", "idTaxaTipoPagamento", String.valueOf(visa), "taxa", "2.1", "prazo", "28").getBoolean("status"));
		assertEquals("VISA|2.1|28", BancoTeste.valor("rcnet_bi", "SELECT CONCAT(cartao, '|', taxa, '|', prazo) FROM taxa_tipo_pagamento WHERE id_taxa_tipo_pagamento = ?", visa));
		// The ELO row of the same company is untouched.
		assertEquals("ELO|1.8|2", BancoTeste.valor("rcnet_bi", "SELECT CONCAT(cartao, '|', taxa, '|', prazo) FROM taxa_tipo_pagamento WHERE id_taxa_tipo_pagamento = ?", elo));
	}

	@Test
	void listarTaxasDaSoAsDaEmpresaOrdenadasPeloCartao() throws Exception {
		taxa(idEmpresa, "VISA", 2.5, 30);
		taxa(idEmpresa, "ELO", 1.8, 2);
		// AMEX belongs to the other company. It would sort first if the company filter failed.
		taxa(outraEmpresa, "AMEX", 3.5, 30);
		JSONArray taxas = cliente.logica("ListarTaxaTipoPagamento").getJSONObject("dados").getJSONArray("taxas");
		assertEquals(2, taxas.length());
		assertEquals("ELO", taxas.getJSONObject(0).getString("cartao"));
		// Sorted by card, index 0 is ELO and index 1 is VISA, whose term is 30.
		assertEquals(30, taxas.getJSONObject(1).getInt("prazo"));
	}

	@Test
	void taxaTipoPagamentoRNRecusaCartaoNuloRepetidoETaxaDeOutraEmpresa() throws Exception {
		taxa(idEmpresa, "ELO", 1.8, 2);
		int amex = taxa(outraEmpresa, "AMEX", 3.5, 30);
		// No cartao parameter at all, so the card is null and gets refused.
		JSONObject resposta = cliente.logica("AdicionarTaxaTipoPagamento", "taxa", "1.8", "prazoPagamento", "2");
		assertFalse(resposta.getBoolean("status"));
		assertEquals("Cartão inválido!", resposta.getString("mensagem"));
		// Elo matches the stored ELO, so the duplicate check compares after upper-casing.
		assertEquals("Já existe taxa cadastrada para este cartão!",
				cliente.logica("AdicionarTaxaTipoPagamento", "cartao", "Elo", "taxa", "1.5", "prazoPagamento", "1").getString("mensagem"));
		// Both refusals left the company with only its seeded row.
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM taxa_tipo_pagamento WHERE id_empresa = ?", idEmpresa));
		// The AMEX row belongs to the other company, so the edit is refused and its rate and term
		// remain 3.5 and 30.
		assertEquals("Cartão inválido para alteração!",
				cliente.logica("EditarTaxaTipoPagamento", "idTaxaTipoPagamento", String.valueOf(amex), "taxa", "0.5", "prazo", "1").getString("mensagem"));
		assertEquals("3.5|30", BancoTeste.valor("rcnet_bi", "SELECT CONCAT(taxa, '|', prazo) FROM taxa_tipo_pagamento WHERE id_taxa_tipo_pagamento = ?", amex));
	}
}
