/*
 * Holds the sales-by-hour result for several items in one store over a date range, as
 * RelatorioVendasPorHorariosRN builds it, and turns it into JSON. toJson formats the dates with
 * the caller's formatter and nests the store's JSON. It writes one entry per item from
 * ItemHorarios.toJson, in list order.
 */
package br.com.cytarex.relatorios.vendas.horarios;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioVendasItensHorarios {
	private SefContribuinte loja;
	private Date dataInicial;
	private Date dataFinal;
	private ArrayList<ItemHorarios> itens;
	
	public RelatorioVendasItensHorarios() {}
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("loja", this.loja != null ? this.loja.toJson() : null);
		json.put("dataInicial", this.dataInicial != null ? sdf.format(this.dataInicial) : null);
		json.put("dataFinal", this.dataFinal != null ? sdf.format(this.dataFinal) : null);
		
		// loja and the dates are dropped from the JSON when null, but a null or empty item list
		// still yields an empty itens array.
		JSONArray itensJson = new JSONArray();
		if(this.itens!=null) {
			for(ItemHorarios item : this.itens) {
				itensJson.put(item.toJson());
			}
		}
		json.put("itens", itensJson);
		
		return json;
	}
	
	public SefContribuinte getLoja() {
		return loja;
	}
	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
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
	public ArrayList<ItemHorarios> getItens() {
		return itens;
	}
	public void setItens(ArrayList<ItemHorarios> itens) {
		this.itens = itens;
	}
}
