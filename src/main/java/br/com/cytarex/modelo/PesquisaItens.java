/*
 * Holds one product entry of a price survey, with its row id, survey id, sector, sku, description
 * and creation date. toJson writes these to org.json using a date format the caller supplies.
 */
package br.com.cytarex.modelo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item (código de barras, descrição e setor) incluído numa pesquisa de preço (tabela pesquisa_itens).
 */
public class PesquisaItens {

	private Integer idPesquisaItem;
	private Integer idPesquisa;
	private String setor;
	/**
	 * PesquisaCompleta keys its item and price maps by sku text, so prices line up with this item
	 * only when the same string appears there.
	 */
	private String sku;
	private String descItem;
	private Date dataCriacao;

	public PesquisaItens() {

	}

	/**
	 * The creation date is formatted only when present. A null in any field leaves its key out,
	 * because org.json's put removes a key given a null value.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idPesquisaItem", this.idPesquisaItem);
		json.put("idPesquisa", this.idPesquisa);
		json.put("setor", this.setor);
		json.put("sku", this.sku);
		json.put("descItem", this.descItem);
		json.put("dataCriacao", this.dataCriacao != null ? sdf.format(this.dataCriacao) : null);
		return json;
	}

	public Integer getIdPesquisaItem() {
		return idPesquisaItem;
	}

	public void setIdPesquisaItem(Integer idPesquisaItem) {
		this.idPesquisaItem = idPesquisaItem;
	}

	public Integer getIdPesquisa() {
		return idPesquisa;
	}

	public void setIdPesquisa(Integer idPesquisa) {
		this.idPesquisa = idPesquisa;
	}

	public String getSetor() {
		return setor;
	}

	public void setSetor(String setor) {
		this.setor = setor;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getDescItem() {
		return descItem;
	}

	public void setDescItem(String descItem) {
		this.descItem = descItem;
	}

	public Date getDataCriacao() {
		return dataCriacao;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}
}
