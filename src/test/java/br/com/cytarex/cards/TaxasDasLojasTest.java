/*
 * Covers the rates of a card in each store (cartoes_lojas) and the other per-store charges of a
 * card (outras_taxas_cartoes_lojas) through the client logics. Each test starts from emptied
 * tables, a fresh login and two active cards, VISA credit and ELO debit. Their codes are kept in
 * fields for seeding with DadosCartoes.taxaLoja and outraTaxa. Replies are checked against rows
 * read back with CONCAT, where a boolean shows as 1 or 0 and a whole double such as 3.0 prints as
 * 3.
 */
package br.com.cytarex.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Taxas de um cartão em cada loja (CartaoLojaRN) e as outras taxas do cartão na loja
 * (OutraTaxaCartaoLojaRN).
 */
class TaxasDasLojasTest {

	private ClienteTeste cliente;
	/**
	 * Card codes created by prepara. They change each run, so tests use these fields rather than
	 * literals.
	 */
	private int visa;
	private int elo;

	@BeforeEach
	void prepara() throws Exception {
		DadosCartoes.limpa();
		cliente = ClienteTeste.logado();
		visa = DadosCartoes.cartao("VISA CREDITO", "VISA", 2, true);
		elo = DadosCartoes.cartao("ELO DEBITO", "ELO", 1, true);
	}

	@Test
	void cadastrarCartaoLojaGravaATaxaAtivaDoCartaoNaLoja() throws Exception {
		// A store 1 rate exists beforehand, so the count of 2 below shows the store 2 rate was
		// added beside it.
		DadosCartoes.taxaLoja(visa, 1, 2.5, 30);
		// No ativo parameter is sent, yet the new rate must come back active.
		JSONObject taxa = cliente.logica("CadastrarCartaoLoja", "codCartao", String.valueOf(visa), "percentualTaxa", "3.2", "prazoEmDias", "15", "nLoja", "2")
				.getJSONObject("dados").getJSONObject("cartaoLoja");
		assertTrue(taxa.getBoolean("ativo"));
		int cod = taxa.getInt("codCartaoLoja");
		// The query filters on both the returned code and store 2, so the row must be stored under
		// that store.
		assertEquals("3.2|15|1", BancoTeste.valor("central", "SELECT CONCAT(percentual_taxa, '|', prazo_em_dias, '|', ativo) FROM cartoes_lojas WHERE cod_cartao_loja = ? AND n_loja = 2", cod));
		assertEquals(2, BancoTeste.conta("central", "SELECT COUNT(*) FROM cartoes_lojas WHERE cod_cartao = ?", visa));
	}

	@Test
	void editarCartaoLojaTrocaTaxaEPrazoEMantemAtiva() throws Exception {
		int loja1 = DadosCartoes.taxaLoja(visa, 1, 2.5, 30);
		int loja2 = DadosCartoes.taxaLoja(visa, 2, 3.0, 15);
		// The edit reads the rate from the parameter taxa, not percentualTaxa. The reply keeps
		// store 1 and the active flag.
		JSONObject taxa = cliente.logica("EditarCartaoLoja", "codCartaoLoja", String.valueOf(loja1), "taxa", "1.9", "prazoEmDias", "2")
				.getJSONObject("dados").getJSONObject("cartaoLoja");
		assertEquals(1.9, taxa.getDouble("percentualTaxa"), 0.001);
		assertEquals(1, taxa.getInt("nLoja"));
		assertTrue(taxa.getBoolean("ativo"));
		assertEquals("1.9|2|1", BancoTeste.valor("central", "SELECT CONCAT(percentual_taxa, '|', prazo_em_dias, '|', ativo) FROM cartoes_lojas WHERE cod_cartao_loja = ?", loja1));
		// The store 2 rate seeded as 3.0 prints as 3 and is left unchanged.
		assertEquals("3|15", BancoTeste.valor("central", "SELECT CONCAT(percentual_taxa, '|', prazo_em_dias) FROM cartoes_lojas WHERE cod_cartao_loja = ?", loja2));
	}

	@Test
	void cartaoLojaRNRecusaLojaSemCadastroTaxaRepetidaETaxaDesconhecida() throws Exception {
		int loja1 = DadosCartoes.taxaLoja(visa, 1, 2.5, 30);
		// Store 9 has no registration, so no rate may be created for it.
		assertEquals("Não é possível cadastrar taxa para uma loja não cadastrada!", cadastra(visa, 9).getString("mensagem"));
		// VISA already has a store 1 rate, so a second one for the same card and store is refused.
		assertEquals("Já existe uma taxa deste cartão cadastrada para esta loja!", cadastra(visa, 1).getString("mensagem"));
		// Neither refusal wrote a row; only the seeded rate remains.
		assertEquals(1, BancoTeste.conta("central", "SELECT COUNT(*) FROM cartoes_lojas"));
		// After the emptying, loja1 is the only rate row, so loja1 + 1 names no rate.
		JSONObject resposta = cliente.logica("EditarCartaoLoja", "codCartaoLoja", String.valueOf(loja1 + 1), "taxa", "1.9", "prazoEmDias", "2");
		assertFalse(resposta.getBoolean("status"));
		assertEquals("Dados inválidos!", resposta.getString("mensagem"));
	}

