/*
 * Selects whether the note reports keep all notes or only mismatched totals.
 */
package br.com.cytarex.relatorios.notas;

public enum TIPO {
	TODAS, TOTAIS_DIFERENTES
}
