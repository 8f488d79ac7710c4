/*
 * Holds one brand-group section of the sector sales report, with its five totals and its items,
 * and converts it to and from org.json objects. The JSON constructor sets the inherited fields and
 * the totals from keys of the same names and builds the item map from the itens array. toJson adds
 * the totals and an items array, in map order, to the JSON produced by the parent class.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.modelo.GrupoMarca;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrupoMarcaRelVendasSetores extends GrupoMarca {

    /**
     * All totals are boxed and stay null until set. The no-arg constructor leaves every field
     * null, itens included.
     */
    private Double custoTotal;
    private Double custoTotalUltimoCusto;
    private Double valorTotal;
    private Double percParticipacao;
    private Double percMedioLucro;
    /**
     * Keyed by barcode; insertion order is kept, and toJson reuses it.
     */
    private LinkedHashMap<String, ItemRelVendasSetores> itens;

    public GrupoMarcaRelVendasSetores() {
    }

    /**
     * Each getter throws JSONException when its key is missing or has the wrong type, so one
     * absent total aborts the whole object. itens is replaced by a new map on every construction.
     */
    public GrupoMarcaRelVendasSetores(JSONObject marcaJson) throws JSONException, IOException {

        setCodSubGrupo(marcaJson.getInt("codSubGrupo"));
        setCodMarca(marcaJson.getInt("codMarca"));
        setDesativado(marcaJson.getBoolean("desativado"));
        setDescricao(marcaJson.getString("descricao"));
        setCustoTotal(marcaJson.getDouble("custoTotal"));
        setCustoTotalUltimoCusto(marcaJson.getDouble("custoTotalUltimoCusto"));
        setValorTotal(marcaJson.getDouble("valorTotal"));
        setPercParticipacao(marcaJson.getDouble("percParticipacao"));
        setPercMedioLucro(marcaJson.getDouble("percMedioLucro"));

        JSONArray itensJson = marcaJson.getJSONArray("itens");
        int tamanhoArrayItens = itensJson.length();
        itens = new LinkedHashMap<>();

        for (int i = 0; i < tamanhoArrayItens; i++) {
            JSONObject itemJson = itensJson.getJSONObject(i);
            // A repeated barcode overwrites the earlier item, which keeps that key's first
            // position in the map.
            itens.put(itemJson.getString("codigoBarra"), new ItemRelVendasSetores(itemJson));
        }

    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject marcaJson = super.toJson();

        // org.json removes a key when it is put with null, so a null total is left out of the
        // output instead of being written as null.
        marcaJson.put("custoTotal", custoTotal);
        marcaJson.put("custoTotalUltimoCusto", custoTotalUltimoCusto);
        marcaJson.put("valorTotal", valorTotal);
        marcaJson.put("percParticipacao", percParticipacao);
        marcaJson.put("percMedioLucro", percMedioLucro);

        JSONArray itensJson = new JSONArray();

        // itens must be set first. An instance from the no-arg constructor that never got setItens
        // fails here.
        for (ItemRelVendasSetores item : itens.values()) {
            try {
                itensJson.put(item.toJson());
            } catch (JsonProcessingException e) {
                // Jackson's exception from an item is rethrown as a JSONException without being
                // attached as the cause.
                throw new JSONException("Erro na conversão do item para!");
            }
        }
        
        marcaJson.put("itens", itensJson);

        return marcaJson;
    }

    public Double getCustoTotalUltimoCusto() {
        return custoTotalUltimoCusto;
    }

    public void setCustoTotalUltimoCusto(Double custoTotalUltimoCusto) {
        this.custoTotalUltimoCusto = custoTotalUltimoCusto;
    }

    public Double getCustoTotal() {
        return custoTotal;
    }

    public void setCustoTotal(Double custoTotal) {
        this.custoTotal = custoTotal;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public Double getPercParticipacao() {
        return percParticipacao;
    }

    public void setPercParticipacao(Double percParticipacao) {
        this.percParticipacao = percParticipacao;
    }

    public Double getPercMedioLucro() {
        return percMedioLucro;
    }

    public void setPercMedioLucro(Double percMedioLucro) {
        this.percMedioLucro = percMedioLucro;
    }

    /**
     * Returns the live map, so changes made through it alter this object.
     */
    public LinkedHashMap<String, ItemRelVendasSetores> getItens() {
        return itens;
    }

    public void setItens(LinkedHashMap<String, ItemRelVendasSetores> itens) {
        this.itens = itens;
    }

}
