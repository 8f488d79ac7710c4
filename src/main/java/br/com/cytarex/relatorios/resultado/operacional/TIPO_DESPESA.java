/*
 * Expense selection modes for gera; VENCE_NO_PERIODO queries accounts by due month.
 */
package br.com.cytarex.relatorios.resultado.operacional;

public enum TIPO_DESPESA {
    VENCE_NO_PERIODO,
    PAGA_NO_PERIODO
}
