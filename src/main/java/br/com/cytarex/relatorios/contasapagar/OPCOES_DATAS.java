/*
 * Selects whether the report period is labelled by due date or by entry date.
 */
package br.com.cytarex.relatorios.contasapagar;

public enum OPCOES_DATAS {
    DATA_VENCIMENTO, DATA_LANCAMENTO
}
