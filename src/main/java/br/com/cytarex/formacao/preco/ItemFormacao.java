/*
 * Extends Item with per-store entry data (supplier, note and purchase numbers, quantities and cost
 * components) and derives pricing figures from it on every call, with nothing cached. Each
 * percentual getter expresses one stored cost component as a percentage of custo. The sale-side
 * getters apply those percentages, or the store's registered margin, to the suggested price. nLoja
 * is shared state: it picks the entry from the per-store margin and sale-price collections
 * inherited from Item, so it must be set before the margin and price getters mean anything. toJson
 * layers all stored and derived values over the JSON produced by Item.
 */
package br.com.cytarex.formacao.preco;

import br.com.cytarex.modelo.Item;
import br.com.cytarex.utils.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFormacao extends Item {

	private int nReg;
	private Date dataEntrada;
	private int codFornecedor;
	private String nomeFornecedor;
	private int nNota;
	private int nCompra;
	/**
	 * Key into the per-store collections returned by getMargensCadastro and getPrecosVenda, and
	 * one of the three fields that equals and hashCode add to Item's identity.
	 */
	private int nLoja;
	private double preco;
	/**
	 * Base for every percentual getter and for getPrecoSugerido and getMargem, so changing it
	 * shifts all of them on their next call.
	 */
	private double custo;
	private double qtdEmbCompra;
	private double qtd;
	private double qtdEntradaEstoque;
	private double valorIpi;
	private double valorIcms;
	private double alqIcms;
	private double valorPisCofins;
	private double valorIcmsSt;
	private double valorFrete;
	private double valorSeguro;
	private double valorDespesa;
	/**
	 * toJson iterates this array directly, so it must be non-null (an empty array is allowed)
	 * before toJson is called.
	 */
	private int[] codsFamiliasPrecos;
	private String movimentacao;
	/**
	 * Only stored and serialized here; none of the derived getters reads it.
	 */
	private double custoFormacao;

	/**
	 * Starts from Item's JSON and adds the stored fields plus every derived value, so each derived
	 * getter runs here and its preconditions apply to this call: nLoja set, getSt() non-null and
	 * codsFamiliasPrecos non-null. sdf formats only dataEntrada; a null date is put as null, which
	 * org.json treats as removing the key, so the key is absent from the output.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = super.toJson();
		json.put("nReg", this.nReg);
		json.put("dataEntrada", this.getDataEntrada() != null ? sdf.format(this.getDataEntrada()) : null);
		json.put("codFornecedor", this.getCodFornecedor());
		json.put("nomeFornecedor", this.getNomeFornecedor());
		json.put("nNota", this.getnNota());
		json.put("nCompra", this.getnCompra());
		json.put("nLoja", this.getnLoja());
		json.put("preco", this.getPreco());
		json.put("custo", this.getCusto());
		json.put("venda", this.getVenda());
		json.put("margem", this.getMargem());
		json.put("precoSugerido", this.getPrecoSugerido());
		json.put("margemCadastro", this.getMargemCadastro());

		// JSONObject.put throws JSONException for NaN or infinite doubles, so these five cost
		// values are written as 0 when they are not finite.
		json.put("valorIpi", !Double.isInfinite(this.getValorIpi()) && !Double.isNaN(this.getValorIpi()) ? this.getValorIpi() : 0);
		json.put("percentualIpi", this.getPercentualIpi());
		json.put("valorIcms", this.getValorIcms());
		json.put("alqIcms", this.getAlqIcms());
		json.put("valorPisCofins", this.getValorPisCofins());
		json.put("percentualPisCofins", this.getPercentualPisCofins());
		json.put("valorIcmsSt", !Double.isInfinite(this.getValorIcmsSt()) && !Double.isNaN(this.getValorIcmsSt()) ? this.getValorIcmsSt() : 0);
		json.put("percentualValorIcmsSt", this.getPercentualValorIcmsSt());
		json.put("valorFrete", !Double.isInfinite(this.getValorFrete()) && !Double.isNaN(this.getValorFrete()) ? this.getValorFrete() : 0);
		json.put("percentualValorFrete", this.getPercentualValorFrete());
		json.put("valorSeguro", !Double.isInfinite(this.getValorSeguro()) && !Double.isNaN(this.getValorSeguro()) ? this.getValorSeguro() : 0);
		json.put("percentualValorSeguro", this.getPercentualValorSeguro());
		json.put("valorDespesa", !Double.isInfinite(this.getValorDespesa()) && !Double.isNaN(this.getValorDespesa()) ? this.getValorDespesa() : 0);
		json.put("percentualValorDespesa", this.getPercentualValorDespesa());
		json.put("qtdEmbCompra", this.getQtdEmbCompra());
		json.put("qtd", this.getQtd());
		json.put("qtdEntradaEstoque", this.getQtdEntradaEstoque());
		json.put("valorIcmsVenda", this.getValorIcmsVenda());
		json.put("valorPisCofinsVenda", this.getValorPisCofinsVenda());
		JSONArray codsFamiliaPrecoJson = new JSONArray();
		for (int cod : this.getCodsFamiliasPrecos()) {
			codsFamiliaPrecoJson.put(cod);
		}
		json.put("codsFamiliasPrecos", codsFamiliaPrecoJson);
		json.put("movimentacao", this.getMovimentacao());
		json.put("custoFormacao", this.custoFormacao);
		return json;
	}

	/**
	 * Chains two ratios: valorPisCofins as a percentage of custo is applied to the suggested
	 * price, giving the same share of the sale price.
	 */
	public double getValorPisCofinsVenda() {
		return GeneralUtils.calculaValorDaPorcentagem(this.getPrecoSugerido(), this.getPercentualPisCofins());
	}

	/**
	 * Applies the rate from getSt().getValor() to the suggested price; getSt() must not return
	 * null here, or the call throws NullPointerException.
	 */
	public double getValorIcmsVenda() {
		return GeneralUtils.calculaValorDaPorcentagem(this.getPrecoSugerido(), this.getSt().getValor());
	}
	
	/**
	 * Like the other percentual getters, this passes custo as the base and one stored component to
	 * GeneralUtils.calculaPercentual, reading both fields fresh each time.
	 */
	public double getPercentualValorDespesa() {
		return GeneralUtils.calculaPercentual(this.getCusto(), this.getValorDespesa());
	}

	public double getPercentualValorSeguro() {
		return GeneralUtils.calculaPercentual(this.getCusto(), this.getValorSeguro());
	}

	public double getPercentualValorFrete() {
		return GeneralUtils.calculaPercentual(this.getCusto(), this.getValorFrete());
	}

	public double getPercentualValorIcmsSt() {
		return GeneralUtils.calculaPercentual(this.getCusto(), this.getValorIcmsSt());
	}

	public double getPercentualPisCofins() {
		return GeneralUtils.calculaPercentual(this.getCusto(), this.getValorPisCofins());
	}

	public double getPercentualIpi() {
		return GeneralUtils.calculaPercentual(this.getCusto(), this.getValorIpi());
	}
	
	/**
	 * Compares the current store's sale price with custo; when Item holds no sale-price
	 * collection, venda is 0 and that 0 goes into the margin calculation.
	 */
	public double getMargem() {
		return GeneralUtils.calculaMargemDeLucroBruto(this.getVenda(), this.getCusto());
	}

	/**
	 * Picks the formula by codTabela. A value of 2 or lower, including 0 and negatives, uses the
	 * markup helper; 3 and up adds the margin as a plain percentage. Both start from custo and the
	 * current store's margin, which is 0 when no margins are set.
	 */
	public double getPrecoSugerido() {
		int codTabela = this.getCodTabela();
		// tabelas até 2 calculam o preço por markup sobre o custo
		if (codTabela <= 2) {
			return GeneralUtils.somaComPercentualMarkup(this.getCusto(), this.getMargemCadastro());
		}
		return GeneralUtils.somaComPercentual(this.getCusto(), this.getMargemCadastro());
	}


	/**
	 * Returns 0 only when the whole collection is null; otherwise the value comes straight from
	 * its entry for nLoja.
	 */
	public double getMargemCadastro() {
		return this.getMargensCadastro() != null ? this.getMargensCadastro().get(this.nLoja) : 0;
	}

	/**
	 * Same lookup as getMargemCadastro, but on the per-store sale prices.
	 */
	public double getVenda() {
		return this.getPrecosVenda() != null ? this.getPrecosVenda().get(this.nLoja) : 0;
	}

	public int getnReg() {
		return this.nReg;
	}

	public void setnReg(int nReg) {
		this.nReg = nReg;
	}

	public Date getDataEntrada() {
		return this.dataEntrada;
	}

	public void setDataEntrada(Date dataEntrada) {
		this.dataEntrada = dataEntrada;
	}

	public int getCodFornecedor() {
		return this.codFornecedor;
	}

	public void setCodFornecedor(int codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public String getNomeFornecedor() {
		return this.nomeFornecedor;
	}

	public void setNomeFornecedor(String nomeFornecedor) {
		this.nomeFornecedor = nomeFornecedor;
	}

	public int getnNota() {
		return this.nNota;
	}

	public void setnNota(int nNota) {
		this.nNota = nNota;
	}

	public int getnCompra() {
		return this.nCompra;
	}

	public void setnCompra(int nCompra) {
		this.nCompra = nCompra;
	}

	public int getnLoja() {
		return this.nLoja;
	}

	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}

	public double getPreco() {
		return this.preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public double getCusto() {
		return this.custo;
	}

	public void setCusto(double custo) {
		this.custo = custo;
	}

	public double getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(double valorIpi) {
		this.valorIpi = valorIpi;
	}

	public double getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(double valorIcms) {
		this.valorIcms = valorIcms;
	}

	public double getAlqIcms() {
		return alqIcms;
	}

	public void setAlqIcms(double alqIcms) {
		this.alqIcms = alqIcms;
	}

	public double getValorPisCofins() {
		return valorPisCofins;
	}

	public void setValorPisCofins(double valorPisCofins) {
		this.valorPisCofins = valorPisCofins;
	}

	public double getValorIcmsSt() {
		return valorIcmsSt;
	}

	public void setValorIcmsSt(double valorIcmsSt) {
		this.valorIcmsSt = valorIcmsSt;
	}

	public double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(double valorFrete) {
		this.valorFrete = valorFrete;
	}

	public double getValorSeguro() {
		return valorSeguro;
	}

	public void setValorSeguro(double valorSeguro) {
		this.valorSeguro = valorSeguro;
	}

	public double getValorDespesa() {
		return valorDespesa;
	}

	public void setValorDespesa(double valorDespesa) {
		this.valorDespesa = valorDespesa;
	}

	public double getQtdEmbCompra() {
		return qtdEmbCompra;
	}

	public void setQtdEmbCompra(double qtdEmbCompra) {
		this.qtdEmbCompra = qtdEmbCompra;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public double getQtdEntradaEstoque() {
		return qtdEntradaEstoque;
	}

	public void setQtdEntradaEstoque(double qtdEntradaEstoque) {
		this.qtdEntradaEstoque = qtdEntradaEstoque;
	}

	public int[] getCodsFamiliasPrecos() {
		return codsFamiliasPrecos;
	}

	public void setCodsFamiliasPrecos(int[] codsFamiliasPrecos) {
		this.codsFamiliasPrecos = codsFamiliasPrecos;
	}

	public String getMovimentacao() {
		return movimentacao;
	}

	public void setMovimentacao(String movimentacao) {
		this.movimentacao = movimentacao;
	}

	public double getCustoFormacao() {
		return custoFormacao;
	}

	public void setCustoFormacao(double custoFormacao) {
		this.custoFormacao = custoFormacao;
	}

	/**
	 * Extends Item's hash with nCompra, nLoja and nNota in that order, the same fields equals
	 * compares. For example, a super hash of 1 with nCompra 2, nLoja 3 and nNota 4 gives
	 * ((1*31+2)*31+3)*31+4 = 31810.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + this.nCompra;
		result = prime * result + this.nLoja;
		result = prime * result + this.nNota;
		return result;
	}

	/**
	 * Equal only when Item's equality holds, the runtime classes match exactly, and nCompra, nLoja
	 * and nNota all agree. A subclass instance is therefore not equal here, and fields such as
	 * custo or dataEntrada are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		ItemFormacao other = (ItemFormacao) obj;
		if (this.nCompra != other.nCompra)
			return false;
		if (this.nLoja != other.nLoja)
			return false;
		if (this.nNota != other.nNota)
			return false;
		return true;
	}

}
