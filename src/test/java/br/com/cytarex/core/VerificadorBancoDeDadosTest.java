/*
 * Runs the database checker twice for one company with an administrator and a regular user across
 * stores 3, 4 and 5. It checks the permission rows the first run creates, and that the second run
 * adds no rows and keeps an edited row as it was.
 */
package br.com.cytarex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.modelo.Funcionalidade;
import br.com.cytarex.setups.VerificadorBancoDeDados;

import org.junit.jupiter.api.Test;

class VerificadorBancoDeDadosTest {

	@Test
	void criaPermissoesPorEmpresaUsuarioELojaUmaUnicaVez() throws Exception {
		BancoTeste.lojas(3, 4, 5);
		int idEmpresa = BancoTeste.empresa("Empresa Permissoes", true);
		int administrador = BancoTeste.usuario(idEmpresa, "admin.permissoes@cytarex.com.br", "x", "ADMINISTRADOR", true);
		int usuario = BancoTeste.usuario(idEmpresa, "usuario.permissoes@cytarex.com.br", "x", "USUARIO", true);
		// Every expected count scales with the number of values in the functionality enum.
		int funcionalidades = Funcionalidade.DESCRICAO_FUNCIONALIDADE.values().length;

		new VerificadorBancoDeDados().run();

		assertEquals(funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM funcionalidade"));
		assertEquals(funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM permissao_funcionalidade_empresa WHERE id_empresa = ? AND leitura AND alteracao AND exclusao", idEmpresa));
		// Administrators get every permission in each store and regular users get none. With three
		// stores, each user has 3 x funcionalidades rows.
		assertEquals(3 * funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM permissao_funcionalidade_usuario_loja WHERE id_usuario = ? AND n_loja IN (3, 4, 5) AND leitura AND alteracao AND exclusao", administrador));
		assertEquals(3 * funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM permissao_funcionalidade_usuario_loja WHERE id_usuario = ? AND NOT leitura AND NOT alteracao AND NOT exclusao", usuario));

		// Read permission is revoked in store 3 before the second run, to see whether the run
		// resets existing rows.
		BancoTeste.executa("rcnet_bi", "UPDATE permissao_funcionalidade_usuario_loja SET leitura = FALSE WHERE id_usuario = ? AND n_loja = 3", administrador);
		new VerificadorBancoDeDados().run();

		assertEquals(funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM funcionalidade"));
		assertEquals(funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM permissao_funcionalidade_empresa WHERE id_empresa = ?", idEmpresa));
		// Two users times three stores gives 6 x funcionalidades, the same number as after the
		// first run.
		assertEquals(6 * funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM permissao_funcionalidade_usuario_loja WHERE id_usuario IN (?, ?)", administrador, usuario));
		assertEquals(funcionalidades, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM permissao_funcionalidade_usuario_loja WHERE id_usuario = ? AND n_loja = 3 AND NOT leitura", administrador));
	}
}
