/*
 * Holds one store's retail price, wholesale price and wholesale quantity as nullable wrappers, so
 * an unset value stays null instead of becoming zero.
 */
package br.com.cytarex.formacao.preco;

import org.json.JSONException;
import org.json.JSONObject;

public class Preco {

	private Integer nLoja;
	private Double precoVarejo, precoAtacado;
	private Integer qtdAtacado;

	public Preco() {
	}

	/**
	 * Reads each of the four keys only if it is present, leaving absent ones null; a present key
	 * whose value is not numeric makes getInt or getDouble throw JSONException.
	 */
	public Preco(final JSONObject obj) throws JSONException {
		this.setnLoja(obj.has("nLoja") ? obj.getInt("nLoja") : null);
		this.setPrecoVarejo(obj.has("precoVarejo") ? obj.getDouble("precoVarejo") : null);
		this.setPrecoAtacado(obj.has("precoAtacado") ? obj.getDouble("precoAtacado") : null);
		this.setQtdAtacado(obj.has("qtdAtacado") ? obj.getInt("qtdAtacado") : null);
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public Double getPrecoVarejo() {
		return precoVarejo;
	}

	public void setPrecoVarejo(Double precoVarejo) {
		this.precoVarejo = precoVarejo;
	}

	public Double getPrecoAtacado() {
		return precoAtacado;
	}

	public void setPrecoAtacado(Double precoAtacado) {
		this.precoAtacado = precoAtacado;
	}

	public Integer getQtdAtacado() {
		return qtdAtacado;
	}

	public void setQtdAtacado(Integer qtdAtacado) {
		this.qtdAtacado = qtdAtacado;
	}

}
