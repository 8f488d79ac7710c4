/*
 * Groups payments by account plan for the concrete report. It rebuilds that grouping from JSON
 * after the base class has read the shared filters, and it writes the whole report back to JSON
 * with a computed grand total. In JSON the grouping is an object whose keys are "group.sub"
 * strings and whose values hold the plan and its list of payments. Reading ignores those keys and
 * takes the plan from the inner object.
 */
package br.com.cytarex.relatorios.demonstrativodepagamentos;

import br.com.cytarex.modelo.PlanoDeContas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioDemonstrativoDePagamentosGeral extends RelatorioDemonstrativoDePagamentos {

	/**
	 * Iteration order follows the map passed in. The business class passes a LinkedHashMap ordered
	 * by group and then sub.
	 */
	private Map<PlanoDeContas, List<Pagamento>> pagamentosPorPlanoDeContas;
	
	public RelatorioDemonstrativoDePagamentosGeral() { super(); }

	public RelatorioDemonstrativoDePagamentosGeral(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		super(json, sdf);
		
		Map<PlanoDeContas, List<Pagamento>> pagamentosPorPlanoDeContas = new HashMap<PlanoDeContas, List<Pagamento>>();
		if (json.has("pagamentosPorPlanoDeContas")) {
			JSONObject pagamentosPorPlanoDeContasJson = json.getJSONObject("pagamentosPorPlanoDeContas");
			
			JSONArray keys = pagamentosPorPlanoDeContasJson.names();
			// JSONObject.names() returns null for an empty object, so an empty grouping gives zero
			// iterations instead of a failure.
			int tamanhoKeys = keys != null ? keys.length() : 0;
			
			for (int i = 0; i < tamanhoKeys; i++) {
				String key = keys.getString(i);
				
				JSONObject containerPlanoDeContasEPagamentosJson = pagamentosPorPlanoDeContasJson.getJSONObject(key);
				List<Pagamento> pagamentos = new ArrayList<Pagamento>();
				JSONArray pagamentosJson = containerPlanoDeContasEPagamentosJson.getJSONArray("pagamentos");
				int tamanhoPagamentos = pagamentosJson.length();
				for (int j = 0; j < tamanhoPagamentos; j++) {
					pagamentos.add(new Pagamento(pagamentosJson.getJSONObject(j), sdf));
				}
				
				pagamentosPorPlanoDeContas.put(new PlanoDeContas(containerPlanoDeContasEPagamentosJson.getJSONObject("planoDeContas")), pagamentos);
			}
		}
		this.setPagamentosPorPlanoDeContas(pagamentosPorPlanoDeContas);
	}

	@Override
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException{
		JSONObject json = new JSONObject();
		
		// org.json drops a key when it is put with null. A missing date or store is therefore left
		// out, and the constructor's has() checks turn it back into null.
		json.put("dataInicial", this.getDataInicial() != null ? sdf.format(this.getDataInicial()) : null);
		json.put("dataFinal", this.getDataFinal() != null ? sdf.format(this.getDataFinal()) : null);
		json.put("loja", this.getLoja() != null ? this.getLoja().toJson() : null);
		json.put("contabilizado", this.getContabilizado());
		
		if (this.getPlanosPais() != null) {
			JSONObject planosPaisJson = new JSONObject();
			
			for (Integer key : this.getPlanosPais().keySet()) {
				planosPaisJson.put(String.valueOf(key), this.getPlanosPais().get(key).toJson());
			}
			
			json.put("planosPais", planosPaisJson);
		}
		
		if (this.getPlanosDeContaSelecionados() != null) {
			JSONArray planosDeContaSelecionadosJson = new JSONArray();
			
			for (String plano : this.getPlanosDeContaSelecionados()) {
				planosDeContaSelecionadosJson.put(plano);
			}
			
			json.put("planosDeContaSelecionados", planosDeContaSelecionadosJson);
		}
		
		if (this.getPlanosGruposESubs() != null) {
			JSONArray planosGruposESubsJson = new JSONArray();
			for (Map.Entry<Integer, Integer> entry : this.getPlanosGruposESubs()) {
				JSONArray planoGrupoESubJson = new JSONArray();
				planoGrupoESubJson.put(entry.getKey());
				planoGrupoESubJson.put(entry.getValue());
				planosGruposESubsJson.put(planoGrupoESubJson);
			}
			json.put("planosGruposESubs", planosGruposESubsJson);
		}
		
		JSONObject pagamentosPorPlanoDeContasJson = new JSONObject();
		
		if (pagamentosPorPlanoDeContas != null) {
			for (Map.Entry<PlanoDeContas, List<Pagamento>> entry : pagamentosPorPlanoDeContas.entrySet()) {
				JSONObject containerPlanoDeContasEPagamentosJson = new JSONObject();
				JSONArray pagamentosJson = new JSONArray();

				for (Pagamento pagamento : entry.getValue()) {
					pagamentosJson.put(pagamento.toJson(sdf));
				}

				PlanoDeContas planoDeContas = entry.getKey();
				containerPlanoDeContasEPagamentosJson.put("planoDeContas", planoDeContas.toJson());
				containerPlanoDeContasEPagamentosJson.put("pagamentos", pagamentosJson);

				// The key is group and sub joined by a dot, so group 3 sub 12 gives "3.12". Two
				// plans with the same pair would overwrite each other here.
				pagamentosPorPlanoDeContasJson.put(String.valueOf(planoDeContas.getPlanoGrupo()) + "." + String.valueOf(planoDeContas.getPlanoSub()), containerPlanoDeContasEPagamentosJson);
			}
		}
		
		// This key is always written, as an empty object when there is no map, so a reader always
		// finds it.
		json.put("pagamentosPorPlanoDeContas", pagamentosPorPlanoDeContasJson);
		
		// The total is output only. The JSON constructor does not read it back; it is recomputed
		// by getTotalGeral each time.
		json.put("totalGeral", this.getTotalGeral());
		
		return json;
	}

	/**
	 * Sums getRealizado over every payment in every plan list. A null map, or lists with no
	 * payments, gives 0. Payments of 10.5 and 4.5 in one plan and 20 in another give 35.0.
	 */
	@Override
	public double getTotalGeral() {
		if (pagamentosPorPlanoDeContas == null)
			return 0;
		return pagamentosPorPlanoDeContas.values().stream().flatMap(l -> l.stream()).mapToDouble(Pagamento::getRealizado).sum();
	}

	public Map<PlanoDeContas, List<Pagamento>> getPagamentosPorPlanoDeContas() {
		return pagamentosPorPlanoDeContas;
	}

	public void setPagamentosPorPlanoDeContas(Map<PlanoDeContas, List<Pagamento>> pagamentosPorPlanoDeContas) {
		this.pagamentosPorPlanoDeContas = pagamentosPorPlanoDeContas;
	}
}