	@Test
	void adicionarOutraTaxaGravaAsNaturezas() throws Exception {
		// A blank description, with both natures sent as enum names.
		JSONObject taxa = cliente.logica("AdicionarOutraTaxaCartaoLoja", "codCartao", String.valueOf(visa), "nLoja", "1", "descricao", " ",
				"naturezaTaxa", "MENSAL", "naturezaValor", "VALOR_FIXO", "valor", "89.9").getJSONObject("dados").getJSONObject("outraTaxaCartaoLoja");
		assertEquals("MENSAL", taxa.getString("naturezaTaxa"));
		assertEquals("VALOR_FIXO", taxa.getString("naturezaValor"));
		// a blank description is kept as null
		assertFalse(taxa.has("descricao"));
		// natureza_valor is stored as code 2 for VALOR_FIXO, matching DadosCartoes, while
		// natureza_taxa is stored as the name MENSAL. The row is active.
		assertEquals("1|2|MENSAL|89.9|1", BancoTeste.valor("central", "SELECT CONCAT(n_loja, '|', natureza_valor, '|', natureza_taxa, '|', valor, '|', ativo) "
				+ "FROM outras_taxas_cartoes_lojas WHERE cod_outras_taxas_cartoes_lojas = ?", taxa.getInt("codOutraTaxaCartaoLoja")));
	}

	@Test
	void editarOutraTaxaDevolveATaxaGravada() throws Exception {
		// ALUGUEL is seeded with value nature 2 (fixed value) and ANTECIPACAO with 1 (percentual).
		int aluguel = DadosCartoes.outraTaxa(visa, 1, "ALUGUEL", 89.9, 2, "MENSAL");
		int antecipacao = DadosCartoes.outraTaxa(visa, 1, "ANTECIPACAO", 1.5, 1, "POR_VENDA");
		// The edit sends the whole record, including ativo and dataCadastro in dd/MM/yyyy
		// HH:mm:ss, and the reply is the record as stored.
		JSONObject taxa = cliente.logica("EditarOutraTaxaCartaoLoja", "codOutraTaxaCartaoLoja", String.valueOf(aluguel), "codCartao", String.valueOf(visa), "nLoja", "1",
				"ativo", "true", "dataCadastro", "02/01/2024 10:00:00", "descricao", "ALUGUEL POS", "naturezaTaxa", "MENSAL", "naturezaValor", "VALOR_FIXO", "valor", "99.9")
				.getJSONObject("dados").getJSONObject("outraTaxaCartaoLoja");
		assertEquals("ALUGUEL POS", taxa.getString("descricao"));
		assertEquals(99.9, taxa.getDouble("valor"), 0.001);
		assertEquals("ALUGUEL POS|99.9", BancoTeste.valor("central", "SELECT CONCAT(descricao, '|', valor) FROM outras_taxas_cartoes_lojas WHERE cod_outras_taxas_cartoes_lojas = ?", aluguel));
		// The other charge of the same card and store keeps its description.
		assertEquals("ANTECIPACAO", BancoTeste.valor("central", "SELECT descricao FROM outras_taxas_cartoes_lojas WHERE cod_outras_taxas_cartoes_lojas = ?", antecipacao));
	}

	@Test
	void ativarOuDesativarOutraTaxaDevolveONovoStatus() throws Exception {
		int aluguel = DadosCartoes.outraTaxa(visa, 1, "ALUGUEL", 89.9, 2, "MENSAL");
		int antecipacao = DadosCartoes.outraTaxa(visa, 1, "ANTECIPACAO", 1.5, 1, "POR_VENDA");
		// The reply carries the full record with the new status, not only the flag.
		JSONObject taxa = cliente.logica("AtivarOuDesativarOutraTaxaCartaoLoja", "codOutraTaxaCartaoLoja", String.valueOf(aluguel), "novoStatus", "false")
				.getJSONObject("dados").getJSONObject("outraTaxaCartaoLoja");
		assertFalse(taxa.getBoolean("ativo"));
		assertEquals("ALUGUEL", taxa.getString("descricao"));
		assertEquals(0, BancoTeste.conta("central", "SELECT ativo FROM outras_taxas_cartoes_lojas WHERE cod_outras_taxas_cartoes_lojas = ?", aluguel));
		// Only the chosen charge is switched off.
		assertEquals(1, BancoTeste.conta("central", "SELECT ativo FROM outras_taxas_cartoes_lojas WHERE cod_outras_taxas_cartoes_lojas = ?", antecipacao));
	}

