/*
 * Drives the card-registry logics through a logged-in client and checks both the JSON reply and
 * the rows left in the central database. Each test starts from emptied card, rate and payment
 * tables and a fresh session, then seeds its own cards with DadosCartoes.cartao, whose returned
 * cod_cartao lets each query target one row. The tests cover registration with per-store rates,
 * editing, the status toggle, three listings and the refusals of the card RN, with messages
 * compared word for word.
 */
package br.com.cytarex.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cadastro dos cartões (CartaoRN): cadastro com as taxas das lojas, edição, status e as listagens.
 */
class CartoesTest {

	/**
	 * Rebuilt for every test by prepara, so no session state crosses tests.
	 */
	private ClienteTeste cliente;

	@BeforeEach
	void prepara() throws Exception {
		// The tables are emptied first, so counts such as two cards and zero rates in the refusal
		// test see only that test's seeds.
		DadosCartoes.limpa();
		cliente = ClienteTeste.logado();
	}

	@Test
	void cadastrarCartaoGravaOCartaoEAsTaxasDasLojas() throws Exception {
		// Rates travel as one JSON array string with one object per store. Names are sent in mixed
		// case and the type as the name CREDITO, to show how the logic normalises them.
		JSONObject dados = cliente.logica("CadastrarCartao", "nome", "Visa Crédito", "nomeFantasia", "visa", "tipo", "CREDITO",
				"taxas", "[{\"percentualTaxa\":2.5,\"prazoEmDias\":30,\"nLoja\":1},{\"percentualTaxa\":3.1,\"prazoEmDias\":15,\"nLoja\":2}]").getJSONObject("dados");
		JSONObject cartao = dados.getJSONObject("cartao");
		assertEquals("VISA CRÉDITO", cartao.getString("nome"));
		assertEquals("VISA", cartao.getString("nomeFantasia"));
		// The type name CREDITO comes back as code 2, the same code DadosCartoes uses for credit.
		assertEquals(2, cartao.getInt("tipo"));
		int codCartao = cartao.getInt("codCartao");
		JSONArray taxas = dados.getJSONArray("cartoesLojas");
		assertEquals(2, taxas.length());
		// Index 1 is the store 2 rate, the second one sent, so the reply keeps the order of the
		// taxas array and links each rate to the new card.
		assertEquals(codCartao, taxas.getJSONObject(1).getInt("codCartao"));
		assertEquals(3.1, taxas.getJSONObject(1).getDouble("percentualTaxa"), 0.001);
		// BancoTeste.conta gives back the integer the query selects, here the stored
		// prazo_em_dias, not only a row count.
		assertEquals(15, BancoTeste.conta("central", "SELECT prazo_em_dias FROM cartoes_lojas WHERE cod_cartao = ? AND n_loja = 2", codCartao));
		assertEquals("VISA", BancoTeste.valor("central", "SELECT nome_fantasia FROM cartoes WHERE cod_cartao = ?", codCartao));
	}

	@Test
	void editarCartaoTrocaNomesETipoEMantemOStatus() throws Exception {
		// VISA is seeded inactive so the edit below can show that ativo stays 0.
		int visa = DadosCartoes.cartao("VISA", "VISA", 2, false);
		int elo = DadosCartoes.cartao("ELO", "ELO", 1, true);
		JSONObject cartao = cliente.logica("EditarCartao", "codCartao", String.valueOf(visa), "nome", "Visa Débito", "nomeFantasia", "visa", "tipo", "DEBITO")
				.getJSONObject("dados").getJSONObject("cartao");
		assertEquals("VISA DÉBITO", cartao.getString("nome"));
		// DEBITO is stored as code 1.
		assertEquals(1, BancoTeste.conta("central", "SELECT tipo FROM cartoes WHERE cod_cartao = ?", visa));
		// the edit never turns a card on or off
		assertEquals(0, BancoTeste.conta("central", "SELECT ativo FROM cartoes WHERE cod_cartao = ?", visa));
		// The first edit touches only the VISA row, so ELO keeps its name.
		assertEquals("ELO", BancoTeste.valor("central", "SELECT nome FROM cartoes WHERE cod_cartao = ?", elo));
		// a card without a client keeps no client after an edit that keeps its name and type
		cliente.logica("EditarCartao", "codCartao", String.valueOf(elo), "nome", "Elo Debito", "nomeFantasia", "elo", "tipo", "DEBITO");
		// The SQL expression cod_cliente IS NULL yields 1 when the column is null.
		assertEquals(1, BancoTeste.conta("central", "SELECT cod_cliente IS NULL FROM cartoes WHERE cod_cartao = ?", elo));
	}

