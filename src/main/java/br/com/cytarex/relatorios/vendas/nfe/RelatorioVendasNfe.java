/*
 * Holds the result of a sales report for one store over a date range: the store, the two dates,
 * the per-item lines and the overall total. The JSON constructor and toJson convert it to and from
 * org.json objects. Both take a caller-supplied SimpleDateFormat, and the same pattern must be
 * used on both sides for dates to survive the round trip.
 */
package br.com.cytarex.relatorios.vendas.nfe;

import br.com.cytarex.modelo.ItemCompras;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioVendasNfe {
	
	private SefContribuinte loja;
	
	private Date dataInicial;
	
	private Date dataFinal;
	
	private List<ItemCompras> itens;
	
	private Double valorTotal;
	
	public RelatorioVendasNfe() {
	}

	/**
	 * Each key is optional: a missing store or date leaves the field null. itens always ends up as
	 * a list, empty when the key is absent. Each item is built with the same date format.
	 */
	public RelatorioVendasNfe(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		this.setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		this.setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		this.itens = new ArrayList<>();
		if(json.has("itens")) {
			JSONArray itensJson = json.getJSONArray("itens");
			final int tamanho = itensJson.length();
			for (int i = 0; i < tamanho; i++) {
				this.itens.add(new ItemCompras(itensJson.getJSONObject(i), sdf));
			}
		}
		// isNull is true both for an absent key and for an explicit JSON null, so either case
		// leaves valorTotal null instead of failing in getDouble.
		this.setValorTotal(!json.isNull("valorTotal") ? json.getDouble("valorTotal") : null);
	}
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		// org.json drops a key when put is given a null value, so null fields are left out of the
		// output, matching the has checks in the constructor.
		json.put("loja", this.loja != null ? this.loja.toJson() : null);
		json.put("dataInicial", this.dataInicial != null ? sdf.format(this.dataInicial) : null);
		json.put("dataFinal", this.dataFinal != null ? sdf.format(this.dataFinal) : null);
		JSONArray itensjson = new JSONArray();
		// itens can be null after setItens(null); an empty array is written in that case.
		if(this.itens != null) {
			for (ItemCompras item : this.itens) {
				itensjson.put(item.toJson(sdf));
			}
		}
		json.put("itens", itensjson);
		json.put("valorTotal", this.valorTotal);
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

	public List<ItemCompras> getItens() {
		return itens;
	}

	public void setItens(List<ItemCompras> itens) {
		this.itens = itens;
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}
}
