/*
 * Holds one page of the itemised sales report for a store and period, together with totals over
 * the whole period, and moves it to and from JSON. The report logic builds it with the St map and
 * setters. The JSON constructor rebuilds it from the output of toJson, reading each key when
 * present and otherwise falling back to null, an empty list or map, or zero. Items serialise
 * themselves using the St map, and the row count on the page is derived from the item list rather
 * than stored.
 */
package br.com.cytarex.relatorios.itens.vendidos.analitico;

import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.ZCupomItem;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relatório analítico de itens vendidos e cancelamentos....gerado de acordo com
 * os parâmetros de paginação.
 *
 */
public class RelatorioItensVendidosAnalitico {

    private Date dataInicial;
    private Date dataFinal;

    /**
     * Barcodes the report was filtered by. Null when every item was reported, which toJson writes
     * as an empty array.
     */
    private String[] codigosBarrasItensSelecionados;

    private SefContribuinte loja;

    /**
     * Only the current page of items, while totalLinhas and the totals cover every matching row.
     */
    private List<ItemVendido> itens;

    private double totalIcms;
    private double totalVendidoBruto;
    private double totalCancelamentos;
    private double totalVendidoLiquido;
    /**
     * Stays zero unless exactly one item was selected, because only that case is summed by the
     * report logic.
     */
    private double qtdTotalVendidoLiquido; //para totalizar saídas por quantidade

    /**
     * St records keyed by their St code; passed to each item's toJson and written under mapSts.
     */
    private Map<String, St> mapSts;

    //para paginação...
    private int skip; //quantos registros pular...
    private int limit; //limite de registros retornados................

    //total de linhas no banco (sem a paginação)
    private int totalLinhas;

    /**
     * Used by the report logic; the other fields start as null or zero and are filled through the
     * setters.
     */
    public RelatorioItensVendidosAnalitico(Map<String, St> mapSts) {
        this.mapSts = mapSts;
    }

    public RelatorioItensVendidosAnalitico(JSONObject jsonObject, SimpleDateFormat sdf) throws JSONException,
            ParseException, IOException {
        // Dates go through the same SimpleDateFormat that toJson uses, so both sides need the same
        // pattern for a round trip.
        this.setDataInicial(
                jsonObject.has("dataInicial") ? sdf.parse(jsonObject.getString("dataInicial")) : null);
        this.setDataFinal(jsonObject.has("dataFinal") ? sdf.parse(jsonObject.getString("dataFinal")) : null);
        this.setLoja(jsonObject.has("loja") ? new SefContribuinte(jsonObject.getJSONObject("loja")) : null);

        if (jsonObject.has("codigosBarrasItensSelecionados")) {
            JSONArray codigosBarrasItensSelecionadosJson = jsonObject.getJSONArray("codigosBarrasItensSelecionados");
            String[] codigosBarras = new String[codigosBarrasItensSelecionadosJson.length()];
            for (int i = 0; i < codigosBarrasItensSelecionadosJson.length(); i++) {
                codigosBarras[i] = codigosBarrasItensSelecionadosJson.getString(i);
            }
            this.setCodigosBarrasItensSelecionados(codigosBarras);
        }

        // An absent itens key yields an empty list, never null, so getTotalLinhasFiltradas then
        // returns 0.
        List<ItemVendido> itens = new ArrayList<>();
        if (jsonObject.has("itens")) {
            JSONArray itensJson = jsonObject.getJSONArray("itens");
            int tamanho = itensJson.length();
            for (int i = 0; i < tamanho; i++) {
                itens.add(new ItemVendido(itensJson.getJSONObject(i), sdf));
            }
        }
        this.setItens(itens);

        // Missing totals default to zero. The totalLinhasFiltradas key written by toJson is not
        // read back, as it comes from the item count.
        this.setTotalIcms(jsonObject.has("totalIcms") ? jsonObject.getDouble("totalIcms") : 0D);
        this.setTotalVendidoBruto(
                jsonObject.has("totalVendidoBruto") ? jsonObject.getDouble("totalVendidoBruto") : 0D);
        this.setTotalCancelamentos(
                jsonObject.has("totalCancelamentos") ? jsonObject.getDouble("totalCancelamentos") : 0D);
        this.setTotalVendidoLiquido(
                jsonObject.has("totalVendidoLiquido") ? jsonObject.getDouble("totalVendidoLiquido") : 0D);

        // Keys are St codes as written by toJson, so each entry returns under the same key.
        Map<String, St> mapSts = new HashMap<>();
        if (jsonObject.has("mapSts")) {
            JSONObject mapStsJson = jsonObject.getJSONObject("mapSts");
            Iterator<String> keys = mapStsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mapSts.put(key, new St(mapStsJson.getJSONObject(key)));
            }
        }
        this.mapSts = mapSts;

