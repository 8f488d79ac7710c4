/*
 * Checks adding, listing, editing and deactivating competitors through the web logic. Every
 * operation is scoped to the logged-in user's company in rcnet_bi.concorrente. Each test logs in,
 * takes the company id, seeds competitors through DadosPesquisa, and then reads the table
 * directly. Success messages come inside "dados", while refusals put "mensagem" at the top level
 * of the response.
 */
package br.com.cytarex.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class ConcorrentesTest {

	private String nome(int idConcorrente) throws Exception {
		return BancoTeste.valor("rcnet_bi", "SELECT concorrente_nome FROM concorrente WHERE id_concorrente = ?", idConcorrente);
	}

	/**
	 * The flag is read back as the string "0" or "1".
	 */
	private String ativo(int idConcorrente) throws Exception {
		return BancoTeste.valor("rcnet_bi", "SELECT concorrente_ativo FROM concorrente WHERE id_concorrente = ?", idConcorrente);
	}

	@Test
	void adicionarConcorrenteGravaNaEmpresaDoUsuario() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();

		// An empty address is stored as NULL, while a given one is kept as typed.
		assertEquals("Concorrente cadastrado com sucesso!", cliente.logica("AdicionarConcorrente", "nome", "Mercado Rival", "endereco", "").getJSONObject("dados").getString("mensagem"));
		assertEquals("Concorrente cadastrado com sucesso!", cliente.logica("AdicionarConcorrente", "nome", "Atacado Sul", "endereco", "Rua A, 10").getJSONObject("dados").getString("mensagem"));

		// New competitors are created active and under the user's company.
		assertEquals(2, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM concorrente WHERE id_empresa = ? AND concorrente_ativo", idEmpresa));
		assertNull(BancoTeste.valor("rcnet_bi", "SELECT concorrente_endereco FROM concorrente WHERE id_empresa = ? AND concorrente_nome = 'Mercado Rival'", idEmpresa));
		assertEquals("Rua A, 10", BancoTeste.valor("rcnet_bi", "SELECT concorrente_endereco FROM concorrente WHERE id_empresa = ? AND concorrente_nome = 'Atacado Sul'", idEmpresa));
	}

	@Test
	void listarConcorrentesDevolveOsAtivosDaEmpresaPorNome() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		// The two active ones are inserted out of name order. The inactive one and the one from
		// the other company must not appear.
		DadosPesquisa.concorrente(idEmpresa, "Zeta Supermercado", true);
		DadosPesquisa.concorrente(idEmpresa, "Alfa Atacado", true);
		DadosPesquisa.concorrente(idEmpresa, "Beta Desativado", false);
		DadosPesquisa.concorrente(DadosPesquisa.outraEmpresa(), "Gama De Outra Empresa", true);

		JSONArray concorrentes = cliente.logica("ListarConcorrentes").getJSONObject("dados").getJSONArray("concorrentes");

		List<String> nomes = new ArrayList<>();
		for (int i = 0; i < concorrentes.length(); i++) {
			nomes.add(concorrentes.getJSONObject(i).getString("nome"));
		}
		// Sorted by name, Alfa comes before Zeta.
		assertEquals(List.of("Alfa Atacado", "Zeta Supermercado"), nomes);
	}

	@Test
	void editarConcorrenteAlteraNomeEEnderecoEMantemAtivacao() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		// Starts inactive so the test can show that editing does not reactivate it.
		int desativado = DadosPesquisa.concorrente(idEmpresa, "Nome Antigo", false);

		assertEquals("Dados atualizado com sucesso!", cliente.logica("EditarConcorrente", "idConcorrente", "" + desativado, "nome", "Nome Novo", "endereco", "Av. Brasil, 5")
				.getJSONObject("dados").getString("mensagem"));

		assertEquals("Nome Novo", nome(desativado));
		assertEquals("Av. Brasil, 5", BancoTeste.valor("rcnet_bi", "SELECT concorrente_endereco FROM concorrente WHERE id_concorrente = ?", desativado));
		assertEquals("0", ativo(desativado));
	}

	@Test
	void excluirConcorrenteDesativaOsDaPropriaEmpresa() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		int proprio = DadosPesquisa.concorrente(idEmpresa, "Proprio", true);
		int deOutra = DadosPesquisa.concorrente(DadosPesquisa.outraEmpresa(), "De Outra", true);

		// Deleting only clears the active flag. The row remains, as the read of ativo below shows.
		assertEquals("Concorrente excluido com sucesso!", cliente.logica("ExcluirConcorrente", "idConcorrente", "" + proprio).getJSONObject("dados").getString("mensagem"));
		// Another company's competitor and a non-existent id give different messages.
		assertEquals("Concorrente inválido!", cliente.logica("ExcluirConcorrente", "idConcorrente", "" + deOutra).getString("mensagem"));
		assertEquals("Este concorrente não existe!", cliente.logica("ExcluirConcorrente", "idConcorrente", "999999999").getString("mensagem"));

		assertEquals("0", ativo(proprio));
		assertEquals("1", ativo(deOutra));
	}

	@Test
	void recusaNomesEnderecosEConcorrentesDeOutraEmpresa() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		int deOutra = DadosPesquisa.concorrente(DadosPesquisa.outraEmpresa(), "Intocado", true);

		// The name must be non-empty and at most 50 characters; a 51-character address is refused.
		assertEquals("Nome inválido, não pode ser vazio nem ultrapassar 50 caracteres!", cliente.logica("AdicionarConcorrente", "nome", "").getString("mensagem"));
		assertEquals("Endereço inválido, não pode ultrapassar 50 caracteres!", cliente.logica("AdicionarConcorrente", "nome", "Longo", "endereco", "x".repeat(51)).getString("mensagem"));
		// Neither refused add inserted a row for this company.
		assertEquals(0, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM concorrente WHERE id_empresa = ?", idEmpresa));

		// Editing is refused for another company's competitor and for an unknown id, and the
		// foreign row keeps its name.
		assertEquals("Concorrente inválido!", cliente.logica("EditarConcorrente", "idConcorrente", "" + deOutra, "nome", "Tomado").getString("mensagem"));
		assertEquals("Este concorrente não existe!", cliente.logica("EditarConcorrente", "idConcorrente", "999999999", "nome", "Ninguem").getString("mensagem"));
		assertEquals("Intocado", nome(deOutra));
	}
}
