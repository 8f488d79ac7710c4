/*
 * Extends Item with its list of purchase entries and two totals, and serialises all of it to and
 * from JSON. The item's own keys are handled by Item's constructor and toJson. Each entry in the
 * list is converted with the same SimpleDateFormat the caller passes in.
 */
package br.com.cytarex.modelo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item acompanhado das notas (compras) em que aparece e dos totais de valor e quantidade que
 * essas notas somam para ele.
 */
public class ItemCompras extends Item {

	/**
	 * The default constructor leaves this null. The JSON constructor always sets it to a list,
	 * which may be empty.
	 */
	private List<Compras> compras;
	private Double valorTotal;
	private Double qtdEntradaEstoqueTotal;

	public ItemCompras() {

	}

	/**
	 * Lê as chaves que toJson escreve; sem a chave "compras" a lista fica vazia.
	 */
	public ItemCompras(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		// Must run first; it reads every Item key from the same object before the purchase keys
		// are handled.
		super(json);
		this.compras = new ArrayList<>();
		if (json.has("compras")) {
			JSONArray comprasJson = json.getJSONArray("compras");
			for (int i = 0; i < comprasJson.length(); i++) {
				this.compras.add(new Compras(comprasJson.getJSONObject(i), sdf));
			}
		}
		this.setValorTotal(json.has("valorTotal") ? json.getDouble("valorTotal") : null);
		this.setQtdEntradaEstoqueTotal(json.has("qtdEntradaEstoqueTotal") ? json.getDouble("qtdEntradaEstoqueTotal") : null);
	}

	/**
	 * Overloads Item.toJson() rather than overriding it, so calling the no-argument toJson on an
	 * ItemCompras produces only the item keys, without compras or the totals.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = super.toJson();
		JSONArray comprasJson = new JSONArray();
		if (this.compras != null) {
			for (Compras compra : this.compras) {
				comprasJson.put(compra.toJson(sdf));
			}
		}
		// Always written, even when compras is null. Reading back therefore gives an empty list,
		// never null.
		json.put("compras", comprasJson);
		json.put("valorTotal", this.valorTotal);
		json.put("qtdEntradaEstoqueTotal", this.qtdEntradaEstoqueTotal);
		return json;
	}

	public List<Compras> getCompras() {
		return compras;
	}

	public void setCompras(List<Compras> compras) {
		this.compras = compras;
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public Double getQtdEntradaEstoqueTotal() {
		return qtdEntradaEstoqueTotal;
	}

	public void setQtdEntradaEstoqueTotal(Double qtdEntradaEstoqueTotal) {
		this.qtdEntradaEstoqueTotal = qtdEntradaEstoqueTotal;
	}
}
