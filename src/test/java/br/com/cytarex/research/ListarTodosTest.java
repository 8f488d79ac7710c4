/*
 * Checks that listing competitors and operators across every company is refused for a
 * CLIENTE-profile session and allowed for an ADMINISTRADORA-profile one. The test calls
 * ListarConcorrentesRN and ListarOperadoresRN directly, using sessions built in memory. Rows are
 * seeded through DadosPesquisa under two made-up company ids, and every name shares one
 * run-specific suffix. The assertions use that suffix to pick out this run's rows from whatever
 * else the shared tables already hold.
 */
package br.com.cytarex.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.Operador;
import br.com.cytarex.modelo.PERFIL_EMPRESA;
import br.com.cytarex.modelo.Usuario;
import br.com.cytarex.pesquisa.precos.ListarConcorrentesRN;
import br.com.cytarex.pesquisa.precos.ListarOperadoresRN;
import br.com.cytarex.utils.SessionObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * listaTodos (concorrentes e operadores de todas as empresas) não é chamado por nenhuma lógica:
 * o teste chama as RNs direto, com a sessão de uma empresa de cada perfil.
 */
class ListarTodosTest {

	/**
	 * Builds a session with company id 1 and user id 1 fixed, so the refused and allowed calls
	 * below differ only in the company profile.
	 */
	private SessionObject sessao(PERFIL_EMPRESA perfil) {
		Empresa empresa = new Empresa();
		empresa.setIdEmpresa(1);
		empresa.setPerfil_empresa(perfil);
		Usuario usuario = new Usuario();
		usuario.setIdUsuario(1);
		SessionObject sessionObject = new SessionObject();
		sessionObject.setEmpresa(empresa);
		sessionObject.setUsuario(usuario);
		return sessionObject;
	}

	@Test
	void soEmpresaAdministradoraListaConcorrentesEOperadoresDeTodas() throws Exception {
		// With an empty prefix, unico yields only the time-and-counter part, which every seeded
		// name below ends with.
		String sufixo = DadosPesquisa.unico("");
		DadosPesquisa.concorrente(900001, "Rival A " + sufixo, true);
		DadosPesquisa.concorrente(900002, "Rival B " + sufixo, true);
		// An inactive competitor, left out of the expected list below, so listaTodos must skip
		// inactive competitors.
		DadosPesquisa.concorrente(900002, "Rival Inativo " + sufixo, false);
		DadosPesquisa.operador(900001, "Operador A " + sufixo, DadosPesquisa.unico("op"), "campo1", true);
		DadosPesquisa.operador(900002, "Operador B " + sufixo, DadosPesquisa.unico("op"), "campo1", true);

		// Each RN must throw RNException with exactly this text for a client company.
		RNException recusa = assertThrows(RNException.class, () -> new ListarConcorrentesRN(sessao(PERFIL_EMPRESA.CLIENTE)).listaTodos());
		assertEquals("Acesso negado!", recusa.getMessage());
		recusa = assertThrows(RNException.class, () -> new ListarOperadoresRN(sessao(PERFIL_EMPRESA.CLIENTE)).listaTodos());
		assertEquals("Acesso negado!", recusa.getMessage());

		List<String> concorrentes = new ListarConcorrentesRN(sessao(PERFIL_EMPRESA.ADMINISTRADORA)).listaTodos().stream().map(Concorrente::getNome).collect(Collectors.toList());
		// Comparing with a two-element list checks both that the inactive rival is absent and that
		// Rival A comes before Rival B.
		assertEquals(List.of("Rival A " + sufixo, "Rival B " + sufixo), concorrentes.stream().filter(n -> n.endsWith(sufixo)).collect(Collectors.toList()));
		List<String> operadores = new ListarOperadoresRN(sessao(PERFIL_EMPRESA.ADMINISTRADORA)).listaTodos().stream().map(Operador::getNome).collect(Collectors.toList());
		// For operators only containment is checked, so neither order nor extra rows are asserted.
		assertTrue(operadores.containsAll(List.of("Operador A " + sufixo, "Operador B " + sufixo)));
	}
}
