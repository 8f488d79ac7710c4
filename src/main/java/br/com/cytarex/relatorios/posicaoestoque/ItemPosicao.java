package br.com.cytarex.relatorios.posicaoestoque;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPosicao {
	private String codigoBarra;
	private String descricao;
	private double qtdEstoque;
	private double custoUnitario;
	private double precoUnitario;
	private Double qtdTotalBalanco;
	private Double custoTotalBalanco;
	private Double vendaTotalBalanco;
	private Double lucroTotalBalanco;
	private Integer nRegBalancoProduto;

	/**
	 * Builds the JSON from the bean getters, then adds the derived values, which have no matching
	 * field.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject(this);
		// Calculated here because participouBalanco is not a getter, so the bean reflection does
		// not emit it.
		json.put("participouBalanco", participouBalanco());
		json.put("custoTotalEstoque", this.getCustoTotalEstoque());
		json.put("vendaTotalEstoque", this.getVendaTotalEstoque());
		json.put("lucroTotalEstoque", this.getLucroTotalEstoque());
		// Drops any "class" entry the bean reflection may produce from getClass, so the output
		// holds only item data.
		json.remove("class");
		return json;
	}

	/**
	 * An item counts as part of the stock count only when it has a nRegBalancoProduto. The
	 * quantity and balance totals play no part in this test.
	 */
	public boolean participouBalanco() {
		return this.nRegBalancoProduto != null;
	}

	/**
	 * @return the codigoBarra
	 */
	public String getCodigoBarra() {
		return codigoBarra;
	}

	/**
	 * @param codigoBarra
	 *            the codigoBarra to set
	 */
	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao
	 *            the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * @return the qtdEstoque
	 */
	public double getQtdEstoque() {
		return qtdEstoque;
	}

	/**
	 * @param qtdEstoque
	 *            the qtdEstoque to set
	 */
	public void setQtdEstoque(double qtdEstoque) {
		this.qtdEstoque = qtdEstoque;
	}

	/**
	 * @return the custoUnitario
	 */
	public double getCustoUnitario() {
		return custoUnitario;
	}

	/**
	 * @param custoUnitario
	 *            the custoUnitario to set
	 */
	public void setCustoUnitario(double custoUnitario) {
		this.custoUnitario = custoUnitario;
	}

	/**
	 * @return the precoUnitario
	 */
	public double getPrecoUnitario() {
		return precoUnitario;
	}

	/**
	 * @return the custoTotal
	 */
	public double getCustoTotalEstoque() {
		// Stock cost is unit cost times quantity. For example, 2.50 × 4 = 10.0. A negative
		// quantity gives a negative total.
		return this.getCustoUnitario() * this.getQtdEstoque();
	}

	/**
	 * @return the vendaTotal
	 */
	public double getVendaTotalEstoque() {
		// Stock sale value is unit price times quantity. For example, 4.00 × 4 = 16.0.
		return this.getPrecoUnitario() * this.getQtdEstoque();
	}

	/**
	 * @return the lucroTotal
	 */
	public double getLucroTotalEstoque() {
		// Profit is sale value minus cost, for example 16.0 − 10.0 = 6.0. It follows the sign of
		// the quantity.
		return this.getVendaTotalEstoque() - this.getCustoTotalEstoque();
	}

	/**
	 * @param precoUnitario
	 *            the precoUnitario to set
	 */
	public void setPrecoUnitario(double precoUnitario) {
		this.precoUnitario = precoUnitario;
	}

	/**
	 * @return the qtdTotalBalanco
	 */
	public Double getQtdTotalBalanco() {
		return qtdTotalBalanco;
	}

	/**
	 * @param qtdTotalBalanco
	 *            the qtdTotalBalanco to set
	 */
	public void setQtdTotalBalanco(Double qtdTotalBalanco) {
		this.qtdTotalBalanco = qtdTotalBalanco;
	}

	/**
	 * @return the custoTotalBalanco
	 */
	public Double getCustoTotalBalanco() {
		return custoTotalBalanco;
	}

	/**
	 * @param custoTotalBalanco the custoTotalBalanco to set
	 */
	public void setCustoTotalBalanco(Double custoTotalBalanco) {
		this.custoTotalBalanco = custoTotalBalanco;
	}

	/**
	 * @return the vendaTotalBalanco
	 */
	public Double getVendaTotalBalanco() {
		return vendaTotalBalanco;
	}

	/**
	 * @param vendaTotalBalanco the vendaTotalBalanco to set
	 */
	public void setVendaTotalBalanco(Double vendaTotalBalanco) {
		this.vendaTotalBalanco = vendaTotalBalanco;
	}

	/**
	 * @return the lucroTotalBalanço
	 */
	public Double getLucroTotalBalanco() {
		return lucroTotalBalanco;
	}

	/**
	 * @param lucroTotalBalanco the lucroTotalBalanço to set
	 */
	public void setLucroTotalBalanco(Double lucroTotalBalanco) {
		this.lucroTotalBalanco = lucroTotalBalanco;
	}

	/**
	 * @return the nRegBalancoProduto
	 */
	public Integer getnRegBalancoProduto() {
		return nRegBalancoProduto;
	}

	/**
	 * @param nRegBalancoProduto
	 *            the nRegBalancoProduto to set
	 */
	public void setnRegBalancoProduto(Integer nRegBalancoProduto) {
		this.nRegBalancoProduto = nRegBalancoProduto;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes only codigoBarra, to stay consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codigoBarra == null) ? 0 : codigoBarra.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two items are equal when their codigoBarra matches, whatever their quantities or totals.
		// Two null barcodes are also equal. In a set or map, a second item with the same barcode
		// therefore takes the place of the first.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemPosicao other = (ItemPosicao) obj;
		if (codigoBarra == null) {
			if (other.codigoBarra != null)
				return false;
		} else if (!codigoBarra.equals(other.codigoBarra))
			return false;
		return true;
	}
}
