/*
 * Report result that pairs a store and an item with a date range, the item's purchase lines and
 * its EstoqueN. It offers a JSON round trip that uses one caller-supplied date format for the
 * range and for each CompraItem. gera fills it through the setters, and the JSON constructor
 * rebuilds it from what toJson writes.
 */
package br.com.cytarex.relatorios.detalhacomprasvendasitemperiodo;

import br.com.cytarex.modelo.EstoqueN;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioDetalhesComprasVendasItem {
	private SefContribuinte loja;
	private Item item;
	private Date dataInicial;
	private Date dataFinal;
	private ArrayList<CompraItem> compras;
	private EstoqueN estoqueN;

	public RelatorioDetalhesComprasVendasItem() {
	}

	/**
	 * Absent keys give null fields, except compras, which is always a list and is empty when the
	 * key is missing. Each array element is parsed in order by CompraItem's JSON constructor.
	 */
	public RelatorioDetalhesComprasVendasItem(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setItem(json.has("item") ? new Item(json.getJSONObject("item")) : null);
		this.setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		this.setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		this.setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		
		ArrayList<CompraItem> compras = new ArrayList<CompraItem>();
		if (json.has("compras")) {
			JSONArray comprasJson = json.getJSONArray("compras");
			int tamanho = comprasJson.length();
			for (int i = 0; i < tamanho; i++) {
				compras.add(new CompraItem(comprasJson.getJSONObject(i), sdf));
			}
		}
		this.setCompras(compras);

		this.setEstoqueN(json.has("estoqueN") ? new EstoqueN(json.getJSONObject("estoqueN")) : null);
	}

	/**
	 * Item, store, both dates and compras must be set, since they are dereferenced without checks.
	 * Only estoqueN may be null, and in that case its key is left out because org.json drops null
	 * values.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject detalhesJson = new JSONObject();
		detalhesJson.put("item", this.item.toJson());
		detalhesJson.put("loja", this.loja.toJson());
		detalhesJson.put("dataInicial", sdf.format(this.dataInicial));
		detalhesJson.put("dataFinal", sdf.format(this.dataFinal));
		
		JSONArray comprasJson = new JSONArray();
		// The array keeps the list's order, which the DAO returns sorted by receipt date.
		for (CompraItem compra : this.compras) {
			comprasJson.put(compra.toJson(sdf));
		}
		detalhesJson.put("compras", comprasJson);

		detalhesJson.put("estoqueN", this.estoqueN != null ? this.estoqueN.toJson() : null);

		return detalhesJson;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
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

	public ArrayList<CompraItem> getCompras() {
		return compras;
	}

	public void setCompras(ArrayList<CompraItem> compras) {
		this.compras = compras;
	}

	public EstoqueN getEstoqueN() {
		return estoqueN;
	}

	public void setEstoqueN(EstoqueN estoqueN) {
		this.estoqueN = estoqueN;
	}

	@Override
	public String toString() {
		return "RelatorioDetalhesComprasVendasItem [loja=" + loja + ", item=" + item + ", dataInicial=" + dataInicial
				+ ", dataFinal=" + dataFinal + ", compras=" + compras + ", estoqueN=" + estoqueN + "]";
	}

}
