/*
 * Concrete report whose totals are sums over a list of item discount records. It is built either
 * empty and then filled through setters, or from a JSON object. The JSON constructor parses the
 * dates with the given format, and toJson writes them back with it, adds each item and appends the
 * five computed totals.
 */
package br.com.cytarex.relatorios.descontos.itens;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioDeDescontosItensImpl extends RelatorioDeDescontosItens {

	private List<ItemVendaDesconto> itens;

	@Override
	public double getTotalDescontosLote() {
		// The item list must be set before this is called; an empty list sums to 0.0.
		return itens.stream()
				.mapToDouble(i -> i.getTotalDescontoLote())
				.sum();
	}	
	
	@Override
	public double getTotalDescontosManual() {
		return itens.stream()
				.mapToDouble(i -> i.getTotalDescontoManual())
				.sum();
	}

	public RelatorioDeDescontosItensImpl(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		// An absent key leaves the field null; date text that does not match sdf raises
		// ParseException.
		this.setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		this.setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		this.setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		List<ItemVendaDesconto> itens = new ArrayList<>();
		// Without an "itens" key the list is empty rather than null, so the totals still sum to
		// zero.
		if (json.has("itens")) {
			JSONArray itensJson = json.getJSONArray("itens");
			int tamanho = itensJson.length();
			for (int i = 0; i < tamanho; i++)
				itens.add(new ItemVendaDesconto(itensJson.getJSONObject(i)));
		}
		this.setItens(itens);
	}

	@Override
	public JSONObject toJson(SimpleDateFormat sdf, DateTimeFormatter formatter) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("dataInicial", this.getDataInicial() != null ? sdf.format(this.getDataInicial()) : null);
		json.put("dataFinal", this.getDataFinal() != null ? sdf.format(this.getDataFinal()) : null);
		json.put("loja", this.getLoja() != null ? this.getLoja().toJson() : null);
		JSONArray itensJson = new JSONArray();
		if (this.itens != null)
			for (ItemVendaDesconto item : this.itens)
				itensJson.put(item.toJson(formatter));
		json.put("itens", itensJson);

		// Totals are recomputed from the items at serialization time rather than stored.
		json.put("totalDescontos", this.getTotalDescontos());
		json.put("totalDescontosLote", this.getTotalDescontosLote());
		json.put("totalDescontosManual", this.getTotalDescontosManual());
		json.put("totalBruto", this.getTotalBruto());
		json.put("totalLiquido", this.getTotalLiquido());
		return json;
	}

	/**
	 * Leaves the item list null, so setItens must be called before any total is read.
	 */
	public RelatorioDeDescontosItensImpl() {
	}

	public List<ItemVendaDesconto> getItens() {
		return itens;
	}

	public void setItens(List<ItemVendaDesconto> itens) {
		this.itens = itens;
	}

	@Override
	public double getTotalBruto() {
		return this.itens.stream().mapToDouble(i -> i.getTotalVendidoBruto()).sum();
	}

}
