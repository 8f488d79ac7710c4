/*
 * Payment-status filter options, which the report JSON constructors parse by constant name.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

public enum SITUACAO_PAGAMENTO
{
	TODAS, PAGOS, EM_ABERTO;
}
