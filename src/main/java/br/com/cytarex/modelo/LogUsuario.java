/*
 * Plain holder for one user log row, tied to a company and a user by their integer ids. It has
 * only getters, setters and a filling constructor, and nothing checks the values.
 */
package br.com.cytarex.modelo;

import java.util.Date;

/**
 * Registro da tabela log_usuario: atividades e falhas de um usuário de uma empresa.
 */
public class LogUsuario {

	/**
	 * Left null by the six-argument constructor; only setIdLogUsuario assigns it.
	 */
	private Integer idLogUsuario;
	private TIPO_LOG tipo_log;
	/**
	 * Company id as an Integer. The constructor accepts null, so an entry can be built without a
	 * company.
	 */
	private Integer empresa;
	private Integer usuario;
	private String descricao;
	private Date dataRegistro;
	private String pilha;

	public LogUsuario() {

	}

	/**
	 * Fills every field except the id, in the order type, company, user, description, date, stack.
	 */
	public LogUsuario(TIPO_LOG tipo_log, Integer empresa, Integer usuario, String descricao, Date dataRegistro, String pilha) {
		this.tipo_log = tipo_log;
		this.empresa = empresa;
		this.usuario = usuario;
		this.descricao = descricao;
		this.dataRegistro = dataRegistro;
		this.pilha = pilha;
	}

	public Integer getIdLogUsuario() {
		return idLogUsuario;
	}

	public void setIdLogUsuario(Integer idLogUsuario) {
		this.idLogUsuario = idLogUsuario;
	}

	public TIPO_LOG getTipo_log() {
		return tipo_log;
	}

	public void setTipo_log(TIPO_LOG tipo_log) {
		this.tipo_log = tipo_log;
	}

	public Integer getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Integer empresa) {
		this.empresa = empresa;
	}

	public Integer getUsuario() {
		return usuario;
	}

	public void setUsuario(Integer usuario) {
		this.usuario = usuario;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(Date dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public String getPilha() {
		return pilha;
	}

	public void setPilha(String pilha) {
		this.pilha = pilha;
	}
}
