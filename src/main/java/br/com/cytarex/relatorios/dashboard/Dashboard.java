/*
 * Aggregates one day's sales of every store into dashboard figures. DashboardRN builds it with the
 * St map and the sector map, then calls setLojas and setData. Every total getter walks the Loja
 * list down to its sales and their non-cancelled payments or items, so setLojas must be called
 * first. getSetores reuses the payment total and the per-sector item totals to fill each sector's
 * share. The payment-method breakdown groups payments first by finalizadora and then by the card
 * field.
 */
package br.com.cytarex.relatorios.dashboard;

import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.RelatoriofecL;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LocalDateTimeSerializer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Dashboard {
	private LocalDateTime data;
	private List<Loja> lojas;
	private Map<String, St> mapSts;
	private Map<Integer, GrupoDashboard> setores;

	public Dashboard(Map<String, St> mapSts, Map<Integer, GrupoDashboard> setores) {
		this.mapSts = mapSts;
		this.setores = setores;
	}

	public Map<String, St> getMapSts() {
		return mapSts;
	}

	/**
	 * Recomputes and overwrites each sector's participacao on every call, so the returned map
	 * reflects the current lojas; a sector with no non-cancelled items gets a total of 0.
	 */
	public Map<Integer, GrupoDashboard> getSetores() {
		// calcula participações
		double totalVendaLiquida = getTotalVendaLiquida();
		Map<Integer, Double> totaisPorSetor = getTotaisPorSetor();
		setores.forEach((codSetor, setor) -> {
			Double totalSetor = totaisPorSetor.get(codSetor);
			totalSetor = totalSetor != null ? totalSetor : 0;
			setor.setParticipacao(GeneralUtils.calculaPercentual(totalVendaLiquida, totalSetor));
		});
		return setores;
	}

	/**
	 * Works in two passes. The first collects the distinct finalizadoras of non-cancelled payments
	 * as keys with empty lists, so only methods actually used appear. The second, for each key,
	 * sums the matching payments' valor by getCartao and adds one TotalFormaDePagamento per card,
	 * whose percentage is taken against that finalizadora's own total rather than the day's.
	 */
	public Map<FINALIZADORA, List<TotalFormaDePagamento>> getTotaisFormasDePagamentoPorFinalizadora() {
		Map<FINALIZADORA, List<TotalFormaDePagamento>> map = lojas.stream().flatMap(l -> l.getVendas().stream())
				.flatMap(v -> v.getPagamentos().stream()).filter(p -> (!p.isCancelado() && p.getFinalizadoraAsEnum() != null))
				.map(v -> v.getFinalizadoraAsEnum()).distinct().collect(Collectors.toMap(f -> f, f -> new ArrayList<>()));
		for (Map.Entry<FINALIZADORA, List<TotalFormaDePagamento>> entry : map.entrySet()) {
			Map<String, Double> mapTotaisFormasDePagamentos = lojas.stream().flatMap(l -> l.getVendas().stream())
					.flatMap(v -> v.getPagamentos().stream()).filter(p -> {
						FINALIZADORA finalizadoraVenda = p.getFinalizadoraAsEnum();
						if (finalizadoraVenda == null) { return false; }
						if (!p.isCancelado() && finalizadoraVenda.equals(entry.getKey())) {
							return true;
						} else {
							return false;
						}
					})
					.collect(Collectors.groupingBy(RelatoriofecL::getCartao,
							Collectors.summingDouble(RelatoriofecL::getValor)));
			double totalVendas = mapTotaisFormasDePagamentos.values().stream().mapToDouble(d -> d).sum();
			entry.getValue().addAll(mapTotaisFormasDePagamentos.entrySet().stream()
					.map(e -> new TotalFormaDePagamento(e.getKey(), e.getValue(),
							GeneralUtils.calculaPercentual(totalVendas, e.getValue())))
					.collect(Collectors.toList()));
		}
		return map;
	}

	public Double getTotalVendaLiquida() {
		return lojas.stream().flatMap(l -> l.getVendas().stream()).flatMap(v -> v.getPagamentos().stream())
				.filter(p -> !p.isCancelado()).mapToDouble(p -> p.getValor()).sum();
	}

	/**
	 * Sums item valorTotal per codSetor, not payment valor, skipping cancelled items; a sector
	 * without items is absent from the map.
	 */
	public Map<Integer, Double> getTotaisPorSetor() {
		return lojas.stream().flatMap(l -> l.getVendas().stream()).flatMap(v -> v.getItens().stream())
				.filter(i -> !i.ehCancelado()).collect(
						Collectors.groupingBy(ZCupomItem::getCodSetor, Collectors.summingDouble(ZCupomItem::getValorTotal)));
	}

	public Map<FINALIZADORA, Double> getTotaisPorFinalizadora() {
		return lojas.stream().flatMap(l -> l.getVendas().stream()).flatMap(v -> v.getPagamentos().stream())
				.filter(p -> (!p.isCancelado() && p.getFinalizadoraAsEnum() != null)).collect(Collectors
						.groupingBy(RelatoriofecL::getFinalizadoraAsEnum, Collectors.summingDouble(RelatoriofecL::getValor)));
	}

	public List<Loja> getLojas() {
		return lojas;
	}

	public void setLojas(List<Loja> lojas) {
		this.lojas = lojas;
	}

	@JsonSerialize(using = LocalDateTimeSerializer.class)
	public LocalDateTime getData() {
		return data;
	}

	public void setData(LocalDateTime data) {
		this.data = data;
	}
}
