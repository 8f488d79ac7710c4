/*
 * Checked exception carrying only a message, passed to Exception's constructor.
 */
package br.com.cytarex.rest.api;

public class TokenException extends Exception {
    
    private static final long serialVersionUID = 5866846537644504566L;
    
    public TokenException(String mensagem) {
        super(mensagem);
    }
}
