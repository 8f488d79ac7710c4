package br.com.cytarex.relatorios.dashboard;

import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.Venda;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store with its sales for the queried day; the totals sum over every sale.
 */
class Loja {
	private SefContribuinte loja;
	private List<Venda> vendas;

	public Loja(SefContribuinte loja, List<Venda> vendas) {
		this.loja = loja;
		this.vendas = vendas;
	}

	/**
	 * Throws on null vendas, whereas toJson tolerates it for the array but then calls these
	 * totals.
	 */
	public double getTotalBruto() {
		return vendas.stream().mapToDouble(v -> v.getTotalBruto()).sum();
	}

	public double getTotalLiquido() {
		return vendas.stream().mapToDouble(v -> v.getTotalLiquido()).sum();
	}

	public double getTotalCancelamentos() {
		return vendas.stream().mapToDouble(v -> v.getTotalCancelado()).sum();
	}

	/**
	 * Converte o objeto em json
	 * 
	 * @param sdf instancia do simple date format que deve ser usado para converter
	 *            as datas no json
	 * @param mapSts mapSt repassado na conversão das vendas
	 * @throws JSONException
	 */
	public JSONObject toJson(SimpleDateFormat sdf, Map<String, St> mapSts) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("loja", loja.toJson());

		// Vendas
		JSONArray vendasJson = new JSONArray();
		// A null sales list yields an empty array rather than an error.
		if (vendas != null) {
			for (Venda venda : vendas) {
				vendasJson.put(venda.toJson(sdf, mapSts));
			}
		}
		json.put("vendas", vendasJson);

		// totais
		json.put("totalBruto", getTotalBruto());
		json.put("totalCancelamentos", getTotalCancelamentos());
		json.put("totalLiquido", getTotalLiquido());
		return json;
	}

	/**
	 * @return the loja
	 */
	public SefContribuinte getLoja() {
		return loja;
	}

	/**
	 * @param loja the loja to set
	 */
	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}

	/**
	 * @return the vendas
	 */
	@JsonIgnore
	public List<Venda> getVendas() {
		return vendas;
	}

	/**
	 * @param vendas the vendas to set
	 */
	public void setVendas(List<Venda> vendas) {
		this.vendas = vendas;
	}
}
