/*
 * Models a cancelled receipt that adds change (troco) and an item list to the shared Cancelamento
 * fields, with reading from and writing to JSON. The JSON constructor sets each field from its
 * key, or to null when the key is absent. The exception is troco, which stays 0.0 when it is
 * missing. toJson writes the same keys with the same date pattern, so they survive a round trip;
 * itens is neither read nor written.
 */
package br.com.cytarex.relatorios.cancelamentos;

import br.com.cytarex.modelo.OperadorCaixa;
import br.com.cytarex.modelo.ZCupomItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelamentoCupom extends Cancelamento{
	private double troco;
	private List<ZCupomItem> itens;

	public CancelamentoCupom(){

	}

	public CancelamentoCupom(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		super.setNecf(json.has("necf")?json.getInt("necf"):null);
		super.setCcf(json.has("ccf")?json.getInt("ccf"):null);
		super.setCoo(json.has("coo")?json.getInt("coo"):null);
		super.setData(json.has("data")?sdf.parse(json.getString("data")):null);
		super.setOperador(json.has("operador")?new OperadorCaixa(json.getJSONObject("operador")):null);
		if(json.has("troco")) this.setTroco(json.getDouble("troco"));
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
		// org.json removes keys put with null, so absent base fields are left out, but troco is a
		// primitive and is always written.
		json.put("troco", troco);
		return json;
	}

	public double getTroco() {
		return troco;
	}

	public void setTroco(double troco) {
		this.troco = troco;
	}

	public List<ZCupomItem> getItens() {
		return itens;
	}

	public void setItens(List<ZCupomItem> itens) {
		this.itens = itens;
	}


}
