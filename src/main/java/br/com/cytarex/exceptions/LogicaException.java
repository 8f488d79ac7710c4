/*
 * A checked exception with the same shape as DAOException: a message plus a TIPO_LOG level, a
 * pilha string and a LOG, all fixed at construction and read through getters.
 */
package br.com.cytarex.exceptions;

import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.LOG;

public class LogicaException extends Exception {

	private static final long serialVersionUID = -7062812335079022097L;
	private TIPO_LOG tipo_log;
	private String pilha;
	private LOG LOG;

	public LogicaException(String message, TIPO_LOG tipo_log, String pilha, LOG LOG) {
		super(message);
		this.tipo_log = tipo_log;
		this.pilha = pilha;
		this.LOG = LOG;
	}

	public TIPO_LOG getTipo_log() {
		return tipo_log;
	}

	public String getPilha() {
		return pilha;
	}

	public LOG getLOG() {
		return LOG;
	}
}
