/*
 * Entrada is a Movimento whose unit value is its entry cost. toJson serializes the shared movement
 * fields plus that cost, formatting the date with the caller's formatter.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Entrada extends Movimento {

	/**
	 * This is what getValorUnitario returns; it stays 0.0 until setCustoEntrada is called.
	 */
	private double custoEntrada;

	@Override
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codigoBarra", getCodigoBarra());
		json.put("descricaoItem", getDescricaoItem());
		json.put("qtd", getQtd());
		json.put("data", getData() != null ? sdf.format(getData()) : null);
		json.put("descricao", getDescricao());
		json.put("valorUnitario", getValorUnitario());
		return json;
	}

	@Override
	public double getValorUnitario() {
		return custoEntrada;
	}

	public void setCustoEntrada(double custoEntrada) {
		this.custoEntrada = custoEntrada;
	}

}
