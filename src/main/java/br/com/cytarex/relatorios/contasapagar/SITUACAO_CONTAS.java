/*
 * Payment situations used to filter report entries: paid, open, or both.
 */
package br.com.cytarex.relatorios.contasapagar;

public enum SITUACAO_CONTAS {

    PAGAS,
    EM_ABERTO,
    AMBAS

}
