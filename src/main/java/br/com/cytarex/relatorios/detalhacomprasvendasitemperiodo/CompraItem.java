/*
 * Holds one purchase line of an item for the report and converts it to and from a JSONObject using
 * a date format the caller supplies. The JDBC DAO fills instances through the setters, while the
 * report class builds them from JSON and serializes them back. Every field may stay null.
 */
package br.com.cytarex.relatorios.detalhacomprasvendasitemperiodo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CompraItem {
	private Date dataRecebimento;
	private Double qtd;
	private Double qtdEmb;
	private Double qtdEntradaEstoque;
	private Double total;

	public CompraItem() {
	}

	/**
	 * Each key is read only when present, so a missing key leaves that field null. A key that is
	 * present with a non-numeric value makes getDouble throw JSONException, and a date that does
	 * not match sdf throws ParseException.
	 */
	public CompraItem(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setDataRecebimento(json.has("dataRecebimento") ? sdf.parse(json.getString("dataRecebimento")) : null);
		this.setQtd(json.has("qtd") ? json.getDouble("qtd") : null);
		this.setQtdEmb(json.has("qtdEmb") ? json.getDouble("qtdEmb") : null);
		this.setQtdEntradaEstoque(json.has("qtdEntradaEstoque") ? json.getDouble("qtdEntradaEstoque") : null);
		this.setTotal(json.has("total") ? json.getDouble("total") : null);

	}

	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject compraJson = new JSONObject();
		// org.json drops a key whose value is put as null, so null fields are simply absent from
		// the output. The JSON constructor then reads those absent keys back as null, which keeps
		// the round trip consistent.
		compraJson.put("dataRecebimento", this.dataRecebimento != null ? sdf.format(this.dataRecebimento) : null);
		compraJson.put("qtd", this.qtd);
		compraJson.put("qtdEmb", this.qtdEmb);
		compraJson.put("qtdEntradaEstoque", this.qtdEntradaEstoque);
		compraJson.put("total", this.total);

		return compraJson;
	}

	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public Double getQtd() {
		return qtd;
	}

	public void setQtd(Double qtd) {
		this.qtd = qtd;
	}

	public Double getQtdEmb() {
		return qtdEmb;
	}

	public void setQtdEmb(Double qtdEmb) {
		this.qtdEmb = qtdEmb;
	}

	public Double getQtdEntradaEstoque() {
		return qtdEntradaEstoque;
	}

	public void setQtdEntradaEstoque(Double qtdEntradaEstoque) {
		this.qtdEntradaEstoque = qtdEntradaEstoque;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "CompraItem [dataRecebimento=" + dataRecebimento + ", qtd=" + qtd + ", qtdEmb=" + qtdEmb
				+ ", qtdEntradaEstoque=" + qtdEntradaEstoque + ", total=" + total + "]";
	}
}
