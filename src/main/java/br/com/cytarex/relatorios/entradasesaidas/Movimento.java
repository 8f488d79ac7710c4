package br.com.cytarex.relatorios.entradasesaidas;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock movement of one item (an Entrada or a Saida): barcode, item description, quantity, date
 * and the movement's description; each kind says what its unit value is.
 */
public abstract class Movimento {

	private String codigoBarra;
	private String descricaoItem;
	private double qtd;
	private Date data;
	/**
	 * The movement's own text, apart from descricaoItem, which describes the item.
	 */
	private String descricao;

	/**
	 * Dates are formatted with the caller's sdf.
	 */
	public abstract JSONObject toJson(SimpleDateFormat sdf) throws JSONException;

	/**
	 * Each kind decides what a unit value means for its movement.
	 */
	public abstract double getValorUnitario();

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricaoItem() {
		return descricaoItem;
	}

	public void setDescricaoItem(String descricaoItem) {
		this.descricaoItem = descricaoItem;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
