/*
 * Plain holder for one bank remittance, with a no-argument constructor and getter and setter
 * pairs. It has no checks of its own, so fields stay null until set.
 */
package br.com.cytarex.modelo;

import java.util.Date;

/**
 * Remessa ao banco (tabela remessabanco de loja20045): dinheiro e cheques enviados pela tesouraria
 * numa data, com a competência e o plano de contas.
 */
public class RemessaBanco {

	/**
	 * Integer wrapper, null until the remittance has a number.
	 */
	private Integer nRemessa;
	private Date data;
	private String historico;
	/**
	 * Month and year of competence are separate Integers, independent of data, so the booking
	 * period need not match the remittance date.
	 */
	private Integer competenciaMes;
	private Integer competenciaAno;
	/**
	 * Totals are Double wrappers and may be null when unset, so code that adds them must guard
	 * against unboxing null.
	 */
	private Double totalDinheiro;
	private Double totalCheque;
	/**
	 * Holds the whole PlanoDeContas object, not only its key.
	 */
	private PlanoDeContas planoDeContas;

	public RemessaBanco() {

	}

	public Integer getnRemessa() {
		return nRemessa;
	}

	public void setnRemessa(Integer nRemessa) {
		this.nRemessa = nRemessa;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	public Integer getCompetenciaMes() {
		return competenciaMes;
	}

	public void setCompetenciaMes(Integer competenciaMes) {
		this.competenciaMes = competenciaMes;
	}

	public Integer getCompetenciaAno() {
		return competenciaAno;
	}

	public void setCompetenciaAno(Integer competenciaAno) {
		this.competenciaAno = competenciaAno;
	}

	public Double getTotalDinheiro() {
		return totalDinheiro;
	}

	public void setTotalDinheiro(Double totalDinheiro) {
		this.totalDinheiro = totalDinheiro;
	}

	public Double getTotalCheque() {
		return totalCheque;
	}

	public void setTotalCheque(Double totalCheque) {
		this.totalCheque = totalCheque;
	}

	public PlanoDeContas getPlanoDeContas() {
		return planoDeContas;
	}

	public void setPlanoDeContas(PlanoDeContas planoDeContas) {
		this.planoDeContas = planoDeContas;
	}
}