	@Test
	void ativaOuDesativaCartaoTrocaSoOStatusDoCartao() throws Exception {
		// Both cards start active, so a change to one can be told apart from a change to all.
		int visa = DadosCartoes.cartao("VISA", "VISA", 2, true);
		int elo = DadosCartoes.cartao("ELO", "ELO", 2, true);
		// status true in the reply is the success flag of the toggle.
		assertTrue(cliente.logica("AtivaOuDesativaCartao", "codCartao", String.valueOf(visa), "novoStatus", "false").getBoolean("status"));
		assertEquals(0, BancoTeste.conta("central", "SELECT ativo FROM cartoes WHERE cod_cartao = ?", visa));
		assertEquals(1, BancoTeste.conta("central", "SELECT ativo FROM cartoes WHERE cod_cartao = ?", elo));
		// Turning the card back on must restore ativo to 1, so the toggle works both ways.
		cliente.logica("AtivaOuDesativaCartao", "codCartao", String.valueOf(visa), "novoStatus", "true");
		assertEquals(1, BancoTeste.conta("central", "SELECT ativo FROM cartoes WHERE cod_cartao = ?", visa));
	}

	@Test
	void listarCartoesOrdenaPorNomeFantasiaEFiltraOsAtivos() throws Exception {
		// Inserted out of alphabetical order, with ELO inactive, so the order and the filter below
		// are both really tested.
		DadosCartoes.cartao("VISA", "VISA", 2, true);
		DadosCartoes.cartao("ELO", "ELO", 1, false);
		DadosCartoes.cartao("AMEX", "AMEX", 2, true);
		// With no filter all three come back sorted by nomeFantasia. With apenasAtivos the
		// inactive ELO drops out.
		assertEquals(List.of("AMEX", "ELO", "VISA"), nomes(cliente.logica("ListarCartoes").getJSONObject("dados").getJSONArray("cartoes")));
		assertEquals(List.of("AMEX", "VISA"), nomes(cliente.logica("ListarCartoes", "apenasAtivos", "true").getJSONObject("dados").getJSONArray("cartoes")));
	}

	@Test
	void cartoesDisponiveisSaoAsFormasDasLojasEmCadaTipoAindaSemCadastro() throws Exception {
		// Payments in stores 1 and 2 supply the forms VISA, DINHEIRO and ELO that the
		// available-card listing draws from.
		DadosCartoes.pagamento(1, "2024-03-01", "10:00:00", "VISA", "02", "100,00", "1", 0);
		DadosCartoes.pagamento(1, "2024-03-01", "10:05:00", "DINHEIRO", "99", "20,00", "", 0);
		DadosCartoes.pagamento(2, "2024-03-01", "11:00:00", "ELO", "01", "50,00", "2", 0);
		// VISA with type code 2 is already registered, so only that pair must be left out.
		DadosCartoes.cartao("VISA CREDITO", "VISA", 2, true);
		JSONArray cartoes = cliente.logica("ListarCartoesDisponiveisParaCadastro").getJSONObject("dados").getJSONArray("cartoes");
		// two forms (cash is not a card) times the six non-cash types, less VISA credit, registered
		assertEquals(11, cartoes.length());
		// Each entry becomes nomeFantasia/tipo code, so one list comparison checks both content
		// and order: by name, then by type code.
		List<String> pares = new ArrayList<>();
		for (int i = 0; i < cartoes.length(); i++) {
			pares.add(cartoes.getJSONObject(i).getString("nomeFantasia") + "/" + cartoes.getJSONObject(i).getInt("tipo"));
		}
		assertEquals(List.of("ELO/1", "ELO/2", "ELO/3", "ELO/4", "ELO/88", "ELO/90", "VISA/1", "VISA/3", "VISA/4", "VISA/88", "VISA/90"), pares);
	}

	@Test
	void listarCartoesPorLojaJuntaOCartaoETaxaDaLoja() throws Exception {
		// VISA gets rates in stores 1 and 2 and ELO only in store 2, so store 1 must list VISA
		// alone.
		int visa = DadosCartoes.cartao("VISA CREDITO", "VISA", 2, true);
		int elo = DadosCartoes.cartao("ELO DEBITO", "ELO", 1, true);
		DadosCartoes.taxaLoja(visa, 1, 2.5, 30);
		DadosCartoes.taxaLoja(visa, 2, 3.0, 15);
		DadosCartoes.taxaLoja(elo, 2, 1.2, 1);
		JSONArray cartoes = cliente.logica("ListarCartoesPorLoja", "nLoja", "1").getJSONObject("dados").getJSONArray("cartoes");
		assertEquals(1, cartoes.length());
		JSONObject cartao = cartoes.getJSONObject(0);
		// The listed card carries the rate and term of the chosen store: 2.5 and 30, not store 2's
		// 3.0 and 15.
		assertEquals("VISA CREDITO", cartao.getString("nome"));
		assertEquals(2.5, cartao.getDouble("percentualTaxa"), 0.001);
		assertEquals(30, cartao.getInt("prazoEmDias"));
		// Store 2 has rates for both cards.
		assertEquals(2, cliente.logica("ListarCartoesPorLoja", "nLoja", "2").getJSONObject("dados").getJSONArray("cartoes").length());
	}

