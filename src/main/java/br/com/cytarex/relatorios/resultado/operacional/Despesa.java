/*
 * Holds a described group of bills (ContasAPagar) arranged by chart-of-accounts entry
 * (PlanoDeContas) in an insertion-ordered map. The JSON constructor rebuilds the map bill by bill
 * through adicionaContaDePlano. toJson writes it back with a computed total per plan and an
 * overall total from getTotal.
 */
package br.com.cytarex.relatorios.resultado.operacional;

import br.com.cytarex.modelo.ContasAPagar;
import br.com.cytarex.modelo.PlanoDeContas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Despesa {
	
	private String descricao;
	
	/**
	 * Iteration and JSON output list plans in the order their first bill was added. Grouping
	 * depends on PlanoDeContas equality, so equal plans share one list.
	 */
	private LinkedHashMap<PlanoDeContas, List<ContasAPagar>> totaisPlanos = new LinkedHashMap<PlanoDeContas, List<ContasAPagar>>();	

	public Despesa(){}

	/**
	 * Each totaisPlanos entry builds a new PlanoDeContas and passes its bills to
	 * adicionaContaDePlano. An entry without a contas array adds nothing, so that plan is dropped.
	 * Any stored totals in the input are ignored and recomputed.
	 */
	public Despesa(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
		if(json.has("totaisPlanos")){
			JSONArray totaisPlanosJson = json.getJSONArray("totaisPlanos");
			int qtdPlanos = totaisPlanosJson.length();
			for(int i=0; i<qtdPlanos; i++){
				JSONObject planoJson = totaisPlanosJson.getJSONObject(i);
				PlanoDeContas plano = new PlanoDeContas(planoJson);
				if(planoJson.has("contas")){
					JSONArray contasJson = planoJson.getJSONArray("contas");
					int qtdContas = contasJson.length();
					for(int j=0; j<qtdContas; j++){
						ContasAPagar conta = new ContasAPagar(contasJson.getJSONObject(j), sdf);
						adicionaContaDePlano(plano, conta);
					}
				}
			}
		}
	}

	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		// org.json's put with a null value removes the key, so a null descricao is simply absent
		// from the output.
		json.put("descricao", this.descricao);
		json.put("total", this.getTotal());
		JSONArray totaisPlanosJson = new JSONArray();
		if(this.totaisPlanos != null){
			JSONObject totalPlanoJson;
			JSONArray contasJson;
			Double totalPlano;
			for(Map.Entry<PlanoDeContas, List<ContasAPagar>> entry:this.totaisPlanos.entrySet()){
				totalPlanoJson = entry.getKey().toJson();
				List<ContasAPagar> contas = entry.getValue();
				contasJson = new JSONArray();				
				// Sum for this plan only, e.g. bills of 100.50 and 49.50 give totalPlano 150.00.
				totalPlano = 0.00;
				for(ContasAPagar conta:contas){
					contasJson.put(conta.toJson(sdf));
					totalPlano += conta.getValor();
				}
				totalPlanoJson.put("contas", contasJson);
				totalPlanoJson.put("totalPlano", totalPlano);			
				totaisPlanosJson.put(totalPlanoJson);
			}
		}
		json.put("totaisPlanos", totaisPlanosJson);
		return json;
	}	
	
	/**
	 * The list is created on a plan's first bill and appended to afterwards, so a plan appears in
	 * the map only with at least one bill.
	 */
	public void adicionaContaDePlano(PlanoDeContas plano, ContasAPagar conta){		
		List<ContasAPagar> contasJaContabilizada = this.totaisPlanos.get(plano);
		if(contasJaContabilizada == null){
			contasJaContabilizada = new ArrayList<ContasAPagar>();
			contasJaContabilizada.add(conta);
			this.totaisPlanos.put(plano, contasJaContabilizada);
		}else{
			contasJaContabilizada.add(conta);
		}		
	}

	public LinkedHashMap<PlanoDeContas, List<ContasAPagar>> getTotaisPlanos() {
		return totaisPlanos;
	}

	public Double getTotal() {
		// An empty map sums to 0.0.
		return this.totaisPlanos.values().stream().flatMap(cts -> cts.stream()).mapToDouble(ContasAPagar::getValor).sum();
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}	
}
