/*
 * Holds the shared filters and context of a payments statement report: the date range, the store,
 * the contabilizado flag, parent plans keyed by number, selected plan descriptions and the chosen
 * (group, sub) plan pairs. It also rebuilds these from JSON using a date format the caller
 * supplies. Subclasses add the report body, its JSON output and its grand total. The constructor
 * here reads the same keys that the general subclass writes, so the two must stay in step.
 */
package br.com.cytarex.relatorios.demonstrativodepagamentos;

import br.com.cytarex.modelo.PlanoDeContas;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RelatorioDemonstrativoDePagamentos {

	private Date dataInicial;
	private Date dataFinal;
	private SefContribuinte loja;
	private int contabilizado;
	private Map<Integer, PlanoDeContas> planosPais;
	private String[] planosDeContaSelecionados;
	//entradas nas quais a chave é um plano grupo e o valor é um plano sub
	private Map.Entry<Integer, Integer>[] planosGruposESubs;
	
	public RelatorioDemonstrativoDePagamentos() {}

	/**
	 * Every key is optional. A missing date, store or array leaves its field null, a missing
	 * contabilizado becomes 0, and a missing planosPais still yields an empty map. Dates must
	 * match the given SimpleDateFormat pattern, or a ParseException escapes.
	 */
	public RelatorioDemonstrativoDePagamentos(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		this.setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		this.setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		this.setContabilizado(json.has("contabilizado") ? json.getInt("contabilizado") : 0);
		
		Map<Integer, PlanoDeContas> planosPais = new HashMap<Integer, PlanoDeContas>();
		if (json.has("planosPais")) {
			JSONObject planosPaisJson = json.getJSONObject("planosPais");
		
			JSONArray keys = planosPaisJson.names();
			int tamanho = keys.length();

			for (int i = 0; i < tamanho; i++) {
				String key = keys.getString(i);
				// Keys of planosPais are JSON strings and are turned back into Integer here. A key
				// such as "12" becomes 12, and a non-numeric key throws NumberFormatException.
				planosPais.put(Integer.valueOf(key), new PlanoDeContas(planosPaisJson.getJSONObject(key)));
			}
		}
		this.setPlanosPais(planosPais);
		
		if (json.has("planosDeContaSelecionados")) {
			JSONArray planosDeContaSelecionadosJson = json.getJSONArray("planosDeContaSelecionados");
			int tamanho = planosDeContaSelecionadosJson.length();
			String[] planosDeContaSelecionados = new String[tamanho];
			for (int i = 0; i < tamanho; i++) {
				planosDeContaSelecionados[i] = planosDeContaSelecionadosJson.getString(i);
			}
			this.setPlanosDeContaSelecionados(planosDeContaSelecionados);
		}
		
		if (json.has("planosGruposESubs")) {
			List<Map.Entry<Integer, Integer>> entryList = new ArrayList<Map.Entry<Integer, Integer>>();
			
			JSONArray planosGruposESubsJson = json.getJSONArray("planosGruposESubs");
			int tamanho = planosGruposESubsJson.length();
			for(int i = 0; i < tamanho; i++) {
				// Each element is a two-item array read as [group, sub]. For [3, 12] the entry is
				// 3 -> 12, and any items past index 1 are ignored.
				JSONArray planoGrupoESubJson = planosGruposESubsJson.getJSONArray(i);
				entryList.add(new AbstractMap.SimpleEntry<Integer, Integer>(planoGrupoESubJson.getInt(0), planoGrupoESubJson.getInt(1)));
			}
			// The list is copied into an array because the field is an array of entries. Generic
			// arrays cannot be created directly, so a raw SimpleEntry array is built and assigned.
			this.setPlanosGruposESubs(entryList.stream().toArray(AbstractMap.SimpleEntry[]::new));
		}
	}

	public abstract JSONObject toJson(SimpleDateFormat sdf) throws JSONException;

	public abstract double getTotalGeral();
	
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

	public int getContabilizado() {
		return contabilizado;
	}

	public void setContabilizado(int contabilizado) {
		this.contabilizado = contabilizado;
	}

	public Map<Integer, PlanoDeContas> getPlanosPais() {
		return planosPais;
	}

	public void setPlanosPais(Map<Integer, PlanoDeContas> planosPais) {
		this.planosPais = planosPais;
	}

	public String[] getPlanosDeContaSelecionados() {
		return planosDeContaSelecionados;
	}

	public void setPlanosDeContaSelecionados(String[] planosDeContaSelecionados) {
		this.planosDeContaSelecionados = planosDeContaSelecionados;
	}

	public Map.Entry<Integer, Integer>[] getPlanosGruposESubs() {
		return planosGruposESubs;
	}

	public void setPlanosGruposESubs(Map.Entry<Integer, Integer>[] planosGruposESubs) {
		this.planosGruposESubs = planosGruposESubs;
	}
}
