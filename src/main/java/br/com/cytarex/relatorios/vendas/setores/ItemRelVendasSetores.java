/*
 * Represents one sold line of the sales-by-sector report, carrying its barcode, description,
 * group, subgroup and brand codes, quantity, cost, value, margin, cancel indicator and an optional
 * CustoLoja. It converts to and from org.json objects. The plain fields go through org.json
 * directly, while CustoLoja is passed through JacksonJsonUtils as a JSON string, so its shape
 * follows Jackson's mapping of that class. Items read by the JDBC DAO are filled through the
 * setters instead, and there custoLoja is never set.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.utils.JacksonJsonUtils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemRelVendasSetores {

	private String codigoBarra;
	private String descricao;
	private Integer codGrupo;
	private Integer codSubGrupo;
	private Integer codMarca;
	private Double qtdTotalVendida;
	private Double custoTotalNoCupom;
	private Double valorTotal;
	private Double percMedioLucro;
	private String indCancel;
	/**
	 * Optional; null when the source JSON has no "custoLoja" key or when the item came from the
	 * JDBC DAO.
	 */
	private CustoLoja custoLoja;

	public ItemRelVendasSetores() {

	}

	/**
	 * Every key except custoLoja is required; a missing or wrongly typed one throws JSONException.
	 */
	public ItemRelVendasSetores(final JSONObject itemJson) throws JSONException, IOException {
		this.setCodigoBarra(itemJson.getString("codigoBarra"));
		this.setDescricao(itemJson.getString("descricao"));
		this.setCodGrupo(itemJson.getInt("codGrupo"));
		this.setCodSubGrupo(itemJson.getInt("codSubGrupo"));
		this.setCodMarca(itemJson.getInt("codMarca"));
		this.setQtdTotalVendida(itemJson.getDouble("qtdTotalVendida"));
		this.setCustoTotalNoCupom(itemJson.getDouble("custoTotalNoCupom"));
		this.setValorTotal(itemJson.getDouble("valorTotal"));
		this.setPercMedioLucro(itemJson.getDouble("percMedioLucro"));
		this.setIndCancel(itemJson.getString("indCancel"));
		// has() makes this key optional; the nested object is turned back into text so that
		// Jackson can build the CustoLoja from it.
		this.setCustoLoja(itemJson.has("custoLoja")
				? (CustoLoja) JacksonJsonUtils.stringToObject(itemJson.getJSONObject("custoLoja").toString(), CustoLoja.class) : null);
	}

	/**
	 * JsonProcessingException arrives through the Jackson call that writes custoLoja.
	 */
	public JSONObject toJson() throws JSONException, JsonProcessingException {
		JSONObject itemJson = new JSONObject();
		itemJson.put("codigoBarra", this.codigoBarra);
		itemJson.put("descricao", this.descricao);
		itemJson.put("codGrupo", this.codGrupo);
		itemJson.put("codSubGrupo", this.codSubGrupo);
		itemJson.put("codMarca", this.codMarca);
		itemJson.put("qtdTotalVendida", this.qtdTotalVendida);
		itemJson.put("custoTotalNoCupom", this.custoTotalNoCupom);
		itemJson.put("valorTotal", this.valorTotal);
		itemJson.put("percMedioLucro", this.percMedioLucro);
		itemJson.put("indCancel", this.indCancel);
		// For a null custoLoja, org.json's put with a null value removes the key, so the output
		// omits it and the JSON constructor reads it back as null.
		itemJson.put("custoLoja", this.custoLoja != null ? new JSONObject(JacksonJsonUtils.objectToString(this.custoLoja)) : null);
		return itemJson;
	}

	public CustoLoja getCustoLoja() {
		return custoLoja;
	}

	public void setCustoLoja(CustoLoja custoLoja) {
		this.custoLoja = custoLoja;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(Integer codGrupo) {
		this.codGrupo = codGrupo;
	}

	public Integer getCodSubGrupo() {
		return codSubGrupo;
	}

	public void setCodSubGrupo(Integer codSubGrupo) {
		this.codSubGrupo = codSubGrupo;
	}

	public Integer getCodMarca() {
		return codMarca;
	}

	public void setCodMarca(Integer codMarca) {
		this.codMarca = codMarca;
	}

	public Double getQtdTotalVendida() {
		return qtdTotalVendida;
	}

	public void setQtdTotalVendida(Double qtdTotalVendida) {
		this.qtdTotalVendida = qtdTotalVendida;
	}

	public Double getCustoTotalNoCupom() {
		return custoTotalNoCupom;
	}

	/**
	 * The parameter has a different name, but the value is stored in custoTotalNoCupom.
	 */
	public void setCustoTotalNoCupom(Double custoNoCupom) {
		this.custoTotalNoCupom = custoNoCupom;
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public Double getPercMedioLucro() {
		return percMedioLucro;
	}

	public void setPercMedioLucro(Double percMedioLucro) {
		this.percMedioLucro = percMedioLucro;
	}

	public String getIndCancel() {
		return indCancel;
	}

	public void setIndCancel(String indCancel) {
		this.indCancel = indCancel;
	}

}
