/*
 * Models a cancelled item line that adds a barcode and a description to the shared Cancelamento
 * fields. The JSON constructor fills each field from its key, or with null when the key is absent,
 * and toJson writes the same keys. Since org.json drops null values, missing fields stay missing
 * across a round trip. Both directions must use the same SimpleDateFormat pattern, or the date
 * fails to parse or changes form.
 */
package br.com.cytarex.relatorios.cancelamentos;

import br.com.cytarex.modelo.OperadorCaixa;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelamentoItem extends Cancelamento {
	private String codigoBarra, descricao;

	public CancelamentoItem(){

	}

	public CancelamentoItem(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		super.setNecf(json.has("necf")?json.getInt("necf"):null);
		super.setCcf(json.has("ccf")?json.getInt("ccf"):null);
		super.setCoo(json.has("coo")?json.getInt("coo"):null);
		// sdf.parse throws ParseException when the text does not match the pattern, and that
		// aborts construction.
		super.setData(json.has("data")?sdf.parse(json.getString("data")):null);
		super.setOperador(json.has("operador")?new OperadorCaixa(json.getJSONObject("operador")):null);
		this.setCodigoBarra(json.has("codigoBarra")?json.getString("codigoBarra"):null);
		this.setDescricao(json.has("descricao")?json.getString("descricao"):null);
		super.setValor(json.has("valor")?json.getDouble("valor"):null);
	}

	@Override
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("operador", super.getOperador()!=null?super.getOperador().toJson():null);
		json.put("valor", super.getValor());
		json.put("necf", super.getNecf());
		json.put("coo", super.getCoo());
		json.put("ccf", super.getCcf());
		json.put("data", super.getData()!=null?sdf.format(super.getData()):null);
		json.put("codigoBarra", codigoBarra);
		json.put("descricao", descricao);
		return json;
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


}
