package br.com.cytarex.modelo;

/**
 * Perfis de empresa; o nome da constante é o texto gravado em perfil_empresa.descricao.
 */
public enum PERFIL_EMPRESA {

	/**
	 * Renaming a constant stops it from matching the descricao text already stored.
	 */
	ADMINISTRADORA, CLIENTE;

}
