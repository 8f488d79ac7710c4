/*
 * Holds one store's sales for a single month and year, split by payment category (FINALIZADORA),
 * and renders them as JSON. Totals are summed from the TotalFinalizadora values in the map each
 * time they are asked for, so nothing is cached. toJson adds each category's share of the month
 * and its amount to that category's own JSON.
 */
package br.com.cytarex.relatorios.vendas.formasdepagamento;

import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.utils.GeneralUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeriodoVendaMesAno
{
	private int mes;
	private int ano;
	/**
	 * Filled by RelatorioDeVendasRN with one entry per FINALIZADORA constant; every method except
	 * toJson and the accessors requires it to be non-null.
	 */
	private Map<FINALIZADORA, TotalFinalizadora> finalizadoras;
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("mes", this.mes);
		json.put("ano", this.ano);
		JSONArray totaisFinalizadorasJson = new JSONArray();
		if(this.finalizadoras != null)
		{
			// Both maps are built once before the loop, and they are keyed by the same
			// getFinalizadora values that are looked up below, so each entry finds its share and
			// amount.
			Map<FINALIZADORA, Double> percentuaisFinalizadoras = getPercentualPorFinalizadora(),
							  totaisFinalizadoras = getTotaisPorFinalizadoras();
			for(TotalFinalizadora totalFinalizadora:this.finalizadoras.values())
			{
				JSONObject finalizadoraJson = totalFinalizadora.toJson();
				finalizadoraJson.put("participacaoVendas", percentuaisFinalizadoras.get(totalFinalizadora.getFinalizadora()));
				finalizadoraJson.put("totalVendas", totaisFinalizadoras.get(totalFinalizadora.getFinalizadora()));
				totaisFinalizadorasJson.put(finalizadoraJson);
			}
		}
		json.put("totaisFinalizadoras", totaisFinalizadorasJson);
		// With no categories the month total is written as 0 without calling getTotalVendas, which
		// would dereference the null map.
		json.put("totalVendas", this.finalizadoras != null ? getTotalVendas() : 0d);
		return json;
	}
	
	public Map<FINALIZADORA, Double> getPercentualPorFinalizadora()
	{
		final double totalVendas = getTotalVendas();
		final Map<FINALIZADORA, Double> participacoesFinalizadoras = new HashMap<>();
		// The month total is taken once, so categories of 60 and 40 give calculaPercentual(100,
		// 60) and calculaPercentual(100, 40).
		this.finalizadoras.values().forEach(t -> participacoesFinalizadoras.put(t.getFinalizadora(), GeneralUtils.calculaPercentual(totalVendas, t.getTotalVendas())));
		return participacoesFinalizadoras;
	}
	
	public Map<FINALIZADORA, Double> getTotaisPorFinalizadoras()
	{
		Map<FINALIZADORA, Double> map = new HashMap<>();
		this.finalizadoras.values().forEach(f -> map.put(f.getFinalizadora(), f.getTotalVendas()));
		return map;
	}
	
	public double getTotalVendas()
	{
		return this.finalizadoras.values().stream().mapToDouble(t -> t.getTotalVendas()).sum();
	}

	public int getMes()
	{
		return mes;
	}

	public void setMes(int mes)
	{
		this.mes = mes;
	}

	public int getAno()
	{
		return ano;
	}

	public void setAno(int ano)
	{
		this.ano = ano;
	}

	public Map<FINALIZADORA, TotalFinalizadora> getFinalizadoras()
	{
		return finalizadoras;
	}

	public void setFinalizadoras(Map<FINALIZADORA, TotalFinalizadora> finalizadoras)
	{
		this.finalizadoras = finalizadoras;
	}

	/**
	 * Identity is month and year only, and the category map is ignored, so periods of different
	 * stores for the same month compare equal.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ano;
		result = prime * result + mes;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PeriodoVendaMesAno other = (PeriodoVendaMesAno) obj;
		if (ano != other.ano)
			return false;
		if (mes != other.mes)
			return false;
		return true;
	}
}
