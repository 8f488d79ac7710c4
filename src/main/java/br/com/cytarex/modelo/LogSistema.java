/*
 * Plain holder for one system log row: its type, description, timestamp and stack text. It has
 * only getters, setters and a filling constructor.
 */
package br.com.cytarex.modelo;

import java.util.Date;

/**
 * Registro da tabela log_sistema: eventos e falhas que não pertencem a um usuário.
 */
public class LogSistema {

	/**
	 * Not set by the four-argument constructor, so a newly built entry has a null id until one is
	 * assigned.
	 */
	private Integer idLogSitema;
	private TIPO_LOG tipo_log;
	private String descricao;
	private Date dataRegistro;
	/**
	 * Free text with the stack trace. The constructor accepts null.
	 */
	private String pilha;

	public LogSistema() {

	}

	public LogSistema(TIPO_LOG tipo_log, String descricao, Date dataRegistro, String pilha) {
		this.tipo_log = tipo_log;
		this.descricao = descricao;
		this.dataRegistro = dataRegistro;
		this.pilha = pilha;
	}

	public Integer getIdLogSitema() {
		return idLogSitema;
	}

	public void setIdLogSitema(Integer idLogSitema) {
		this.idLogSitema = idLogSitema;
	}

	public TIPO_LOG getTipo_log() {
		return tipo_log;
	}

	public void setTipo_log(TIPO_LOG tipo_log) {
		this.tipo_log = tipo_log;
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
