/*
 * A checked exception raised by the DAO layer. VendedorProdutoDAOJDBC builds it with
 * TIPO_LOG.ERRO, the SQLException's stack trace as text in pilha, and a null LOG, so getLOG can
 * return null.
 */
package br.com.cytarex.exceptions;

import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.LOG;

public class DAOException extends Exception{

	private static final long serialVersionUID = 1L;
	
	private TIPO_LOG tipo_log;
	private String pilha;
	private LOG LOG;
	
	public DAOException(String message, TIPO_LOG tipo_log, String pilha, LOG LOG) {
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