	@Test
	void listarCartoesLojasPorCartaoOrdenaPelaLoja() throws Exception {
		int visa = DadosCartoes.cartao("VISA CREDITO", "VISA", 2, true);
		int elo = DadosCartoes.cartao("ELO DEBITO", "ELO", 1, true);
		// The store 2 rate is inserted before the store 1 rate, so the sort by nLoja is really
		// exercised. The ELO rate must not show up in VISA's list.
		DadosCartoes.taxaLoja(visa, 2, 3.0, 15);
		DadosCartoes.taxaLoja(visa, 1, 2.5, 30);
		DadosCartoes.taxaLoja(elo, 1, 1.2, 1);
		JSONArray taxas = cliente.logica("ListarCartoesLojasPorCartao", "codCartao", String.valueOf(visa)).getJSONObject("dados").getJSONArray("cartoesLojas");
		assertEquals(2, taxas.length());
		assertEquals(1, taxas.getJSONObject(0).getInt("nLoja"));
		assertEquals(2.5, taxas.getJSONObject(0).getDouble("percentualTaxa"), 0.001);
		assertEquals(2, taxas.getJSONObject(1).getInt("nLoja"));
	}

	@Test
	void cartaoRNRecusaNomesInvalidosCartoesRepetidosECodigosELojasDesconhecidos() throws Exception {
		// These seeds make a CREDITO card with nomeFantasia VISA a duplicate for registration and
		// for editing.
		int visa = DadosCartoes.cartao("VISA CREDITO", "VISA", 2, true);
		int elo = DadosCartoes.cartao("ELO CREDITO", "ELO", 2, true);
		// A 51-character name is refused, and so is a name of blanks only.
		assertEquals("Nome inválido para o cartão!", cadastra("x".repeat(51), "MASTER").getString("mensagem"));
		assertEquals("Nome inválido para o cartão!", cadastra("   ", "MASTER").getString("mensagem"));
		assertEquals("Nome fantasia inválido para o cartão!", cadastra("MASTER", " ").getString("mensagem"));
		// the name is compared after it is upper-cased
		assertEquals("Já existe um cartão com este tipo e nome fantasia cadastrado!", cadastra("Visa", "visa").getString("mensagem"));
		// After the refusals both tables are still as seeded: two cards and no rates. A refused
		// registration writes neither the card nor its rates.
		assertEquals(2, BancoTeste.conta("central", "SELECT COUNT(*) FROM cartoes"));
		assertEquals(0, BancoTeste.conta("central", "SELECT COUNT(*) FROM cartoes_lojas"));

		// Moving ELO to nomeFantasia Visa with type CREDITO collides with VISA. The edit's message
		// words the rule differently from registration's.
		JSONObject resposta = cliente.logica("EditarCartao", "codCartao", String.valueOf(elo), "nome", "Elo", "nomeFantasia", "Visa", "tipo", "CREDITO");
		assertEquals("Já existe um cartão com este nome fantasia e tipo cadastrado!", resposta.getString("mensagem"));
		// The refused edit leaves the row unchanged.
		assertEquals("ELO", BancoTeste.valor("central", "SELECT nome_fantasia FROM cartoes WHERE cod_cartao = ?", elo));

		// With positive keys, visa + elo is larger than both seeded codes, so it names no card in
		// the emptied table.
		resposta = cliente.logica("AtivaOuDesativaCartao", "codCartao", String.valueOf(visa + elo), "novoStatus", "false");
		assertFalse(resposta.getBoolean("status"));
		assertEquals("Cartão inválido!", resposta.getString("mensagem"));
		// Store 9 is not a known store, and the listing refuses it.
		assertEquals("Loja inválida!", cliente.logica("ListarCartoesPorLoja", "nLoja", "9").getString("mensagem"));
	}

	/**
	 * Type and the single store 1 rate are fixed, so only the two names vary between calls.
	 */
	private JSONObject cadastra(String nome, String nomeFantasia) throws Exception {
		return cliente.logica("CadastrarCartao", "nome", nome, "nomeFantasia", nomeFantasia, "tipo", "CREDITO",
				"taxas", "[{\"percentualTaxa\":2.5,\"prazoEmDias\":30,\"nLoja\":1}]");
	}

	/**
	 * Collects nomeFantasia in reply order, so the caller can compare the sort.
	 */
	private static List<String> nomes(JSONArray cartoes) {
		List<String> nomes = new ArrayList<>();
		for (int i = 0; i < cartoes.length(); i++) {
			nomes.add(cartoes.getJSONObject(i).getString("nomeFantasia"));
		}
		return nomes;
	}
}
