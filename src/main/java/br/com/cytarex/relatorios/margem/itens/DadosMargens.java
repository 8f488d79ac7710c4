/*
 * Holds one item's sales figures for one store on the report date: average unit price, average
 * unit cost and the optional store cost setup. Both margins are derived from price and cost on
 * every call. It is built empty and filled by setters, as the report generator does, or from the
 * JSON that toJson writes, so both sides must use the same keys.
 */
package br.com.cytarex.relatorios.margem.itens;

import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JacksonJsonUtils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DadosMargens {

	private int nLoja;
	/**
	 * The generator sets this to total sale value divided by quantity sold, so it holds an average
	 * unit price and not a period total.
	 */
	private double precoRel; //vendas cupom no período do relatório
        private double custoRel;
        private CustoLoja custoLoja;	//configuração do item na tabela custo_loja, se houver
        private Date dataRel;

    public DadosMargens() {
    }

    /**
     * Every key is optional: missing numbers become 0, and a missing date or custoLoja becomes
     * null. The margin keys that toJson writes are never read here; they are recomputed from
     * precoRel and custoRel.
     */
    public DadosMargens(JSONObject json, SimpleDateFormat sdf) throws JSONException,ParseException,IOException {
        setnLoja(json.has("nLoja")?json.getInt("nLoja"):0);
        setPrecoRel(json.has("precoRel")?json.getDouble("precoRel"):0d);
        setCustoRel(json.has("custoRel")?json.getDouble("custoRel"):0d);
        setDataRel(json.has("dataRel")?sdf.parse(json.getString("dataRel")):null);
        setCustoLoja(json.has("custoLoja")?(CustoLoja)JacksonJsonUtils.stringToObject(json.getJSONObject("custoLoja").toString(), CustoLoja.class):null);
        
    }
    
    
    public JSONObject toJson(SimpleDateFormat sdf) throws JSONException{
        JSONObject json=new JSONObject();
        json.put("nLoja", nLoja);
        json.put("margemRel", getMargemRel());
        json.put("margemRelMarkup", getMargemRelMarkup());
        json.put("precoRel", precoRel);
        json.put("custoRel", custoRel);
        // org.json drops a key whose value is null, so a null date is left out and the
        // constructor's has() check turns it back into null.
        json.put("dataRel",dataRel!=null?sdf.format(dataRel):null);
        try{
            json.put("custoLoja",custoLoja!=null?new JSONObject(JacksonJsonUtils.objectToString(custoLoja)):null);
        }catch(JsonProcessingException e){
            // A Jackson serialization failure is rethrown as JSONException, so toJson declares
            // only that one checked type.
            throw new JSONException("Erro ao converter custoLoja para JSON!");
        }
        return json;
    }
    
    public CustoLoja getCustoLoja() {
        return custoLoja;
    }

    public void setCustoLoja(CustoLoja custoLoja) {
        this.custoLoja = custoLoja;
    }

	public int getnLoja() {
		return nLoja;
	}

	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}

	public double getMargemRel() { //margem comum
            return GeneralUtils.calculaMargemCrescimento(precoRel, custoRel);
	}
        
        public double getMargemRelMarkup() {
            return GeneralUtils.calculaMargemDeLucroBruto(precoRel, custoRel);
	}

	public double getPrecoRel() {
		return precoRel;
	}

	public void setPrecoRel(double precoRel) {
		this.precoRel = precoRel;
	}
	
        public double getCustoRel() {
		return custoRel;
	}

	public void setCustoRel(double custoRel) {
		this.custoRel = custoRel;
	}

    public Date getDataRel() {
        return dataRel;
    }

    public void setDataRel(Date dataRel) {
        this.dataRel = dataRel;
    }
        
}
