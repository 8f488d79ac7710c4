/*
 * Checks that starting and stopping the application each leave the expected row in the system log.
 */
package br.com.cytarex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.cytarex.BancoTeste;
import br.com.cytarex.ServidorTeste;
import br.com.cytarex.setups.SetupAplicacao;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class InicioAplicacaoTest {

	@Test
	void registraInicioEParadaNoLogDoSistema() throws Exception {
		// url() runs before inicio(), so the server is up when its start time is read.
		ServidorTeste.url();
		// Truncates the start time to whole seconds, so a row stored with second precision still
		// compares as later. For example, 12345678 ms becomes 12345000.
		Timestamp inicio = new Timestamp(ServidorTeste.inicio() / 1000 * 1000);
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM log_sistema WHERE descricao = 'INICIANDO BI' AND data_registro >= ?", inicio));

		// the container calls the listener the same way when the webapp stops
		new SetupAplicacao().contextDestroyed(null);
		assertEquals(1, BancoTeste.conta("rcnet_bi", "SELECT COUNT(*) FROM log_sistema l JOIN tipo_log t ON t.id_tipo_log = l.id_tipo_log "
				+ "WHERE l.descricao = 'PARANDO CYTAREX' AND t.descricao = 'ATIVIDADE' AND l.data_registro >= ?", inicio));
	}
}