        this.setSkip(jsonObject.has("skip") ? jsonObject.getInt("skip") : 0);
        this.setLimit(jsonObject.has("limit") ? jsonObject.getInt("limit") : 0);
        this.setTotalLinhas(
                jsonObject.has("totalLinhas") ? jsonObject.getInt("totalLinhas") : 0);

        this.setQtdTotalVendidoLiquido(
                jsonObject.has("qtdTotalVendidoLiquido") ? jsonObject.getDouble("qtdTotalVendidoLiquido") : 0D);
    }

    /**
     * In org.json, put with a null value removes the key, so a missing date or store is left out
     * and the JSON constructor then reads it back as null.
     */
    public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("dataInicial", dataInicial != null ? sdf.format(dataInicial) : null);
        jsonObject.put("dataFinal", dataFinal != null ? sdf.format(dataFinal) : null);

        JSONArray codigosBarrasItensSelecionadosJson = new JSONArray();
        if (this.codigosBarrasItensSelecionados != null) {
            for (String cod : this.codigosBarrasItensSelecionados) {
                codigosBarrasItensSelecionadosJson.put(cod);
            }
        }
        // Always written, as an empty array when there is no filter, so reading it back gives an
        // empty array rather than null.
        jsonObject.put("codigosBarrasItensSelecionados", codigosBarrasItensSelecionadosJson);

        jsonObject.put("loja", loja != null ? loja.toJson() : null);

        JSONArray itensJson = new JSONArray();
        if (itens != null) {
            for (ZCupomItem item : this.itens) {
                // Each element is an ItemVendido, so the call reaches the override that adds
                // custoLoja.
                itensJson.put(item.toJson(sdf, mapSts));
            }
        }
        jsonObject.put("itens", itensJson);

        jsonObject.put("totalIcms", totalIcms);
        jsonObject.put("totalVendidoBruto", totalVendidoBruto);
        jsonObject.put("totalCancelamentos", totalCancelamentos);
        jsonObject.put("totalVendidoLiquido", totalVendidoLiquido);
        jsonObject.put("skip", skip);
        jsonObject.put("limit", limit);
        jsonObject.put("totalLinhas", totalLinhas);
        // Derived value, for example 10 on a page whose totalLinhas is 57.
        jsonObject.put("totalLinhasFiltradas", this.getTotalLinhasFiltradas());

        JSONObject stJson = new JSONObject();
        if (this.mapSts != null) {
            for (St st : this.mapSts.values()) {
                // Keys come from each St's own code, not from the map keys, so a record filed
                // under a different key is written under its code.
                stJson.put(st.getSt(), st.toJson());
            }
        }
        jsonObject.put("mapSts", stJson);

        jsonObject.put("qtdTotalVendidoLiquido", qtdTotalVendidoLiquido);

        return jsonObject;
    }

    /**
     * Counts rows on this page only; null items give 0.
     */
    public int getTotalLinhasFiltradas() {
        return itens != null ? itens.size() : 0;
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String[] getCodigosBarrasItensSelecionados() {
        return codigosBarrasItensSelecionados;
    }

    public void setCodigosBarrasItensSelecionados(String[] codigosBarrasItensSelecionados) {
        this.codigosBarrasItensSelecionados = codigosBarrasItensSelecionados;
    }

    public SefContribuinte getLoja() {
        return loja;
    }

    public void setLoja(SefContribuinte loja) {
        this.loja = loja;
    }

    public List<ItemVendido> getItens() {
        return itens;
    }

    /**
     * Keeps the caller's list without copying, so later changes to it show in the report.
     */
    public void setItens(List<ItemVendido> itens) {
        this.itens = itens;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public double getTotalIcms() {
        return totalIcms;
    }

    public void setTotalIcms(double totalIcms) {
        this.totalIcms = totalIcms;
    }

    public int getTotalLinhas() {
        return totalLinhas;
    }

    public void setTotalLinhas(int totalLinhas) {
        this.totalLinhas = totalLinhas;
    }

    public double getTotalVendidoBruto() {
        return totalVendidoBruto;
    }

    public void setTotalVendidoBruto(double totalVendidoBruto) {
        this.totalVendidoBruto = totalVendidoBruto;
    }

    public double getTotalCancelamentos() {
        return totalCancelamentos;
    }

    public void setTotalCancelamentos(double totalCancelamentos) {
        this.totalCancelamentos = totalCancelamentos;
    }

    public double getTotalVendidoLiquido() {
        return totalVendidoLiquido;
    }

    public void setTotalVendidoLiquido(double totalVendidoLiquido) {
        this.totalVendidoLiquido = totalVendidoLiquido;
    }

    public double getQtdTotalVendidoLiquido() {
        return qtdTotalVendidoLiquido;
    }

    public void setQtdTotalVendidoLiquido(double qtdTotalVendidoLiquido) {
        this.qtdTotalVendidoLiquido = qtdTotalVendidoLiquido;
    }
}
