/*
 * Plain holder for one unit of measure: a record number, the short code in unid and a description,
 * with getters and setters and no other logic.
 */
package br.com.cytarex.modelo;

/**
 * Unidade de medida (tabela unidades).
 */
public class Unidade {

	private Integer nReg;
	private String unid;
	private String descricao;

	public Unidade() {

	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
