/*
 * Carries the stalled-items report, as RelatorioItensParadosRN builds it. It holds the date range
 * checked, the store record and the list of active items with no sale in that range. Both date
 * getters use LocalDateSerializer for JSON output.
 */
package br.com.cytarex.relatorios.itens.parados;

import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.utils.LocalDateSerializer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDate;
import java.util.List;

public class RelatorioItensParados {

	private LocalDate dataInicial;
	private LocalDate dataFinal;
	private SefContribuinte loja;
	/**
	 * One entry per active item with no non-cancelled sale in the range, holding its stock, unit
	 * cost and their product.
	 */
	private List<ItemParado> itensParados;
	
	@JsonSerialize(using=LocalDateSerializer.class)
	public LocalDate getDataInicial() {
		return dataInicial;
	}
	public void setDataInicial(LocalDate dataInicial) {
		this.dataInicial = dataInicial;
	}
	@JsonSerialize(using=LocalDateSerializer.class)
	public LocalDate getDataFinal() {
		return dataFinal;
	}
	public void setDataFinal(LocalDate dataFinal) {
		this.dataFinal = dataFinal;
	}
	public SefContribuinte getLoja() {
		return loja;
	}
	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}
	public List<ItemParado> getItensParados() {
		return itensParados;
	}
	public void setItensParados(List<ItemParado> itensParados) {
		this.itensParados = itensParados;
	}
	
}
