/*
 * A checked exception that carries, besides its message, a TIPO_LOG level, the stack trace as text
 * in pilha, and a LOG. Each is set once by the constructor and exposed through a getter.
 */
package br.com.cytarex.exceptions;

import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.LOG;

public class ConnectionException extends Exception{

	private static final long serialVersionUID = 1L;
	private TIPO_LOG tipo_log;
	private String pilha;
	private LOG LOG;
	
	public ConnectionException(String message, TIPO_LOG tipo_log, String pilha, LOG LOG) {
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
