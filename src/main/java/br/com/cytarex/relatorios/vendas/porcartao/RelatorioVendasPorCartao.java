/*
 * Abstract base for the card-sales report that holds the filter criteria both report shapes share:
 * date range, store, card names, payment status, date filter and report type. Subclasses fill
 * these fields in their JSON constructors and write them back in toJson. They keep their own
 * collection of sales and compute the four money totals from it.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RelatorioVendasPorCartao 
{
	private Date dataInicial;
	private Date dataFinal;
	private SefContribuinte loja;
	/**
	 * Card names. The JSON constructors store an empty array when the key is absent, and toJson
	 * iterates this array, so it must not be null when serializing.
	 */
	private String[] cartoes;
	private SITUACAO_PAGAMENTO situacaoPagamento;
	private FILTRO_DATA filtroData;
	private TIPO tipo;
	
	public abstract JSONObject toJson(final SimpleDateFormat dateFormat) throws JSONException;

	
	/**
	 * Each subclass recomputes these on every call by summing VendaCartao amounts over the sales
	 * it currently holds.
	 */
	public abstract double getTotalVendido();
	public abstract double getTotalTaxas();
	public abstract double getTotalPagamentos();
	public abstract double getTotalPagamentosConfirmados();
	
	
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
	public SefContribuinte getLoja()
	{
		return loja;
	}
	public void setLoja(SefContribuinte loja)
	{
		this.loja = loja;
	}
	public String[] getCartoes()
	{
		return cartoes;
	}
	public void setCartoes(String[] cartoes)
	{
		this.cartoes = cartoes;
	}
	public SITUACAO_PAGAMENTO getSituacaoPagamento()
	{
		return situacaoPagamento;
	}
	public void setSituacaoPagamento(SITUACAO_PAGAMENTO situacaoPagamento)
	{
		this.situacaoPagamento = situacaoPagamento;
	}
	public FILTRO_DATA getFiltroData()
	{
		return filtroData;
	}
	public void setFiltroData(FILTRO_DATA filtroData)
	{
		this.filtroData = filtroData;
	}
	public TIPO getTipo()
	{
		return tipo;
	}
	public void setTipo(TIPO tipo)
	{
		this.tipo = tipo;
	}
}
