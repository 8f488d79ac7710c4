/*
 * Stores the SessionObject handed to its constructor in a private field and has no other
 * behaviour.
 */
package br.com.cytarex.relatorios.vendas.nfe;

import br.com.cytarex.utils.SessionObject;

public class PdfRelatorioVendasNfeRN {

	private SessionObject sessionObject;
	
	public PdfRelatorioVendasNfeRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

}
