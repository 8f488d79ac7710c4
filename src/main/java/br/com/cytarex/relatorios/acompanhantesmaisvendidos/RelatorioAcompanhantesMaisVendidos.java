/*
 * Report result for one main item: the item, the date range and store it was run for, and the
 * items bought with it in ranking order. toJson turns it into one object and formats both dates
 * with the caller's SimpleDateFormat.
 */
package br.com.cytarex.relatorios.acompanhantesmaisvendidos;

import br.com.cytarex.modelo.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioAcompanhantesMaisVendidos {

    private Item item;
    private Date dataInicial;
    private Date dataFinal;
    private ArrayList<ItemAcompanhante> itensMaisVendidos;
    private Integer nLoja;

    public RelatorioAcompanhantesMaisVendidos() {

    }

    /**
     * item, both dates and the list are dereferenced here, so they must be set before calling; a
     * null nLoja is simply dropped by put.
     */
    public JSONObject toJson(SimpleDateFormat simpleDateFormat) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("item", this.item.toJson());
        jsonObject.put("dataInicial",simpleDateFormat.format(this.dataInicial));
        jsonObject.put("dataFinal",simpleDateFormat.format(this.dataFinal));

        JSONArray itensMaisVendidosJsonArray = new JSONArray();

        // The loop variable is typed Item, but the call dispatches to ItemAcompanhante.toJson, so
        // each entry carries its sales totals; the array keeps the list's order.
        for (Item item: this.itensMaisVendidos) itensMaisVendidosJsonArray.put(item.toJson());

        jsonObject.put("itensMaisVendidos",itensMaisVendidosJsonArray);

        jsonObject.put("nLoja",this.nLoja);

        return jsonObject;
    }

    public Item getItem() {
        return this.item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Date getDataInicial() {
        return this.dataInicial;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return this.dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public ArrayList<ItemAcompanhante> getItensMaisVendidos() {
        return this.itensMaisVendidos;
    }

    public void setItensMaisVendidos(ArrayList<ItemAcompanhante> itensMaisVendidos) {
        this.itensMaisVendidos = itensMaisVendidos;
    }

    public Integer getnLoja() {
        return this.nLoja;
    }

    public void setnLoja(Integer nLoja) {
        this.nLoja = nLoja;
    }

}
