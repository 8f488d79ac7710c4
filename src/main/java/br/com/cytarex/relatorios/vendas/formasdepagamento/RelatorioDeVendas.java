/*
 * Aggregates per-store monthly sales into report totals and JSON, for the chosen period and
 * optionally for the same months one year earlier. Each store number maps to its list of
 * PeriodoVendaMesAno. Every total here flattens those lists and sums the period totals, which are
 * in turn sums of category and payment-form totals. toJson writes both period maps store by store,
 * then the two grand totals, then one entry per category with its amount and share. It adds the
 * prior-period figures only when comparaComPeriodoAnterior is set.
 */
package br.com.cytarex.relatorios.vendas.formasdepagamento;

import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.utils.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioDeVendas
{
	private Date dataInicial;
	private Date dataFinal;
	private Map<Integer, List<PeriodoVendaMesAno>> vendasPorLoja; // vendasPorLoja -> [loja -> totaisPorMesAno]
	/**
	 * When true, toJson expects vendasPorLojaPeriodoAnterior to hold data for every category found
	 * in vendasPorLoja.
	 */
	private boolean comparaComPeriodoAnterior;
	private Map<Integer, List<PeriodoVendaMesAno>> vendasPorLojaPeriodoAnterior;
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException
	{
		JSONObject json = new JSONObject();
		// Both dates must be non-null here, and the caller's formatter decides the date pattern.
		json.put("dataInicial", sdf.format(this.dataInicial));
		json.put("dataFinal", sdf.format(this.dataFinal));
		json.put("comparaComPeriodoAnterior", this.comparaComPeriodoAnterior);
		JSONObject vendasPorLojaJson = new JSONObject();
		if(this.vendasPorLoja != null)
		{
			for(Map.Entry<Integer, List<PeriodoVendaMesAno>> entry:this.vendasPorLoja.entrySet())
			{
				JSONArray periodosJson = new JSONArray();
				for(PeriodoVendaMesAno periodo:entry.getValue())
				{
					periodosJson.put(periodo.toJson());
				}
				// Store numbers become string keys because JSON object keys are strings.
				vendasPorLojaJson.put(entry.getKey().toString(), periodosJson);
			}
		}
		json.put("vendasPorLoja", vendasPorLojaJson);
		// Written even when no comparison was requested, as an empty object if the map is null, so
		// the JSON always has this key.
		JSONObject vendasPorLojaPeriodoAnteriorJson = new JSONObject();
		if(this.vendasPorLojaPeriodoAnterior != null)
		{
			for(Map.Entry<Integer, List<PeriodoVendaMesAno>> entry:this.vendasPorLojaPeriodoAnterior.entrySet())
			{
				JSONArray periodosJson = new JSONArray();
				for(PeriodoVendaMesAno periodo:entry.getValue())
				{
					periodosJson.put(periodo.toJson());
				}
				vendasPorLojaPeriodoAnteriorJson.put(entry.getKey().toString(), periodosJson);
			}
		}
		json.put("vendasPorLojaPeriodoAnterior", vendasPorLojaPeriodoAnteriorJson);
		double totalVendas = getTotalVendas();
		json.put("totalVendas", totalVendas);
		double totalVendasPeriodoAnterior = getTotalVendasPeriodoAnterior();
		json.put("totalVendasPeriodoAnterior", totalVendasPeriodoAnterior);
		JSONArray totaisFinalizadorasJson = new JSONArray();
		// Categories come from the current-period map; when vendasPorLoja is null that map is
		// empty and the array stays empty.
		Map<FINALIZADORA, Double> mapTotaisFinalizadoras = getTotaisFinalizadoras(), mapTotaisFinalizadorasPeriodoAnterior = getTotaisFinalizadorasPeriodoAnterior();
		for(Map.Entry<FINALIZADORA, Double> entry:mapTotaisFinalizadoras.entrySet())
		{
			JSONObject finalizadoraJson = new JSONObject();
			finalizadoraJson.put("nome", entry.getKey().toString());
			double totalVendasFinalizadora = entry.getValue();
			finalizadoraJson.put("totalVendas", totalVendasFinalizadora);
			finalizadoraJson.put("participacao", GeneralUtils.calculaPercentual(totalVendas, totalVendasFinalizadora));
			if(this.comparaComPeriodoAnterior)
			{
				// Unboxing needs the prior map to contain every category, which
				// getTotaisFinalizadorasPeriodoAnterior gives only when
				// vendasPorLojaPeriodoAnterior is set; RelatorioDeVendasRN sets it whenever the
				// flag is true.
				double totalVendasFinalizadoraPeriodoAnterior = mapTotaisFinalizadorasPeriodoAnterior.get(entry.getKey());
				finalizadoraJson.put("totalVendasPeriodoAnterior", totalVendasFinalizadoraPeriodoAnterior);
				// Each share is relative to its own period's grand total, e.g.
				// calculaPercentual(120, 30) now against calculaPercentual(100, 30) a year
				// earlier.
				finalizadoraJson.put("participacaoPeriodoAnterior", GeneralUtils.calculaPercentual(totalVendasPeriodoAnterior, totalVendasFinalizadoraPeriodoAnterior));
			}
			totaisFinalizadorasJson.put(finalizadoraJson);
		}
		json.put("totaisFinalizadoras", totaisFinalizadorasJson);
		return json;
	}
	
	public Map<FINALIZADORA, Double> getTotaisFinalizadoras()
	{
		Map<FINALIZADORA, Double> map = new HashMap<>();
		if(this.vendasPorLoja != null)
		{
			// Every category gets an entry. For each one, all periods of all stores are flattened
			// and the matching value from each period's per-category totals is summed, e.g. 50 in
			// one month plus 70 in the next gives 120, and a category with no sales gives 0.
			for(FINALIZADORA finalizadora:FINALIZADORA.values())
				map.put(finalizadora,
						this.vendasPorLoja.values().stream()
												   .flatMap(l -> l.stream())
												   .map(p -> p.getTotaisPorFinalizadoras().entrySet()
												   															 .stream()
												   															 .filter(entry -> entry.getKey().equals(finalizadora))
												   															 .mapToDouble(e -> e.getValue()))
											   .mapToDouble(d -> d.sum()).sum());
			return map;
		}
		else
			return map;
	}
	
	public Map<FINALIZADORA, Double> getTotaisFinalizadorasPeriodoAnterior()
	{
		Map<FINALIZADORA, Double> map = new HashMap<>();
		if(this.vendasPorLojaPeriodoAnterior != null)
		{
			// Same summation as getTotaisFinalizadoras, over the prior-year map; the result is
			// empty when that map is null.
			for(FINALIZADORA finalizadora:FINALIZADORA.values())
				map.put(finalizadora,
						this.vendasPorLojaPeriodoAnterior.values().stream()
												   .flatMap(l -> l.stream())
												   .map(p -> p.getTotaisPorFinalizadoras().entrySet()
												   		    .stream()
												   		    .filter(entry -> entry.getKey().equals(finalizadora))
												   		    .mapToDouble(e -> e.getValue()))
											   .mapToDouble(d -> d.sum()).sum());
			return map;
		}
		else
			return map;
	}
	
	/**
	 * The denominator is the current-period grand total and each numerator is the
	 * current-period store total, so vendasPorLoja must be non-null here.
	 */
	public Map<Integer, Double> getPercentualPorLoja()
	{
		final double totalVendas = this.vendasPorLoja.values().stream()
										 			  .flatMap(Collection::stream)
										 			  .mapToDouble(PeriodoVendaMesAno::getTotalVendas).sum();
		Map<Integer, Double> totaisLojas = new HashMap<>();
		// Each store's share is its summed periods over the grand total, e.g. stores with 300 and
		// 100 give calculaPercentual(400, 300) and calculaPercentual(400, 100).
		this.vendasPorLoja.entrySet()
						  .forEach(l -> totaisLojas.put(l.getKey(),
								 					    GeneralUtils.calculaPercentual(totalVendas, l.getValue()
								 					    												 .stream()
								 					    												 .mapToDouble(PeriodoVendaMesAno::getTotalVendas)
								 					    												 .sum())));
		return totaisLojas;
	}
	
	public Map<Integer, Double> getTotaisPorLoja()
	{
		Map<Integer, Double> totaisLojas = new HashMap<>();
		// Unlike getTotalVendas this has no null guard, so vendasPorLoja must be set before it is
		// called.
		this.vendasPorLoja.entrySet().forEach(l -> totaisLojas.put(l.getKey(), 
				 												   l.getValue()
				 														   			  .stream()
				 														   			  .mapToDouble(PeriodoVendaMesAno::getTotalVendas)
				 														   			  .sum()));
		return totaisLojas;
	}
	
	public double getTotalVendasPeriodoAnterior()
	{
		// Returns 0 when no comparison data was stored, so toJson can always write this field.
		if(this.vendasPorLojaPeriodoAnterior != null)
			return this.vendasPorLojaPeriodoAnterior.values().stream()
					   										 .flatMap(l -> l.stream())
					   										 .mapToDouble(PeriodoVendaMesAno::getTotalVendas)
					   										 .sum();
		else
			return 0;
	}
	
	public double getTotalVendas()
	{
		if(this.vendasPorLoja != null)
			return this.vendasPorLoja.values().stream()
											  .flatMap(l -> l.stream())
											  .mapToDouble(PeriodoVendaMesAno::getTotalVendas)
											  .sum();
		else
			return 0;
	}
	
	public Date getDataInicial()
	{
		return dataInicial;
	}
	
	public void setDataInicial(Date dataInicial)
	{
		this.dataInicial = dataInicial;
	}
	
	public Date getDataFinal()
	{
		return dataFinal;
	}
	
	public void setDataFinal(Date dataFinal)
	{
		this.dataFinal = dataFinal;
	}

	public Map<Integer, List<PeriodoVendaMesAno>> getVendasPorLoja()
	{
		return vendasPorLoja;
	}

	public void setVendasPorLoja(Map<Integer, List<PeriodoVendaMesAno>> vendasPorLoja)
	{
		this.vendasPorLoja = vendasPorLoja;
	}

	public Map<Integer, List<PeriodoVendaMesAno>> getVendasPorLojaPeriodoAnterior()
	{
		return vendasPorLojaPeriodoAnterior;
	}

	public void setVendasPorLojaPeriodoAnterior(Map<Integer, List<PeriodoVendaMesAno>> vendasPorLojaPeriodoAnterior)
	{
		this.vendasPorLojaPeriodoAnterior = vendasPorLojaPeriodoAnterior;
	}

	public boolean isComparaComPeriodoAnterior()
	{
		return comparaComPeriodoAnterior;
	}

	public void setComparaComPeriodoAnterior(boolean comparaComPeriodoAnterior)
	{
		this.comparaComPeriodoAnterior = comparaComPeriodoAnterior;
	}
}
