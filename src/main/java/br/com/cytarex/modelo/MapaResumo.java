/*
 * Plain holder for one summary map row: one piece of equipment's readings for a day, with its
 * counters, sales totals and conference and sent states. It has only getters and setters, and
 * derives no field from another.
 */
package br.com.cytarex.modelo;

import java.util.Date;

/**
 * Mapa resumo (tabela maparesumo de central): a redução Z de um equipamento da loja num dia, com
 * contadores, totais de venda e a situação da conferência.
 */
public class MapaResumo {

	/**
	 * nReg and nMapa are two separate numbers that this class keeps apart. Like all fields here
	 * they are boxed and null until set.
	 */
	private Integer nReg;
	private Integer nMapa;
	private Integer nLoja;
	private Integer filial;
	private Date data;
	private Date dataConferencia;
	/**
	 * These statuses are plain integer codes. No values are defined or checked in this class.
	 */
	private Integer statusConferencia;
	private Integer statusEnviado;
	/**
	 * Equipment number and serial are kept as text, so any leading zeros in the stored value are
	 * kept as given.
	 */
	private String nEquipamento;
	private String nSerie;
	/**
	 * Counters and COO values are Strings, so they compare as text: "9" sorts after "10". Convert
	 * them before doing numeric checks.
	 */
	private String contadorReducaoZ;
	private String contadorReinicio;
	private String cooInicial;
	private String cooFinal;
	/**
	 * The initial and final grand totals are stored as they are set. Nothing here checks that the
	 * final total is greater than or equal to the initial one.
	 */
	private Double grandeTotalInicial;
	private Double grandeTotalFinal;
	private Double vendaBruta;
	private Double cancelamento;
	private Double desconto;
	/**
	 * Not computed from vendaBruta, cancelamento and desconto. It holds whatever value the caller
	 * sets, and may be null even when those three are filled.
	 */
	private Double vendaLiquida;

	public MapaResumo() {

	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getnMapa() {
		return nMapa;
	}

	public void setnMapa(Integer nMapa) {
		this.nMapa = nMapa;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public Integer getFilial() {
		return filial;
	}

	public void setFilial(Integer filial) {
		this.filial = filial;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getDataConferencia() {
		return dataConferencia;
	}

	public void setDataConferencia(Date dataConferencia) {
		this.dataConferencia = dataConferencia;
	}

	public Integer getStatusConferencia() {
		return statusConferencia;
	}

	public void setStatusConferencia(Integer statusConferencia) {
		this.statusConferencia = statusConferencia;
	}

	public Integer getStatusEnviado() {
		return statusEnviado;
	}

	public void setStatusEnviado(Integer statusEnviado) {
		this.statusEnviado = statusEnviado;
	}

	public String getnEquipamento() {
		return nEquipamento;
	}

	public void setnEquipamento(String nEquipamento) {
		this.nEquipamento = nEquipamento;
	}

	public String getnSerie() {
		return nSerie;
	}

	public void setnSerie(String nSerie) {
		this.nSerie = nSerie;
	}

	public String getContadorReducaoZ() {
		return contadorReducaoZ;
	}

	public void setContadorReducaoZ(String contadorReducaoZ) {
		this.contadorReducaoZ = contadorReducaoZ;
	}

	public String getContadorReinicio() {
		return contadorReinicio;
	}

	public void setContadorReinicio(String contadorReinicio) {
		this.contadorReinicio = contadorReinicio;
	}

	public String getCooInicial() {
		return cooInicial;
	}

	public void setCooInicial(String cooInicial) {
		this.cooInicial = cooInicial;
	}

	public String getCooFinal() {
		return cooFinal;
	}

	public void setCooFinal(String cooFinal) {
		this.cooFinal = cooFinal;
	}

	public Double getGrandeTotalInicial() {
		return grandeTotalInicial;
	}

	public void setGrandeTotalInicial(Double grandeTotalInicial) {
		this.grandeTotalInicial = grandeTotalInicial;
	}

	public Double getGrandeTotalFinal() {
		return grandeTotalFinal;
	}

	public void setGrandeTotalFinal(Double grandeTotalFinal) {
		this.grandeTotalFinal = grandeTotalFinal;
	}

	public Double getVendaBruta() {
		return vendaBruta;
	}

	public void setVendaBruta(Double vendaBruta) {
		this.vendaBruta = vendaBruta;
	}

	public Double getCancelamento() {
		return cancelamento;
	}

	public void setCancelamento(Double cancelamento) {
		this.cancelamento = cancelamento;
	}

	public Double getDesconto() {
		return desconto;
	}

	public void setDesconto(Double desconto) {
		this.desconto = desconto;
	}

	public Double getVendaLiquida() {
		return vendaLiquida;
	}

	public void setVendaLiquida(Double vendaLiquida) {
		this.vendaLiquida = vendaLiquida;
	}
}
