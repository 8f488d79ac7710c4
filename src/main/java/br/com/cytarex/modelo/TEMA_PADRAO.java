package br.com.cytarex.modelo;

/**
 * Temas da interface; o nome da constante é o texto gravado em tema_padrao.nome.
 */
public enum TEMA_PADRAO {

	/**
	 * Renaming a constant breaks the match with names already stored.
	 */
	CLARO, ESCURO;

}
