/*
 * Plain holder for one price-change record, with the item's group keys, the old and new price, and
 * the user's name. It has only getters and setters and does no checks.
 */
package br.com.cytarex.modelo;

import java.util.Date;

/**
 * Registro do histórico de preços (tabela logpreco2): preço anterior e novo de um item numa loja, com data, hora e quem alterou.
 */
public class LogPreco2 {

	/**
	 * Record number of the history row. Like every field here it is a boxed type, so it stays null
	 * until it is set.
	 */
	private Integer nReg;
	private Integer nLoja;
	private Date data;
	private Integer codGrupo;
	private Integer codSub;
	private Integer codMarca;
	private String codigoBarra;
	private String descricao;
	/**
	 * The price before and after the change. Both are Double and may be null; nothing here
	 * compares them or requires them to differ.
	 */
	private Double precoAnterior;
	private Double precoNovo;
	/**
	 * Stored as the user's name text, not as a user id.
	 */
	private String nomeUsuario;

	public LogPreco2() {

	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Integer getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(Integer codGrupo) {
		this.codGrupo = codGrupo;
	}

	public Integer getCodSub() {
		return codSub;
	}

	public void setCodSub(Integer codSub) {
		this.codSub = codSub;
	}

	public Integer getCodMarca() {
		return codMarca;
	}

	public void setCodMarca(Integer codMarca) {
		this.codMarca = codMarca;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Double getPrecoAnterior() {
		return precoAnterior;
	}

	public void setPrecoAnterior(Double precoAnterior) {
		this.precoAnterior = precoAnterior;
	}

	public Double getPrecoNovo() {
		return precoNovo;
	}

	public void setPrecoNovo(Double precoNovo) {
		this.precoNovo = precoNovo;
	}

	public String getNomeUsuario() {
		return nomeUsuario;
	}

	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}
}
