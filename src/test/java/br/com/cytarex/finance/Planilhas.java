package br.com.cytarex.finance;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Leitura das planilhas devolvidas pelas lógicas de Excel nos testes.
 */
class Planilhas {

	/** Texto de todas as células, separadas por " | ", uma linha por linha da planilha. */
	static String texto(Sheet planilha) {
		StringBuilder texto = new StringBuilder();
		planilha.forEach(linha -> {
			// Every cell is followed by " | ", so "a | b" only matches adjacent cells in one row.
			// POI's row iteration skips cells that were never created.
			linha.forEach(celula -> texto.append(celula.toString()).append(" | "));
			texto.append('\n');
		});
		return texto.toString();
	}
}
