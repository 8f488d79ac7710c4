package br.com.cytarex.modelo;

/**
 * Perfis de usuário; o nome da constante é o texto gravado em perfil_usuario.descricao.
 */
public enum PERFIL_USUARIO {

	/**
	 * Renaming a constant stops it from matching the descricao text already stored.
	 */
	ADMINISTRADOR, USUARIO;

}
