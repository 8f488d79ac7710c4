package br.com.cytarex.connectionfactory;

/**
 * Enumerator para agrupar os tipos de conexões com banco de dados
 * */
public enum DBConnections {

	/**
	 * Only MYSQL has a case in ConnectionFactory; a new constant needs one too.
	 */
	MYSQL
	;
}
