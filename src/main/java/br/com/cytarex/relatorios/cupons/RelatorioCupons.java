/*
 * Holds one report's period, store, list of Ecf and the mapSts map, adds up the Ecf totals into
 * report totals and serializes everything to JSON. toJson formats the dates, delegates the store
 * to loja.toJson and passes sdf and the shared mapSts to each Ecf.toJson, which passes them on to
 * every sale. Each total is a two-level sum: the report getter sums the matching Ecf getter, which
 * itself sums over that Ecf's sales. The PDF builder reads the Ecf list and mapSts from this
 * object.
 */
package br.com.cytarex.relatorios.cupons;

import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.St;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioCupons {

	private LocalDate dataInicial;
	private LocalDate dataFinal;
	private SefContribuinte loja;
	private List<Ecf> ecfs;
	/**
	 * Shared map handed to every Ecf and sale serialization, and to the PDF item table for its
	 * rate column.
	 */
	private Map<String, St> mapSts;
	
	public JSONObject toJson(DateTimeFormatter formatter, SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		
		// Dates are written as two-digit day, two-digit month and four-digit year separated by
		// slashes; with org.json, putting a null value removes the key, so a missing date or store
		// leaves no such key in the output.
		json.put("dataInicial", dataInicial != null ? dataInicial.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) : null);
		json.put("dataFinal", dataFinal != null ? dataFinal.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) : null);
		
		json.put("loja", loja != null ? loja.toJson() : null);
		
		JSONArray ecfsJson = new JSONArray();
		// A null printer list is written as an empty array, and the totals below are then zero.
		if(ecfs != null) {
			for(Ecf ecf : ecfs) {
				ecfsJson.put(ecf.toJson(sdf, mapSts));
			}
		}
		json.put("ecfs", ecfsJson);
		
		json.put("totalTrocos", this.getTotalTrocos());
		json.put("totalTrocosCancelados", this.getTotalTrocosCancelados());
		json.put("totalPagamentosBruto", this.getTotalPagamentosBruto());
		json.put("totalPagamentosLiquido", this.getTotalPagamentosLiquido());
		json.put("totalPagamentosCancelados", this.getTotalPagamentosCancelados());
		json.put("totalBruto", this.getTotalBruto());
		json.put("totalLiquido", this.getTotalLiquido());
		json.put("totalCancelado", this.getTotalCancelado());
		
		return json;
	}
	
	/**
	 * A null list gives 0, otherwise the Ecf totals are added; two Ecfs totalling 10.0 and 5.5
	 * give 15.5.
	 */
	public double getTotalTrocos() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalTrocos).sum();
	}
	
	public double getTotalTrocosCancelados() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalTrocosCancelados).sum();
	}
	
	public double getTotalPagamentosBruto() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalPagamentosBruto).sum();
	}
	
	public double getTotalPagamentosLiquido() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalPagamentosLiquido).sum();
	}
	
	public double getTotalPagamentosCancelados() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalPagamentosCancelados).sum();
	}
	
	public double getTotalBruto() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalBruto).sum();
	}
	
	public double getTotalLiquido() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalLiquido).sum();
	}
	
	public double getTotalCancelado() {
		return ecfs == null ? 0 : ecfs.stream().mapToDouble(Ecf::getTotalCancelado).sum();
	}
	
	public LocalDate getDataInicial() {
		return dataInicial;
	}
	public void setDataInicial(LocalDate dataInicial) {
		this.dataInicial = dataInicial;
	}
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
	public List<Ecf> getEcfs() {
		return ecfs;
	}
	public void setEcfs(List<Ecf> ecfs) {
		this.ecfs = ecfs;
	}

	public Map<String, St> getMapSts() {
		return mapSts;
	}

	public void setMapSts(Map<String, St> mapSts) {
		this.mapSts = mapSts;
	}
}
