package br.com.cytarex.modelo;

/**
 * Tipos de log; o nome da constante é o texto gravado em tipo_log.descricao.
 */
public enum TIPO_LOG {

	/**
	 * Renaming a constant breaks the match with descriptions already stored.
	 */
	ATIVIDADE, ERRO;

}
