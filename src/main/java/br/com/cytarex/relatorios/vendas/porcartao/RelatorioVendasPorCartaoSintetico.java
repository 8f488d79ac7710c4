/*
 * Grouped variant of the card-sales report, keeping sales per card name in an insertion-ordered
 * map. The JSON constructor reads an array of {cartao, vendas} objects into that map, plus the
 * inherited filter fields. toJson writes the same structure back with four totals. Each total
 * flattens all groups into one stream and sums it, recomputing on every call.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioVendasPorCartaoSintetico extends RelatorioVendasPorCartao
{
	/**
	 * The key is the "cartao" string of each group and the value is its sales. LinkedHashMap
	 * preserves the JSON array order, so toJson emits the groups in the order they were read.
	 */
	private Map<String, List<VendaCartao>> vendasCartao;

	/**
	 * Leaves every field null. vendasCartao, cartoes, both dates and loja must be set before
	 * toJson.
	 */
	public RelatorioVendasPorCartaoSintetico()
	{		
	}
	
	public RelatorioVendasPorCartaoSintetico(final JSONObject json, final SimpleDateFormat sdf) throws JSONException, ParseException
	{
		setDataInicial((json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null));
		setDataFinal((json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null));
		setLoja((json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null));
						
		Map<String, List<VendaCartao>> vendasCartao = new LinkedHashMap<>();					
			
		if (json.has("vendasCartao"))
		{

			JSONArray cartoesJson = json.getJSONArray("vendasCartao");
			final int tamanhoCartoes = cartoesJson.length();

			
			
			for (int i = 0; i < tamanhoCartoes; i++)
			{

				// Unlike the top-level keys, "vendas" and "cartao" are required in each group:
				// getJSONArray and getString throw JSONException when either is missing.
				JSONObject cartaoJson = cartoesJson.getJSONObject(i);

				List<VendaCartao> vendas = new ArrayList<>();
				JSONArray vendasJson = cartaoJson.getJSONArray("vendas");
				final int tamanhoVendas = vendasJson.length();
				
				for (int j = 0; j < tamanhoVendas; j++)
				{
					vendas.add(new VendaCartao(vendasJson.getJSONObject(j), sdf));
				}
				
				// A card name that repeats in the array replaces the earlier group's list, so the
				// earlier group's sales drop out of the map and out of every total.
				vendasCartao.put(cartaoJson.getString("cartao"), vendas);
			}
		}
		
		setVendasCartao(vendasCartao);
		
		
		// Empty by default, so a missing "cartoes" key still gives toJson a non-null array to
		// iterate.
		String[] cartoes = new String[0];
		if (json.has("cartoes"))
		{
			JSONArray cartoesJson = json.getJSONArray("cartoes");
			final int tamanho = cartoesJson.length();

			cartoes = new String[tamanho];

			for (int i = 0; i < tamanho; i++)
			{
				cartoes[i] = cartoesJson.getString(i);
			}
		}

		setCartoes(cartoes);

		// An absent key gives null; a name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		setSituacaoPagamento((json.has("situacaoPagamento") ? SITUACAO_PAGAMENTO.valueOf(json.getString("situacaoPagamento")) : null));
		setFiltroData((json.has("filtroData") ? FILTRO_DATA.valueOf(json.getString("filtroData")) : null));
		setTipo((json.has("tipo") ? TIPO.valueOf(json.getString("tipo")) : null));
		
	}	
	
	@Override
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException
	{
		JSONObject json = new JSONObject();
		
		// Both dates and loja are formatted without null checks, so each must be set before
		// calling.
		json.put("dataInicial", sdf.format(getDataInicial()));
		json.put("dataFinal", sdf.format(getDataFinal()));
		json.put("loja", getLoja().toJson());
		
		JSONArray vendasCartoesJson = new JSONArray();
		// Each map entry becomes one {cartao, vendas} object, the same shape the constructor
		// reads.
		for (Map.Entry<String, List<VendaCartao>> entry : vendasCartao.entrySet())
		{
			JSONObject cartaoJson = new JSONObject();
			cartaoJson.put("cartao", entry.getKey());
			
			JSONArray vendasJson = new JSONArray();
			for (VendaCartao venda : entry.getValue())
			{
				vendasJson.put(venda.toJson(sdf));
			}
			
			cartaoJson.put("vendas", vendasJson);
			vendasCartoesJson.put(cartaoJson);
		}		
		json.put("vendasCartao", vendasCartoesJson);
		
		json.put("totalPagamentos", getTotalPagamentos());
		json.put("totalVendido", getTotalVendido());
		json.put("totalTaxas", getTotalTaxas());
		json.put("totalPagamentosConfirmados", getTotalPagamentosConfirmados());
		
		JSONArray cartoesJson = new JSONArray();
		for (String cartao : getCartoes())
		{
			cartoesJson.put(cartao);
		}
		json.put("cartoes", cartoesJson);
		json.put("situacaoPagamento", getSituacaoPagamento());
		json.put("filtroData", getFiltroData());
		json.put("tipo", getTipo());
		
		return json;
	}

	
	

	@Override
	public double getTotalPagamentos()
	{
		// Flattening sums across all groups as if they were one list. For example, groups with
		// payments [97] and [48.5, 19.4] total 164.9.
		return vendasCartao.values().stream().flatMap(Collection::stream).mapToDouble(VendaCartao::getValorPagamento).sum();
	}
	
	@Override
	public double getTotalTaxas()
	{
		return vendasCartao.values().stream().flatMap(Collection::stream).mapToDouble(VendaCartao::getValorTaxa).sum();
	}
	
	@Override
	public double getTotalVendido()
	{
		return vendasCartao.values().stream().flatMap(Collection::stream).mapToDouble(VendaCartao::getValor).sum();
	}

	@Override
	public double getTotalPagamentosConfirmados()
	{
		return vendasCartao.values().stream().flatMap(Collection::stream).filter(v -> v.isPago()).mapToDouble(VendaCartao::getValorPagamento).sum();
	}
	
		
	public Map<String, List<VendaCartao>> getVendasCartao()
	{
		return vendasCartao;
	}

	public void setVendasCartao(Map<String, List<VendaCartao>> vendasCartao)
	{
		this.vendasCartao = vendasCartao;
	}
	
}
