/*
 * Holds one store's monthly sales figures as RelatorioFaturamentoMensalRN.gera fills them in. It
 * carries net sales and total cost from the first of the month up to the report date, plus
 * optional whole-month projections and optional figures for the same stretch one year earlier.
 * Each field is public and also has a getter and setter. The two date getters carry
 * LocalDateSerializer, so JSON output formats both dates through it.
 */
package br.com.cytarex.relatorios.faturamentomensal;

import br.com.cytarex.utils.LocalDateSerializer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDate;

public class RelatorioFaturamentoMensal {
	
	/**
	 * The report date exactly as passed to gera, not moved to the first of the month.
	 */
	public LocalDate mesAno;
	/**
	 * The date one year before the report date; stays null unless the comparison was requested.
	 */
	public LocalDate mesAnoAnterior;
	public int nLoja;
	public double vendaLiquida;
	public double custoTotal;
	/**
	 * True when the two projection fields below were computed; when false they keep their default
	 * of 0.0.
	 */
	public boolean previsao;
	/**
	 * Retorna previsao para todos os dias do <b>mes/ano</b> do <i>mesAno</i>.
	 */
	public double previsaoVendaLiquidaMesAno;
	/**
	 * Retorna previsao de custo total para todos os dias do <b>mes/ano</b> do <i>mesAno</i>.
	 */
	public double previsaoCustoMesAno;
	/**
	 * Sums over the prior-year stretch; both stay 0.0 unless the comparison was requested.
	 */
	public double vendaLiquidaMesAnoAnterior;
	public double custoTotalMesAnoAnterior;
	
	@JsonSerialize(using=LocalDateSerializer.class)
	public LocalDate getMesAno() {
		return mesAno;
	}
	public void setMesAno(LocalDate mesAno) {
		this.mesAno = mesAno;
	}
	@JsonSerialize(using=LocalDateSerializer.class)
	public LocalDate getMesAnoAnterior() {
		return mesAnoAnterior;
	}
	public void setMesAnoAnterior(LocalDate mesAnoAnterior) {
		this.mesAnoAnterior = mesAnoAnterior;
	}
	public int getnLoja() {
		return nLoja;
	}
	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}
	public double getVendaLiquida() {
		return vendaLiquida;
	}
	public void setVendaLiquida(double vendaLiquida) {
		this.vendaLiquida = vendaLiquida;
	}
	public double getCustoTotal() {
		return custoTotal;
	}
	public void setCustoTotal(double custoTotal) {
		this.custoTotal = custoTotal;
	}
	public boolean isPrevisao() {
		return previsao;
	}
	public void setPrevisao(boolean previsao) {
		this.previsao = previsao;
	}
	public double getPrevisaoVendaLiquidaMesAno() {
		return previsaoVendaLiquidaMesAno;
	}
	public void setPrevisaoVendaLiquidaMesAno(double previsaoVendaLiquidaMesAno) {
		this.previsaoVendaLiquidaMesAno = previsaoVendaLiquidaMesAno;
	}
	public double getPrevisaoCustoMesAno() {
		return previsaoCustoMesAno;
	}
	public void setPrevisaoCustoMesAno(double previsaoCustoMesAno) {
		this.previsaoCustoMesAno = previsaoCustoMesAno;
	}
	public double getCustoTotalMesAnoAnterior() {
		return custoTotalMesAnoAnterior;
	}
	public void setCustoTotalMesAnoAnterior(double custoTotalMesAnoAnterior) {
		this.custoTotalMesAnoAnterior = custoTotalMesAnoAnterior;
	}
	public double getVendaLiquidaMesAnoAnterior() {
		return vendaLiquidaMesAnoAnterior;
	}
	public void setVendaLiquidaMesAnoAnterior(double vendaLiquidaMesAnoAnterior) {
		this.vendaLiquidaMesAnoAnterior = vendaLiquidaMesAnoAnterior;
	}
	@Override
	public String toString() {
		// Lists every field in declaration order; dates print here in LocalDate's ISO form, not
		// through the JSON serializer.
		return new StringBuilder("RelatorioFaturamentoMensal [mesAno=").append(mesAno).append(", mesAnoAnterior=").append(mesAnoAnterior).append(", nLoja=").append(nLoja)
				.append(", vendaLiquida=").append(vendaLiquida).append(", custoTotal=").append(custoTotal).append(", previsao=").append(previsao)
				.append(", previsaoVendaLiquidaMesAno=").append(previsaoVendaLiquidaMesAno).append(", previsaoCustoMesAno=").append(previsaoCustoMesAno)
				.append(", vendaLiquidaMesAnoAnterior=").append(vendaLiquidaMesAnoAnterior).append(", custoTotalMesAnoAnterior=").append(custoTotalMesAnoAnterior).append("]").toString();
	}
	
}
