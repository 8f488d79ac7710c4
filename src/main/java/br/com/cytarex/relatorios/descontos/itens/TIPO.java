/*
 * Report kinds: totals aggregated per item, or one row per sale.
 */
package br.com.cytarex.relatorios.descontos.itens;

public enum TIPO {
	SINTETICO, ANALITICO
}
