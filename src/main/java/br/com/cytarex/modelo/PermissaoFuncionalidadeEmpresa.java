/*
 * Holds one company's read, change and delete rights on one feature as a plain mutable bean, keyed
 * by the two ids. It has no checks of its own.
 */
package br.com.cytarex.modelo;

/**
 * Direitos de leitura, alteração e exclusão de uma empresa sobre uma funcionalidade.
 */
public class PermissaoFuncionalidadeEmpresa {

	private Integer idFuncionalidade;
	private Integer idEmpresa;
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

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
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
