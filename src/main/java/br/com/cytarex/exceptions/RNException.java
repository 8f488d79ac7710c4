/*
 * A checked exception holding a message, a TIPO_LOG level, a pilha string and a LOG, all set in
 * the constructor and only read afterwards.
 */
package br.com.cytarex.exceptions;

import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.LOG;

public class RNException extends Exception {

	private static final long serialVersionUID = -8259081105645330467L;
	private TIPO_LOG tipo_log;
	private String pilha;
	private LOG LOG;

	/**
	 * The parameter named TIPO_LOG hides the type name inside this constructor.
	 */
	public RNException(String message, TIPO_LOG TIPO_LOG, String pilha, LOG LOG) {
		super(message);
		this.tipo_log = TIPO_LOG;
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
