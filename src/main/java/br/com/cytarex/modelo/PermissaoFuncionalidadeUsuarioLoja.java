/*
 * Holds one user's read, change and delete rights on one feature in one store, keyed by the
 * feature id, the user id and nLoja. It is a plain mutable bean with no checks of its own.
 */
package br.com.cytarex.modelo;

/**
 * Direitos de leitura, alteração e exclusão de um usuário sobre uma funcionalidade numa loja.
 */
public class PermissaoFuncionalidadeUsuarioLoja {

	private Integer idFuncionalidade;
	private Integer idUsuario;
	private Integer nLoja;
	/**
	 * The three rights are primitive booleans that start false, so a new object grants nothing,
	 * and no rule here makes change or delete imply read.
	 */
	private boolean leitura;
	private boolean alteracao;
	private boolean exclusao;

	public Integer getIdFuncionalidade() {
		return idFuncionalidade;
	}

	public void setIdFuncionalidade(Integer idFuncionalidade) {
		this.idFuncionalidade = idFuncionalidade;
	}

	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public boolean isLeitura() {
		return leitura;
	}

	public void setLeitura(boolean leitura) {
		this.leitura = leitura;
	}

	public boolean isAlteracao() {
		return alteracao;
	}

	public void setAlteracao(boolean alteracao) {
		this.alteracao = alteracao;
	}

	public boolean isExclusao() {
		return exclusao;
	}

	public void setExclusao(boolean exclusao) {
		this.exclusao = exclusao;
	}
}
