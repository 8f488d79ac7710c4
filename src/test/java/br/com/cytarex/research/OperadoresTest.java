/*
 * Drives the operator screens through a logged-in ClienteTeste and then reads the operator table
 * in rcnet_bi to see what was stored. Each test starts with DadosPesquisa.logado, which logs into
 * a fresh company, so counts scoped by idEmpresa see only rows the test made. Operators of another
 * company come from DadosPesquisa.outraEmpresa to check that listing, editing and deleting stay
 * inside the user's company. Success replies carry the message under dados.mensagem, while
 * refusals carry it in the top-level mensagem.
 */
package br.com.cytarex.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ClienteTeste;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class OperadoresTest {

	/**
	 * The column name is placed into the SQL text and the id is bound. The value comes back as a
	 * string, so the active flag reads as "0" or "1".
	 */
	private String coluna(String coluna, int idOperador) throws Exception {
		return BancoTeste.valor("rcnet_bi", "SELECT " + coluna + " FROM operador WHERE id_operador = ?", idOperador);
	}

	@Test
	void adicionarOperadorGravaNaEmpresaDoUsuario() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		String login = DadosPesquisa.unico("op");

		// A success reply nests its message under dados, unlike the refusals in the next test.
		assertEquals("Operador cadastrado com sucesso!", cliente.logica("AdicionarOperador", "nome", "Joana Campo", "login", login, "senha", "campo1", "repetirSenha", "campo1")
				.getJSONObject("dados").getString("mensagem"));

		// The new row must belong to the logged user's company, hold the password as sent and
		// start active.
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM operador WHERE id_empresa = ? AND operador_login = ? AND operador_senha = 'campo1' AND operador_ativo", idEmpresa, login));
	}

	@Test
	void adicionarOperadorRecusaSenhaNaoRepetidaNomeInvalidoELoginEmUso() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();

		// Each call breaks one rule while the rest hold: a mismatched repeat, a three-character
		// password, a one-character name, and the two-character login op. These match the length
		// ranges quoted in the messages.
		assertEquals("Repita a senha corretamente!", cliente.logica("AdicionarOperador", "nome", "Joana", "login", DadosPesquisa.unico("op"), "senha", "campo1", "repetirSenha", "campo2").getString("mensagem"));
		assertEquals("Senha inválida, deve ter entre 5 e 45 caracteres!", cliente.logica("AdicionarOperador", "nome", "Joana", "login", DadosPesquisa.unico("op"), "senha", "abc", "repetirSenha", "abc").getString("mensagem"));
		assertEquals("Nome inválido, deve ter entre 2 e 45 caracteres!", cliente.logica("AdicionarOperador", "nome", "J", "login", DadosPesquisa.unico("op"), "senha", "campo1", "repetirSenha", "campo1").getString("mensagem"));
		assertEquals("Login inválido, deve ter entre 3 e 45 caracteres!", cliente.logica("AdicionarOperador", "nome", "Joana", "login", "op", "senha", "campo1", "repetirSenha", "campo1").getString("mensagem"));
		// o aplicativo acha o operador só pelo login: o de outra empresa também o ocupa
		String usado = DadosPesquisa.unico("op");
		DadosPesquisa.operador(DadosPesquisa.outraEmpresa(), "Outro Campo", usado, "campo9", true);
		assertEquals("Este login já está em uso!", cliente.logica("AdicionarOperador", "nome", "Joana", "login", usado, "senha", "campo1", "repetirSenha", "campo1").getString("mensagem"));

		// None of the five refused calls may have written a row for this company.
		assertEquals(0, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM operador WHERE id_empresa = ?", idEmpresa));
	}

	@Test
	void listarOperadoresDevolveOsAtivosDaEmpresaSemSenha() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		DadosPesquisa.operador(idEmpresa, "Vera", DadosPesquisa.unico("op"), "senha1", true);
		DadosPesquisa.operador(idEmpresa, "Bruno", DadosPesquisa.unico("op"), "senha2", true);
		DadosPesquisa.operador(idEmpresa, "Inativo", DadosPesquisa.unico("op"), "senha3", false);
		// An active operator of another company, which must not appear in the list.
		DadosPesquisa.operador(DadosPesquisa.outraEmpresa(), "Alheio", DadosPesquisa.unico("op"), "senha4", true);

		JSONArray operadores = cliente.logica("ListarOperadores").getJSONObject("dados").getJSONArray("operadores");

		// Only Vera and Bruno count, because the inactive operator and the other company's
		// operator are left out.
		assertEquals(2, operadores.length());
		// Bruno is listed before Vera although he was inserted later, so the list comes back
		// ordered by name.
		assertEquals("Bruno", operadores.getJSONObject(0).getString("nome"));
		assertEquals("Vera", operadores.getJSONObject(1).getString("nome"));
		// The stored password must not be sent back to the screen.
		assertFalse(operadores.getJSONObject(0).has("senha"));
	}

	@Test
	void editarOperadorTrocaNomeESoTrocaASenhaConfirmada() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		String login = DadosPesquisa.unico("op");
		int idOperador = DadosPesquisa.operador(idEmpresa, "Carlos", login, "antiga1", true);

		// The edit sends a different login and an empty password. The checks below show that only
		// the name changes, the login stays, and an empty password keeps the old one.
		assertEquals("Dados atualizados com sucesso!", cliente.logica("EditarOperador", "idOperador", "" + idOperador, "nome", "Carlos Lima", "login", "outrologin", "senha", "")
				.getJSONObject("dados").getString("mensagem"));
		assertEquals("Carlos Lima", coluna("operador_nome", idOperador));
		assertEquals(login, coluna("operador_login", idOperador));
		assertEquals("antiga1", coluna("operador_senha", idOperador));

		// A new password whose repetition differs is refused and leaves the stored one as it was.
		// When the two match, the next call writes it.
		assertEquals("Repita a senha corretamente!", cliente.logica("EditarOperador", "idOperador", "" + idOperador, "nome", "Carlos", "senha", "nova12", "repetirNovaSenha", "nova13").getString("mensagem"));
		assertEquals("antiga1", coluna("operador_senha", idOperador));
		cliente.logica("EditarOperador", "idOperador", "" + idOperador, "nome", "Carlos", "senha", "nova12", "repetirNovaSenha", "nova12");
		assertEquals("nova12", coluna("operador_senha", idOperador));
	}

	@Test
	void excluirOperadorDesativaOsDaPropriaEmpresa() throws Exception {
		ClienteTeste cliente = DadosPesquisa.logado();
		int idEmpresa = DadosPesquisa.idEmpresa();
		int proprio = DadosPesquisa.operador(idEmpresa, "Proprio", DadosPesquisa.unico("op"), "senha1", true);
		int deOutra = DadosPesquisa.operador(DadosPesquisa.outraEmpresa(), "De Outra", DadosPesquisa.unico("op"), "senha1", true);

		// The user's own operator is deleted, while another company's id is refused with the
		// message at the top level.
		assertEquals("Operador excluído com sucesso!", cliente.logica("ExcluirOperador", "idOperador", "" + proprio).getJSONObject("dados").getString("mensagem"));
		assertEquals("Operador inválido para exclusão!", cliente.logica("ExcluirOperador", "idOperador", "" + deOutra).getString("mensagem"));

		// Deleting only clears the active flag and keeps the row, and the other company's operator
		// stays active.
		assertEquals("0", coluna("operador_ativo", proprio));
		assertEquals("1", coluna("operador_ativo", deOutra));
	}
}
