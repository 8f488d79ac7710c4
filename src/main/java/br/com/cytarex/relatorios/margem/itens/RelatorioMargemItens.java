/*
 * Carries a finished item-margin report: the date, the selected stores, the margin filter
 * (direction, threshold, markup flag), the matching items and, for each item, a map from store
 * number to DadosMargens. In its JSON form each item object carries its store figures under
 * "margensRel", keyed by the store number as text. itens and margens must hold the same item
 * numbers, because toJson looks up every item's map and fails on a missing one.
 */
package br.com.cytarex.relatorios.margem.itens;

import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioMargemItens {
    
    /**
     * Direction of the filter: MAIOR keeps figures whose margin is strictly above margem, and
     * MENOR keeps those strictly below it.
     */
    public enum TIPO_MARGEM {
        MAIOR,MENOR
    };

    private Date data;
    private List<SefContribuinte> lojas;
    private TIPO_MARGEM tipo;
    private double margem;
    /**
     * When true, the threshold is compared against the markup margin of DadosMargens instead of
     * the plain one.
     */
    private boolean markup;
    private List<Item> itens;
    //estrutura: nInterno,[nLoja,DadosMargens]
    private HashMap<Integer,HashMap<Integer,DadosMargens>> margens;

    public RelatorioMargemItens() {
    }

    /**
     * Top-level keys are optional and fall back to null, 0, false or empty lists. Each entry of
     * "itens" must still have a "margensRel" object, or getJSONObject throws.
     */
    public RelatorioMargemItens(JSONObject json, SimpleDateFormat sdf) throws JSONException,ParseException,IOException {
        setData(json.has("data")?sdf.parse(json.getString("data")):null);
        setTipo(json.has("tipo")?TIPO_MARGEM.valueOf(json.getString("tipo")):null);
        setMargem(json.has("margem")?json.getDouble("margem"):0d);
        setMarkup(json.has("markup")?json.getBoolean("markup"):false);
        List<SefContribuinte> lojas=new ArrayList<>();
        if(json.has("lojas")){
            JSONArray lojasJson=json.getJSONArray("lojas");
            for(int i=0,tamanho=lojasJson.length();i<tamanho;i++){
                lojas.add(new SefContribuinte(lojasJson.getJSONObject(i)));
            }
        }
        setLojas(lojas);
        List<Item> itens=new ArrayList<>();
        HashMap<Integer,HashMap<Integer,DadosMargens>> margens=new HashMap<>();
        if(json.has("itens")){
            JSONArray itensJson=json.getJSONArray("itens");
            for(int i=0,tamanho=itensJson.length();i<tamanho;i++){
                JSONObject itemJson=itensJson.getJSONObject(i);
                Item item=new Item(itemJson);
                HashMap<Integer,DadosMargens> margensItem=new HashMap<>();
                JSONObject dadosMargensJson=itemJson.getJSONObject("margensRel");
                JSONArray names=dadosMargensJson.names();
                for(int j=0;j<names.length();j++){
                    String name=names.getString(j);
                    // Keys are parsed as store numbers, and a key that is not numeric throws
                    // NumberFormatException.
                    margensItem.put(Integer.valueOf(name),new DadosMargens(dadosMargensJson.getJSONObject(name),sdf));
                }
                itens.add(item);
                // The map is keyed by the item's nInterno, so two items with the same number keep
                // only the last item's store map.
                margens.put(item.getnInterno(), margensItem);
            }
        }
        setItens(itens);
        setMargens(margens);
    }
    
    public JSONObject toJson(SimpleDateFormat sdf)throws JSONException{
        JSONObject json=new JSONObject();
        // data and lojas must be set: a null date fails here, and a null store list fails in the
        // loop below.
        json.put("data", sdf.format(getData()));
        JSONArray lojasJson=new JSONArray();
        for(SefContribuinte loja:getLojas()){
            lojasJson.put(loja.toJson());
        }
        json.put("lojas", lojasJson);
        json.put("tipo",tipo);
        json.put("margem", margem);
        json.put("markup", markup);
        JSONArray itensJson=new JSONArray();
        if(itens!=null){
            for(Item item:itens){
                JSONObject itemJson=item.toJson();
                JSONObject margensJson=new JSONObject();
                for(DadosMargens dados:margens.get(item.getnInterno()).values()){
                    // The output key comes from the figures' own store number and not from the map
                    // key; the report generator stores both with the same value.
                    margensJson.put(String.valueOf(dados.getnLoja()), dados.toJson(sdf));
                }
                itemJson.put("margensRel", margensJson);
                itensJson.put(itemJson);
            }
        }
        json.put("itens", itensJson);
        return json;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public List<SefContribuinte> getLojas() {
        return lojas;
    }

    public void setLojas(List<SefContribuinte> lojas) {
        this.lojas = lojas;
    }

    public TIPO_MARGEM getTipo() {
        return tipo;
    }

    public void setTipo(TIPO_MARGEM tipo) {
        this.tipo = tipo;
    }

    public double getMargem() {
        return margem;
    }

    public void setMargem(double margem) {
        this.margem = margem;
    }

    public boolean isMarkup() {
        return markup;
    }

    public void setMarkup(boolean markup) {
        this.markup = markup;
    }

    public List<Item> getItens() {
        return itens;
    }

    public void setItens(List<Item> itens) {
        this.itens = itens;
    }

    public HashMap<Integer, HashMap<Integer, DadosMargens>> getMargens() {
        return margens;
    }

    public void setMargens(HashMap<Integer, HashMap<Integer, DadosMargens>> margens) {
        this.margens = margens;
    }
    
    
       
}
