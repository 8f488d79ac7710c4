/*
 * Holds the data for one profitability-by-item report: the period, the store and the items keyed
 * by barcode. Totals, margins and item shares are not stored. Each call recomputes them by summing
 * over the item map, so they reflect its current contents. toJson writes these values and each
 * item's share.
 */
package br.com.cytarex.relatorios.rentabilidade.itens;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioRentabilidadePorItem {
	
	private Date dataInicial, dataFinal;
	
	private SefContribuinte loja;
	
	/**
	 * Keyed by barcode, which getParticipacaoItem uses for lookup. LinkedHashMap keeps the order
	 * in which items were inserted, and toJson follows that order.
	 */
	private LinkedHashMap<String, RentabilidadeItem> itens;
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException, ParseException {
		JSONObject json = new JSONObject();
		json.put("dataInicial", dataInicial != null ? sdf.format(dataInicial) : null);
		json.put("dataFinal", dataFinal != null ? sdf.format(dataFinal) : null);
		json.put("loja", loja != null ? loja.toJson() : null);
		JSONArray itensJson = new JSONArray();
		if(itens != null){
			for(RentabilidadeItem ri : itens.values()){
				JSONObject itemJson = ri.toJson();
				// Adds each item's share of total sales to the item's own JSON.
				itemJson.put("participacaoItem", getParticipacaoItem(ri.getCodigoBarra()));
				itensJson.put(itemJson);
			}
		}
		json.put("itens", itensJson);
		json.put("margemDeLucroMarkup", getMargemDeLucroMarkup());
		json.put("margemDeLucro", getMargemDeLucro());
		json.put("custoTotal", getCustoTotal());
		json.put("custoTotalUltimoCusto", getCustoTotalUltimoCusto());
		json.put("lucroTotal", getLucroTotal());
		json.put("valorTotalVendido", getValorTotalVendido());

		return json;
	}
	
	/**
	 * Returns 0 for a barcode that is not in the map. Otherwise returns the item's sales as a
	 * percentage of all sales. For example, 250 out of 1000 gives 25.0.
	 */
	public Double getParticipacaoItem(String codigoBarra) {
		RentabilidadeItem ri = itens.get(codigoBarra);
		
		if(ri == null){
			return 0d;
		}
		
		Double totalVendido = getValorTotalVendido(); 
		
		return (ri.getValorTotalVendido() * 100) / totalVendido;
	}
	
	/**
	 * Returns markup over cost as (sold × 100 / cost) − 100. For example, a cost of 80 and sales
	 * of 100 give 125 − 100 = 25. With zero cost, it returns 100 if there were sales and 0 if
	 * there were none.
	 */
	public Double getMargemDeLucroMarkup(){
		double custoTotal = getCustoTotal();
		double valorTotalVendido = getValorTotalVendido();
		
		if(custoTotal == 0){
			if(valorTotalVendido > 0)
				return 100d;
			else
				return 0d;
		}else{
			return ((valorTotalVendido * 100) / custoTotal) - 100;
		}
	}
	
	public Double getMargemDeLucro(){
		// Returns the margin on sales as (sold − cost) / sold × 100. For example, sales of 100 and
		// a cost of 80 give 20. It returns 0 unless the sales total is positive.
		return getValorTotalVendido() > 0 ? ((getValorTotalVendido() - getCustoTotal()) / getValorTotalVendido()) * 100 : 0;
	}
	
	public Double getCustoTotal(){
		return itens.values().stream().mapToDouble(RentabilidadeItem::getCustoTotal).sum();
	}
	
	public Double getCustoTotalUltimoCusto(){
		return itens.values().stream().mapToDouble(RentabilidadeItem::getCustoTotalUltimoCusto).sum();
	}
	
	public Double getLucroTotal(){
		return itens.values().stream().mapToDouble(RentabilidadeItem::getLucroTotal).sum();
	}
	
	public Double getValorTotalVendido(){
		return itens.values().stream().mapToDouble(RentabilidadeItem::getValorTotalVendido).sum();
	}
	
	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public SefContribuinte getLoja() {
		return loja;
	}

	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}
	public LinkedHashMap<String, RentabilidadeItem> getItens() {
		return itens;
	}
	public void setItens(LinkedHashMap<String, RentabilidadeItem> itens) {
		this.itens = itens;
	}
	
}
