/*
 * Plain holder for one classified item of a saved ABC curve, with its store, query period and save
 * date. It has only getters and setters.
 */
package br.com.cytarex.modelo;

import java.util.Date;

/**
 * Item classificado de uma curva ABC salva (tabela central.curvaabc): classificação, período
 * consultado e data em que foi salva.
 */
public class ItemCurvaAbc {

	private String codigoBarra;
	private String classificacao;
	/**
	 * Start and end of the period the classification was computed over, as opposed to data, which
	 * is when the result was saved.
	 */
	private Date dataConsultaInicial;
	private Date dataConsultaFinal;
	/**
	 * A primitive int, so it is 0 until it is set.
	 */
	private int nLoja;
	private Date data;

	public ItemCurvaAbc() {

	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getClassificacao() {
		return classificacao;
	}

	public void setClassificacao(String classificacao) {
		this.classificacao = classificacao;
	}

	public Date getDataConsultaInicial() {
		return dataConsultaInicial;
	}

	public void setDataConsultaInicial(Date dataConsultaInicial) {
		this.dataConsultaInicial = dataConsultaInicial;
	}

	public Date getDataConsultaFinal() {
		return dataConsultaFinal;
	}

	public void setDataConsultaFinal(Date dataConsultaFinal) {
		this.dataConsultaFinal = dataConsultaFinal;
	}

	public int getnLoja() {
		return nLoja;
	}

	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
}
