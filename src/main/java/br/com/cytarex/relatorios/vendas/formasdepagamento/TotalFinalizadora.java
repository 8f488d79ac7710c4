/*
 * Groups one payment category's monthly sales by payment form. It derives the category total, each
 * form's amount and each form's share of the category, and recomputes them from the map on every
 * call.
 */
package br.com.cytarex.relatorios.vendas.formasdepagamento;

import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.utils.GeneralUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalFinalizadora
{
	private FINALIZADORA finalizadora;
	/**
	 * Keyed by payment form; the totals below require it to be non-null, while toJson treats null
	 * as having no forms.
	 */
	private Map<String, TotalFormaPagamento> totaisFormasDePagamento;
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("finalizadora", this.finalizadora);
		JSONArray totaisFormasDePagamentoJson = new JSONArray();
		if(this.totaisFormasDePagamento != null)
			for(TotalFormaPagamento total:this.totaisFormasDePagamento.values())
				totaisFormasDePagamentoJson.put(total.toJson());
		json.put("totaisFormasDePagamento", totaisFormasDePagamentoJson);
		return json;
	}
	
	public Map<TotalFormaPagamento, Double> getTotaisPorFormasDePagamento()
	{
		Map<TotalFormaPagamento, Double> totaisFormas = new HashMap<>();
		this.totaisFormasDePagamento.values().forEach(t -> totaisFormas.put(t, t.getTotalVendas()));
		return totaisFormas;
	}
	
	public Map<TotalFormaPagamento, Double> getParticipacoesPorFormasDePagamento()
	{
		// Shares are relative to this category only, e.g. forms of 20 and 80 give
		// calculaPercentual(100, 20) and calculaPercentual(100, 80).
		final double totalVendas = getTotalVendas();
		Map<TotalFormaPagamento, Double> participacoesFormas = new HashMap<>();
		this.totaisFormasDePagamento.values().forEach(t -> participacoesFormas.put(t, GeneralUtils.calculaPercentual(totalVendas, t.getTotalVendas())));
		return participacoesFormas;
	}
	
	public double getTotalVendas()
	{
		// An empty map sums to 0.
		return this.totaisFormasDePagamento.values().stream().mapToDouble(TotalFormaPagamento::getTotalVendas).sum();
	}

	public FINALIZADORA getFinalizadora()
	{
		return finalizadora;
	}

	public void setFinalizadora(FINALIZADORA finalizadora)
	{
		this.finalizadora = finalizadora;
	}

	public Map<String, TotalFormaPagamento> getTotaisFormasDePagamento()
	{
		return totaisFormasDePagamento;
	}

	public void setTotaisFormasDePagamento(Map<String, TotalFormaPagamento> totaisFormasDePagamento)
	{
		this.totaisFormasDePagamento = totaisFormasDePagamento;
	}
}
