package br.com.cytarex.logicas.pdf.restritas;

/**
 * Layout of the sales-by-sector export ("tipo" of the report JSON): every sector, one subsector with
 * its sections, or one section with its items only.
 */
public enum TIPO_EXPORTACAO {
	/**
	 * Constant names must match the JSON "tipo" text exactly, since valueOf reads it.
	 */
	GERAL,
	SUBSETOR,
	SESSAO
}
