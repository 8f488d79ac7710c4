/*
 * Flat variant of the card-sales report, keeping every sale in a single list in the order read.
 * The JSON constructor fills the inherited filter fields and the list. toJson writes them back
 * together with four totals. Each total streams over the list on every call, so it reflects the
 * list as it is at that moment.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioVendasPorCartaoAnalitico extends RelatorioVendasPorCartao
{
	/**
	 * Stays null until the JSON constructor or setVendasCartao assigns it; toJson and every total
	 * dereference it.
	 */
	private List<VendaCartao> vendasCartao;
	
	
	/**
	 * Leaves every field null, so setVendasCartao and setCartoes must be called before toJson or
	 * any total.
	 */
	public RelatorioVendasPorCartaoAnalitico()
	{		
	}
	
	public RelatorioVendasPorCartaoAnalitico(final JSONObject json, final SimpleDateFormat sdf) throws JSONException, ParseException
	{
		// An absent key gives null. A present date string that sdf cannot parse throws
		// ParseException and aborts construction.
		setDataInicial((json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null));
		setDataFinal((json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null));
		setLoja((json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null));
		
		List<VendaCartao> vendasCartao = new ArrayList<>();

		if (json.has("vendasCartao"))
		{
			JSONArray vendasJson = json.getJSONArray("vendasCartao");
			final int tamanho =  vendasJson.length();
			
			for (int i = 0; i < tamanho; i++)
			{
				vendasCartao.add(new VendaCartao(vendasJson.getJSONObject(i), sdf));
			}
		}
		
		setVendasCartao(vendasCartao);
		
		
		// Starts empty so that a missing "cartoes" key still yields a non-null array that toJson
		// can iterate.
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

		// valueOf throws IllegalArgumentException for a name that matches no constant. An absent
		// key leaves the filter null.
		setSituacaoPagamento((json.has("situacaoPagamento") ? SITUACAO_PAGAMENTO.valueOf(json.getString("situacaoPagamento")) : null));
		setFiltroData((json.has("filtroData") ? FILTRO_DATA.valueOf(json.getString("filtroData")) : null));
		setTipo((json.has("tipo") ? TIPO.valueOf(json.getString("tipo")) : null));
		
	}	
		
	@Override
	public JSONObject toJson(final SimpleDateFormat sdf) throws JSONException
	{
		JSONObject json = new JSONObject();
		
		// A null dataInicial, dataFinal or loja leaves its key out, so it reads back as null.
		json.put("dataInicial", getDataInicial() != null ? sdf.format(getDataInicial()) : null);
		json.put("dataFinal", getDataFinal() != null ? sdf.format(getDataFinal()) : null);
		json.put("loja", getLoja() != null ? getLoja().toJson() : null);
		
		JSONArray vendasJson = new JSONArray();
		for (VendaCartao cartao : vendasCartao)
		{
			vendasJson.put(cartao.toJson(sdf));
		}		
		json.put("vendasCartao", vendasJson);
		
		// Totals are written for output only. The JSON constructor ignores them, and they are
		// recomputed from the sales.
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
	public double getTotalTaxas()
	{
		return vendasCartao.stream().mapToDouble(VendaCartao::getValorTaxa).sum();
	}
	
	@Override
	public double getTotalPagamentos()
	{
		return vendasCartao.stream().mapToDouble(VendaCartao::getValorPagamento).sum();
	}
	
	@Override
	public double getTotalVendido()
	{
		return vendasCartao.stream().mapToDouble(VendaCartao::getValor).sum();
	}

	@Override
	public double getTotalPagamentosConfirmados()
	{
		// Only sales with pago true contribute. For example, payments 97 (paid) and 48.5 (unpaid)
		// give 97 here, against 145.5 from getTotalPagamentos.
		return vendasCartao.stream().filter(v -> v.isPago()).mapToDouble(VendaCartao::getValorPagamento).sum();
	}
	
	public List<VendaCartao> getVendasCartao()
	{
		return vendasCartao;
	}

	public void setVendasCartao(List<VendaCartao> vendasCartao)
	{
		this.vendasCartao = vendasCartao;
	}
	
}
