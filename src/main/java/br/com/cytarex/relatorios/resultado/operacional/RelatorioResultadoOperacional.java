/*
 * Top-level report model holding a period, a store (SefContribuinte) and an ordered list of
 * Resultado. It converts to and from JSON, passing the same SimpleDateFormat down to nested
 * objects. The PDF renderer reads the list in order and uses the first entry's total as its
 * percentage base.
 */
package br.com.cytarex.relatorios.resultado.operacional;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioResultadoOperacional {

	private Date periodo;
	
	private SefContribuinte loja;
	
	private ArrayList<Resultado> resultados;
	
	public RelatorioResultadoOperacional(){}
	
	/**
	 * A missing periodo or loja key leaves that field null. resultados is always set, to an empty
	 * list when the key is absent.
	 */
	public RelatorioResultadoOperacional(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException{
		this.setPeriodo(json.has("periodo") ? sdf.parse(json.getString("periodo")) : null);
		this.setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		ArrayList<Resultado> resultados = new ArrayList<Resultado>();
		if(json.has("resultados")){
			JSONArray resultadosJson = json.getJSONArray("resultados");			
			int qtdResultados = resultadosJson.length();
			for(int i=0; i<qtdResultados; i++){
				resultados.add(new Resultado(resultadosJson.getJSONObject(i), sdf));
			}
		}
		this.setResultados(resultados);
	}
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {		
		JSONObject json = new JSONObject();
		// org.json's put removes a key given a null value, so a null periodo or loja is omitted
		// rather than written as null.
		json.put("periodo", this.periodo != null ? sdf.format(this.periodo) : null);
		json.put("loja", this.loja != null ? this.loja.toJson() : null);
		JSONArray resultadosJson = new JSONArray();
		// The no-argument constructor leaves resultados null. In that case this check emits an
		// empty array.
		if(this.resultados != null){
			for(Resultado resultado:this.resultados){
				resultadosJson.put(resultado.toJson(sdf));
			}
		}
		json.put("resultados", resultadosJson);
		return json;
	}
	
	public Date getPeriodo() {
		return periodo;
	}
	
	public void setPeriodo(Date periodo) {
		this.periodo = periodo;
	}
	
	public SefContribuinte getLoja() {
		return loja;
	}
	
	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}

	public ArrayList<Resultado> getResultados() {
		return resultados;
	}

	public void setResultados(ArrayList<Resultado> resultados) {
		this.resultados = resultados;
	}
}