	@Test
	void listarConfiguracoesDaOutraTaxaDaAsNaturezas() throws Exception {
		JSONObject dados = cliente.logica("ListarConfiguracoesOutraTaxaCartaoLoja").getJSONObject("dados");
		// The natures come back as name lists in this exact order; toList turns the JSON arrays
		// into Java lists for the comparison.
		assertEquals(List.of("POR_VENDA", "MENSAL"), dados.getJSONArray("naturezasTaxa").toList());
		assertEquals(List.of("PERCENTUAL", "VALOR_FIXO"), dados.getJSONArray("naturezasValor").toList());
	}

	@Test
	void listarOutrasTaxasFiltraCartaoELoja() throws Exception {
		// Four charges, but only two belong to VISA in store 1; the others differ in store or
		// card.
		DadosCartoes.outraTaxa(visa, 1, "ALUGUEL", 89.9, 2, "MENSAL");
		DadosCartoes.outraTaxa(visa, 1, "ANTECIPACAO", 1.5, 1, "POR_VENDA");
		DadosCartoes.outraTaxa(visa, 2, "ALUGUEL LOJA 2", 79.9, 2, "MENSAL");
		DadosCartoes.outraTaxa(elo, 1, "ALUGUEL ELO", 59.9, 2, "MENSAL");
		JSONArray taxas = cliente.logica("ListarOutraTaxaCartaoLojaPorCartaoELojaLogic", "codCartao", String.valueOf(visa), "nLoja", "1")
				.getJSONObject("dados").getJSONArray("outrasTaxas");
		assertEquals(2, taxas.length());
		// ANTECIPACAO is second in reply order. Its stored value nature 1 is returned as the name
		// PERCENTUAL.
		assertEquals("ANTECIPACAO", taxas.getJSONObject(1).getString("descricao"));
		assertEquals("PERCENTUAL", taxas.getJSONObject(1).getString("naturezaValor"));
		assertEquals("POR_VENDA", taxas.getJSONObject(1).getString("naturezaTaxa"));
	}

	@Test
	void outraTaxaRNRecusaCartaoLojaECodigoInvalidos() throws Exception {
		int aluguel = DadosCartoes.outraTaxa(visa, 1, "ALUGUEL", 89.9, 2, "MENSAL");
		// the RN's refusals pass through its catch (Exception), as written: the user sees the
		// generic message and the user log keeps the refusal
		assertEquals("Ocorreu uma falha no sistema!", adiciona("0", "1").getString("mensagem"));
		assertEquals("Ocorreu uma falha no sistema!", adiciona(String.valueOf(visa), "0").getString("mensagem"));
		// Neither refused add wrote a row.
		assertEquals(1, BancoTeste.conta("central", "SELECT COUNT(*) FROM outras_taxas_cartoes_lojas"));
		// aluguel + 1 names no charge, since aluguel is the only row after the emptying. The
		// toggle fails and the seeded charge stays active.
		JSONObject resposta = cliente.logica("AtivarOuDesativarOutraTaxaCartaoLoja", "codOutraTaxaCartaoLoja", String.valueOf(aluguel + 1), "novoStatus", "false");
		assertFalse(resposta.getBoolean("status"));
		assertEquals(1, BancoTeste.conta("central", "SELECT ativo FROM outras_taxas_cartoes_lojas WHERE cod_outras_taxas_cartoes_lojas = ?", aluguel));
		// Takes the first line of each logged stack trace for the test user whose description is
		// the generic message, joined with " / ". The contains checks below then find each
		// refusal's own text.
		String pilhas = BancoTeste.valor("rcnet_bi", "SELECT GROUP_CONCAT(SUBSTRING_INDEX(pilha, '\\n', 1) SEPARATOR ' / ') FROM log_usuario "
				+ "WHERE id_usuario = (SELECT id_usuario FROM usuario WHERE email = ?) AND descricao = 'Ocorreu uma falha no sistema!'", BancoTeste.EMAIL);
		assertTrue(pilhas.contains("Cartão inválido!"), pilhas);
		assertTrue(pilhas.contains("Loja inválida!"), pilhas);
		assertTrue(pilhas.contains("Não foi possível  desativar  a taxa!"), pilhas);
	}

	/**
	 * Description, natures and value are fixed, so only the card and store codes vary between
	 * calls.
	 */
	private JSONObject adiciona(String codCartao, String nLoja) throws Exception {
		return cliente.logica("AdicionarOutraTaxaCartaoLoja", "codCartao", codCartao, "nLoja", nLoja, "descricao", "ALUGUEL",
				"naturezaTaxa", "MENSAL", "naturezaValor", "VALOR_FIXO", "valor", "89.9");
	}

	/**
	 * Rate and term are fixed at 3.2 and 15, so only the card and the store vary.
	 */
	private JSONObject cadastra(int codCartao, int nLoja) throws Exception {
		return cliente.logica("CadastrarCartaoLoja", "codCartao", String.valueOf(codCartao), "percentualTaxa", "3.2", "prazoEmDias", "15", "nLoja", String.valueOf(nLoja));
	}
}
