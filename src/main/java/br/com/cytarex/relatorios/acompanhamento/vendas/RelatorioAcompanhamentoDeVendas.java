/*
 * Holds one sales follow-up report: the filters it was built with (date, store, optional ECF
 * number, optional finalizadora, refresh, maximum sangria) and, for each ECF, a list of totals.
 * The JSON constructor and toJson mirror each other and use the same caller-supplied
 * SimpleDateFormat for every date, so both sides must use the same pattern. In JSON, each map
 * entry becomes one element of "totaisEcfs" holding "nEcf" and a "totaisFinalizadoras" array. Each
 * item of that array is read and written by TotalEcfFinalizadora.
 */
package br.com.cytarex.relatorios.acompanhamento.vendas;

import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioAcompanhamentoDeVendas {
	private Date data;
	private SefContribuinte loja;
	private Integer nEcf;
	private FINALIZADORA finalizadora;
	private Integer refresh;
	private Double sangriaMaxima;
	/**
	 * Keyed by ECF number. Insertion order is the order in which ECFs are written to JSON, and the
	 * business class fills it already sorted by ECF number.
	 */
	private LinkedHashMap<Integer, List<TotalEcfFinalizadora>> totaisEcfsFinalizadoras;
	
	public RelatorioAcompanhamentoDeVendas() {}
	
	/**
	 * A missing key leaves its field null. A "finalizadora" string that is not a FINALIZADORA
	 * constant makes valueOf throw IllegalArgumentException, and a date that does not match sdf
	 * throws ParseException.
	 */
	public RelatorioAcompanhamentoDeVendas(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		setData((json.has("data") ? sdf.parse(json.getString("data")) : null));
		setLoja((json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null));
		setnEcf((json.has("nEcf") ? json.getInt("nEcf") : null));
		setFinalizadora((json.has("finalizadora") ? FINALIZADORA.valueOf(json.getString("finalizadora")) : null));
		setRefresh((json.has("refresh") ? json.getInt("refresh") : null));
		setSangriaMaxima((json.has("sangriaMaxima") ? json.getDouble("sangriaMaxima") : null));
		
		// Created even when "totaisEcfs" is absent, so after parsing the field is an empty map,
		// never null.
		LinkedHashMap<Integer, List<TotalEcfFinalizadora>> ecfs = new LinkedHashMap<>();
		
		if(json.has("totaisEcfs")){
			JSONArray totaisEcfsJson = json.getJSONArray("totaisEcfs");
		
			int tamanhoEcfs = totaisEcfsJson.length();
			
			for (int i = 0; i < tamanhoEcfs; i++) {
				JSONObject ecfJson = totaisEcfsJson.getJSONObject(i);
				// Every element must carry both "totaisFinalizadoras" and "nEcf", because
				// getJSONArray and getInt throw JSONException when the key is missing.
				JSONArray totaisFinalizadorasJson = ecfJson.getJSONArray("totaisFinalizadoras");
				
				int tamanhoFinalizadoras = totaisFinalizadorasJson.length();
				
				// Elements that repeat an nEcf are merged. For example, nEcf 3 appearing twice,
				// with 2 and then 1 items, ends as one entry of 3 items that keeps the position of
				// the first occurrence.
				List<TotalEcfFinalizadora> totaisFinalizadoras = ecfs.get(ecfJson.getInt("nEcf"));
				if(totaisFinalizadoras == null)
					totaisFinalizadoras = new ArrayList<TotalEcfFinalizadora>();
				
				for (int j = 0; j < tamanhoFinalizadoras; j++)
					totaisFinalizadoras.add(new TotalEcfFinalizadora(totaisFinalizadorasJson.getJSONObject(j), sdf));
				
				ecfs.put(ecfJson.getInt("nEcf"), totaisFinalizadoras);
				
			}
		}
				
		setTotaisEcfsFinalizadoras(ecfs);
	}
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException{
		JSONObject json = new JSONObject();
		
		// Null fields are passed straight to put. With org.json this leaves the key out, and the
		// constructor then reads it back as null.
		json.put("data", (data != null ? sdf.format(data) : null));
		json.put("loja", (loja != null ? loja.toJson() : null));
		json.put("nEcf", nEcf);
		json.put("finalizadora", finalizadora);
		json.put("refresh", refresh);
		json.put("sangriaMaxima", sangriaMaxima);
		JSONArray totaisEcfsJson = new JSONArray();
		
		// A null map still produces an empty "totaisEcfs" array, so the key is always present in
		// the output.
		if(totaisEcfsFinalizadoras != null){
			for (Map.Entry<Integer, List<TotalEcfFinalizadora>> entry : totaisEcfsFinalizadoras.entrySet()) {
				JSONObject ecfJson = new JSONObject();
				ecfJson.put("nEcf", entry.getKey());
				JSONArray totaisFinalizadorasJson = new JSONArray();
				
				for (TotalEcfFinalizadora totalFinalizadora : entry.getValue()) 
					totaisFinalizadorasJson.put(totalFinalizadora.toJson(sdf));
				
				ecfJson.put("totaisFinalizadoras", totaisFinalizadorasJson);
				totaisEcfsJson.put(ecfJson);
			}
		}
		
		json.put("totaisEcfs", totaisEcfsJson);
		
		return json;
	}
	
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	public SefContribuinte getLoja() {
		return loja;
	}
	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}
	public Integer getnEcf() {
		return nEcf;
	}
	public void setnEcf(Integer nEcf) {
		this.nEcf = nEcf;
	}
	public FINALIZADORA getFinalizadora() {
		return finalizadora;
	}
	public void setFinalizadora(FINALIZADORA finalizadora) {
		this.finalizadora = finalizadora;
	}
	public Integer getRefresh() {
		return refresh;
	}
	public void setRefresh(Integer refresh) {
		this.refresh = refresh;
	}

	public Double getSangriaMaxima() {
		return sangriaMaxima;
	}

	public void setSangriaMaxima(Double sangriaMaxima) {
		this.sangriaMaxima = sangriaMaxima;
	}

	public LinkedHashMap<Integer, List<TotalEcfFinalizadora>> getTotaisEcfsFinalizadoras() {
		return totaisEcfsFinalizadoras;
	}

	public void setTotaisEcfsFinalizadoras(
			LinkedHashMap<Integer, List<TotalEcfFinalizadora>> totaisEcfsFinalizadoras) {
		this.totaisEcfsFinalizadoras = totaisEcfsFinalizadoras;
	}
}
