/*
 * Carries one catalog item together with the sales totals accumulated by the report builder, and
 * derives averages, profit and margins from those totals. The constructor copies the item's
 * catalog fields and zeroes all four totals. toJson extends the item's JSON with the totals and
 * every derived figure.
 */
package br.com.cytarex.relatorios.rentabilidade.itens;

import br.com.cytarex.modelo.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class RentabilidadeItem extends Item {

	/**
	 * Running totals set by the caller; the derived getters unbox them, and the constructor starts
	 * each at 0 so they are non-null.
	 */
	private Double qtdTotalVendida;
	private Double custoTotal;
	private Double custoTotalUltimoCusto;
	private Double valorTotalVendido;
	
	public RentabilidadeItem(Item item) {
		super.setnInterno(item.getnInterno());
		super.setCodigoBarra(item.getCodigoBarra());
		super.setDescricao(item.getDescricao());
		super.setAbreviacao(item.getAbreviacao());
		super.setSt(item.getSt());
		super.setCodGrupo(item.getCodGrupo());
		super.setCodGrupoSub(item.getCodGrupoSub());
		super.setCodGrupoMarca(item.getCodGrupoMarca());
		super.setQtdEmb(item.getQtdEmb());
		super.setDesativado(item.getDesativado());
		super.setUltimoCusto(item.getUltimoCusto());
		super.setCodigoNcm(item.getCodigoNcm());
		super.setCodPisCofinsSaida(item.getCodPisCofinsSaida());
		super.setBaseCreditoPis(item.getBaseCreditoPis());
		
		setQtdTotalVendida(0d);
		setCustoTotal(0d);
		setValorTotalVendido(0d);
		setCustoTotalUltimoCusto(0d);
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("qtdTotalVendida", this.qtdTotalVendida);
		json.put("custoTotal", this.custoTotal);
		json.put("custoTotalUltimoCusto", this.custoTotalUltimoCusto);
		json.put("valorTotalVendido", this.valorTotalVendido);
		json.put("margemDeLucroMarkup", getMargemDeLucroMarkup());
		json.put("margemDeLucro", getMargemDeLucro());
		json.put("lucroTotal", getLucroTotal());
		json.put("lucroMedioPorUnidade", getLucroMedioPorUnidade());
		json.put("precoMedio", getPrecoMedio());
		json.put("custoMedio", getCustoMedio());
		json.put("custoMedioUltimoCusto", getCustoMedioUltimoCusto());
		return json;
	}
	
	public Double getMargemDeLucroMarkup() {
		// Markup over cost in percent: revenue 150 on cost 100 gives 150×100/100 − 100 = 50. With
		// no positive cost the result is fixed at 100.
		return getCustoTotal() > 0 ? (((getValorTotalVendido() * 100) / getCustoTotal()) - 100) : 100d;
	}
	
	public Double getMargemDeLucro() {
		// Margin as a share of revenue in percent: revenue 150 and cost 100 give (150 − 100)/150 ×
		// 100 ≈ 33.3; 0 when there is no positive revenue.
		return getValorTotalVendido() > 0 ? ((getValorTotalVendido() - getCustoTotal()) / getValorTotalVendido()) * 100 : 0d;
	}
	
	public Double getLucroTotal() {
		return getValorTotalVendido() - getCustoTotal();
	}
	
	public Double getLucroMedioPorUnidade() {
		// Equals lucroTotal divided by quantity when quantity is positive, and 0 when no units
		// were sold, since both averages are then 0.
		return getPrecoMedio() - getCustoMedio();
	}
	
	public Double getPrecoMedio() {
		// Averages divide only when quantity is positive and return 0 otherwise; e.g. revenue 150
		// over 10 units gives 15.
		return qtdTotalVendida > 0 ? valorTotalVendido / qtdTotalVendida : 0d;
	}
	
	public Double getCustoMedio() {
		return qtdTotalVendida > 0 ? custoTotal / qtdTotalVendida : 0d;
	}
	
	public Double getCustoMedioUltimoCusto() {
		// Because the total is store cost times quantity, this yields the store's unit cost, or 0
		// without one.
		return qtdTotalVendida > 0 ? custoTotalUltimoCusto / qtdTotalVendida : 0d;
	}
	
	public Double getQtdTotalVendida() {
		return qtdTotalVendida;
	}

	public void setQtdTotalVendida(Double qtdTotalVendida) {
		this.qtdTotalVendida = qtdTotalVendida;
	}

	public Double getCustoTotal() {
		return custoTotal;
	}

	public void setCustoTotal(Double custoTotal) {
		this.custoTotal = custoTotal;
	}

	public Double getValorTotalVendido() {
		return valorTotalVendido;
	}

	public void setValorTotalVendido(Double valorTotalVendido) {
		this.valorTotalVendido = valorTotalVendido;
	}
	
	public Double getCustoTotalUltimoCusto() {
		return custoTotalUltimoCusto;
	}

	public void setCustoTotalUltimoCusto(Double custoTotalUltimoCusto) {
		this.custoTotalUltimoCusto = custoTotalUltimoCusto;
	}

	@Override
	public String toString() {
		return "RentabilidadeItem [qtdTotalVendida=" + qtdTotalVendida + ", custoTotal=" + custoTotal +
				", valorTotalVendido=" + valorTotalVendido + ", getCodigoBarra()=" + getCodigoBarra() + 
				", getDescricao()=" + getDescricao() + "]";
	}
}
