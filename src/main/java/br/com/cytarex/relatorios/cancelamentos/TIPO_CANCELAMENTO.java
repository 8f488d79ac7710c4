/*
 * Selects which kind of cancellation the report lists.
 */
package br.com.cytarex.relatorios.cancelamentos;

public enum TIPO_CANCELAMENTO {
	
	CANCELAMENTOS_DE_ITENS,
	CANCELAMENTOS_DE_CUPONS,
	
	;
}
