/*
 * Groups a list of Venda objects under one integer nEcf, sums their per-sale amounts into totals,
 * and serializes the number, the sales and those totals into a JSONObject. toJson hands its date
 * format and the mapSts map unchanged to each Venda.toJson, and gets its totals from the getters
 * below, each a stream sum over the same list. Identity rests on nEcf alone, so two instances with
 * the same number compare equal whatever sales they hold.
 */
package br.com.cytarex.relatorios.cupons;

import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.Venda;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ecf {

	/**
	 * Sole field used by equals and hashCode.
	 */
	private int nEcf;
	private List<Venda> vendas;
	
	/**
	 * Output order: nEcf, then the sales array in list order, then the eight totals; a null sales
	 * list only leaves the "vendas" array empty.
	 */
	public JSONObject toJson(SimpleDateFormat sdf, Map<String, St> mapSts) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("nEcf", nEcf);
		
		JSONArray vendasJson = new JSONArray();
		if(vendas != null) {
			for(Venda venda : vendas) {
				vendasJson.put(venda.toJson(sdf, mapSts));
			}
		}
		json.put("vendas", vendasJson);
		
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
	 * Each total is a plain double sum over the sales and gives 0.0 for an empty list; for example
	 * troco values 2.5 and 0.5 give 3.0.
	 */
	public double getTotalTrocos() {
		return vendas.stream().mapToDouble(Venda::getTroco).sum();
	}
	
	public double getTotalTrocosCancelados() {
		return vendas.stream().mapToDouble(Venda::getTrocoCancelado).sum();
	}
	
	public double getTotalPagamentosBruto() {
		return vendas.stream().mapToDouble(Venda::getTotalPagamentoBruto).sum();
	}
	
	public double getTotalPagamentosLiquido() {
		return vendas.stream().mapToDouble(Venda::getTotalPagamentoLiquido).sum();
	}
	
	public double getTotalPagamentosCancelados() {
		return vendas.stream().mapToDouble(Venda::getTotalPagamentoCancelado).sum();
	}
	
	public double getTotalBruto() {
		return vendas.stream().mapToDouble(Venda::getTotalBruto).sum();
	}
	
	public double getTotalLiquido() {
		return vendas.stream().mapToDouble(Venda::getTotalLiquido).sum();
	}
	
	public double getTotalCancelado() {
		return vendas.stream().mapToDouble(Venda::getTotalCancelado).sum();
	}
	
	public int getnEcf() {
		return nEcf;
	}
	public void setnEcf(int nEcf) {
		this.nEcf = nEcf;
	}
	public List<Venda> getVendas() {
		return vendas;
	}
	public void setVendas(List<Venda> vendas) {
		this.vendas = vendas;
	}
	
	/**
	 * Kept consistent with equals by hashing only nEcf: 31 * 1 + nEcf, so nEcf 3 gives 34.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + nEcf;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match is required, so an instance of a subclass never equals an Ecf.
		if (getClass() != obj.getClass())
			return false;
		Ecf other = (Ecf) obj;
		if (nEcf != other.nEcf)
			return false;
		return true;
	}
}
