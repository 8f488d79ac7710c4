/*
 * Holds the sales-by-hour result for a single item in one store over a date range and turns it
 * into JSON. toJson nests the store's and the item's own JSON and formats both dates with the
 * caller's formatter. A null field is put as null, which org.json treats as removing the key, so
 * that field is absent.
 */
package br.com.cytarex.relatorios.vendas.horarios;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioVendasItemHorarios {
	private SefContribuinte loja;
	private Date dataInicial;
	private Date dataFinal;
	private ItemHorarios item;
	
	/**
	 * sdf is only used for a date that is set, so it may be null only when both dates are null.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("loja", this.loja != null ? this.loja.toJson() : null);
		json.put("dataInicial", this.dataInicial != null ? sdf.format(this.dataInicial) : null);
		json.put("dataFinal", this.dataFinal != null ? sdf.format(this.dataFinal) : null);
		json.put("item", this.item != null ? this.item.toJson() : null);
		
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
	public ItemHorarios getItem() {
		return item;
	}
	public void setItem(ItemHorarios item) {
		this.item = item;
	}
}
