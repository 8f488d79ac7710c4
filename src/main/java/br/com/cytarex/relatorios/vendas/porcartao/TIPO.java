/*
 * Report-type options, which the report JSON constructors parse by constant name.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

public enum TIPO
{
	SINTETICO, ANALITICO;
}
