/*
 * Gathers one price survey for one store into maps keyed by operator id, competitor id and sku,
 * and flattens them into one org.json object through toJson. toJson nests the survey's own JSON,
 * turns each map of objects into an array of their JSON, and turns each price map into an object
 * keyed by sku. Competitor prices nest a second object keyed by competitor id as text. The maps
 * are held as given and may be null, and toJson writes an empty array or object in place of each
 * null map.
 */
package br.com.cytarex.modelo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visão completa de uma pesquisa de preço, montada por DetalharPesquisaRN: a pesquisa, os seus
 * operadores, concorrentes e itens (por sku), os preços dos concorrentes (sku -> idConcorrente ->
 * preço) e, da loja da pesquisa, os preços, as margens de cadastro e os custos da última compra
 * (por sku).
 */
public class PesquisaCompleta {

	private Pesquisa pesquisa;
	private Integer nLoja;
	private HashMap<Integer, Operador> operadores;
	private HashMap<Integer, Concorrente> concorrentes;
	private HashMap<String, PesquisaItens> itens;
	private HashMap<String, HashMap<Integer, Double>> precosConcorrentes;
	private Map<String, Double> precosLoja;
	/**
	 * The field is named margenCadastroLoja, but toJson writes it under the key
	 * margensCadastroLoja.
	 */
	private Map<String, Double> margenCadastroLoja;
	private HashMap<String, Double> custosLoja;

	public PesquisaCompleta() {

	}

	/**
	 * Operadores sem a senha; os preços dos concorrentes vão em "precos" (sku -> idConcorrente ->
	 * preço), os da loja em "precosLoja", "margensCadastroLoja" e "custosLoja" (sku -> valor).
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		// When the survey or nLoja is null, its key is left out, because org.json drops null
		// values. The date format passes down to the survey and item JSON.
		json.put("pesquisa", this.pesquisa != null ? this.pesquisa.toJson(sdf) : null);
		json.put("nLoja", this.nLoja);

		// Array order follows HashMap iteration, not id or insertion order.
		JSONArray operadoresJson = new JSONArray();
		if (this.operadores != null) {
			for (Operador operador : this.operadores.values()) {
				JSONObject operadorJson = operador.toJson();
				// The key senha is removed from each operator's JSON before it is added, so it
				// does not appear in the survey output.
				operadorJson.remove("senha");
				operadoresJson.put(operadorJson);
			}
		}
		json.put("operadores", operadoresJson);

		JSONArray concorrentesJson = new JSONArray();
		if (this.concorrentes != null) {
			for (Concorrente concorrente : this.concorrentes.values()) {
				concorrentesJson.put(concorrente.toJson());
			}
		}
		json.put("concorrentes", concorrentesJson);

		JSONArray itensJson = new JSONArray();
		if (this.itens != null) {
			for (PesquisaItens item : this.itens.values()) {
				itensJson.put(item.toJson(sdf));
			}
		}
		json.put("itens", itensJson);

		// JSON object keys must be strings, so each competitor id goes through toString. For
		// example, sku "789" mapped to {12: 4.99} becomes {"789": {"12": 4.99}}. Every sku must
		// map to a non-null inner map.
		JSONObject precosJson = new JSONObject();
		if (this.precosConcorrentes != null) {
			for (Map.Entry<String, HashMap<Integer, Double>> entry : this.precosConcorrentes.entrySet()) {
				JSONObject precosItemJson = new JSONObject();
				for (Map.Entry<Integer, Double> preco : entry.getValue().entrySet()) {
					// A null price removes that competitor from the item's object instead of
					// writing null.
					precosItemJson.put(preco.getKey().toString(), preco.getValue());
				}
				precosJson.put(entry.getKey(), precosItemJson);
			}
		}
		json.put("precos", precosJson);

		// Each store map becomes an object keyed by sku. A null map still yields an empty object,
		// so all three keys are always present.
		json.put("precosLoja", this.precosLoja != null ? new JSONObject(this.precosLoja) : new JSONObject());
		json.put("margensCadastroLoja", this.margenCadastroLoja != null ? new JSONObject(this.margenCadastroLoja) : new JSONObject());
		json.put("custosLoja", this.custosLoja != null ? new JSONObject(this.custosLoja) : new JSONObject());
		return json;
	}

	public Pesquisa getPesquisa() {
		return pesquisa;
	}

	public void setPesquisa(Pesquisa pesquisa) {
		this.pesquisa = pesquisa;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public HashMap<Integer, Operador> getOperadores() {
		return operadores;
	}

	public void setOperadores(HashMap<Integer, Operador> operadores) {
		this.operadores = operadores;
	}

	public HashMap<Integer, Concorrente> getConcorrentes() {
		return concorrentes;
	}

	public void setConcorrentes(HashMap<Integer, Concorrente> concorrentes) {
		this.concorrentes = concorrentes;
	}

	public HashMap<String, PesquisaItens> getItens() {
		return itens;
	}

	public void setItens(HashMap<String, PesquisaItens> itens) {
		this.itens = itens;
	}

	public HashMap<String, HashMap<Integer, Double>> getPrecosConcorrentes() {
		return precosConcorrentes;
	}

	public void setPrecosConcorrentes(HashMap<String, HashMap<Integer, Double>> precosConcorrentes) {
		this.precosConcorrentes = precosConcorrentes;
	}

	public Map<String, Double> getPrecosLoja() {
		return precosLoja;
	}

	public void setPrecosLoja(Map<String, Double> precosLoja) {
		this.precosLoja = precosLoja;
	}

	public Map<String, Double> getMargenCadastroLoja() {
		return margenCadastroLoja;
	}

	public void setMargenCadastroLoja(Map<String, Double> margenCadastroLoja) {
		this.margenCadastroLoja = margenCadastroLoja;
	}

	public HashMap<String, Double> getCustosLoja() {
		return custosLoja;
	}

	public void setCustosLoja(HashMap<String, Double> custosLoja) {
		this.custosLoja = custosLoja;
	}
}
