/*
 * Holds one product's sales and discount figures for a discount report by extending Item with
 * quantity sold, gross total, two discount amounts, three integer counters, an operator and a
 * timestamp. Instances are built from a JSON object or copied from an existing Item, and toJson
 * writes them back out with the derived totals added. The two discount fields feed
 * getTotalDesconto, which feeds getTotalVendidoLiquido, so a change to either discount shows up in
 * both derived values on the next read.
 */
package br.com.cytarex.relatorios.descontos.itens;

import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.St;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemVendaDesconto extends Item {

    private double qtdVendida;
    private double totalVendidoBruto;
    /**
     * The lot and manual discounts are kept apart and only summed on demand in getTotalDesconto.
     */
    private double totalDescontoLote;
    private double totalDescontoManual;
    /**
     * Neither constructor fills necf, coo, ccf, operador or data, so they stay 0 or null until
     * their setters are called.
     */
    private int necf;
    private int coo;
    private int ccf;
    private String operador;
    private LocalDateTime data;

    /**
     * Reads the Item keys plus the four sales figures. It ignores the necf, coo, ccf, operador,
     * data, totalDesconto and totalVendidoLiquido keys that toJson writes, so a round trip keeps
     * only the stored figures.
     */
    public ItemVendaDesconto(final JSONObject json) throws JSONException {

        super();
        // Each absent Item key passes null to the setter rather than throwing, while a present key
        // of the wrong type still raises JSONException from the typed getter.
        this.setnInterno(json.has("nInterno") ? json.getInt("nInterno") : null);
        this.setCodigoBarra(json.has("codigoBarra") ? json.getString("codigoBarra") : null);
        this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
        this.setAbreviacao(json.has("abreviacao") ? json.getString("abreviacao") : null);
        this.setSt(json.has("st") ? new St(json.getJSONObject("st")) : null);
        this.setCodGrupo(json.has("codGrupo") ? json.getInt("codGrupo") : null);
        this.setCodGrupoSub(json.has("codGrupoSub") ? json.getInt("codGrupoSub") : null);
        this.setCodGrupoMarca(json.has("codGrupoMarca") ? json.getInt("codGrupoMarca") : null);
        this.setQtdEmb(json.has("qtdEmb") ? json.getDouble("qtdEmb") : null);
        this.setDesativado(json.has("desativado") ? json.getBoolean("desativado") : null);
        this.setUltimoCusto(json.has("ultimoCusto") ? json.getDouble("ultimoCusto") : null);
        this.setCodigoNcm(json.has("codigoNcm") ? json.getString("codigoNcm") : null);
        this.setCodPisCofinsSaida(json.has("codPisCofinsSaida") ? json.getString("codPisCofinsSaida") : null);
        this.setBaseCreditoPis(json.has("baseCreditoPis") ? json.getString("baseCreditoPis") : null);
        // Absent sales figures default to 0.0 instead of null, so the derived totals can always be
        // computed.
        this.setQtdVendida(json.has("qtdVendida") ? json.getDouble("qtdVendida") : 0.0);
        this.setTotalVendidoBruto(json.has("totalVendidoBruto") ? json.getDouble("totalVendidoBruto") : 0.0);
        this.setTotalDescontoManual(json.has("totalDescontoManual") ? json.getDouble("totalDescontoManual") : 0.0);
        this.setTotalDescontoLote(json.has("totalDescontoLote") ? json.getDouble("totalDescontoLote") : 0.0);
    }

    /**
     * Copies only the catalog fields of the given Item; all sales and discount figures start at
     * 0.0, so the caller must set them before reading any total.
     */
    public ItemVendaDesconto(final Item item) {

        super();
        this.setAbreviacao(item.getAbreviacao());
        this.setBaseCreditoPis(item.getBaseCreditoPis());
        this.setCodGrupo(item.getCodGrupo());
        this.setCodGrupoMarca(item.getCodGrupoMarca());
        this.setCodGrupoSub(item.getCodGrupoSub());
        this.setCodigoBarra(item.getCodigoBarra());
        this.setCodigoNcm(item.getCodigoNcm());
        this.setCodPisCofinsSaida(item.getCodPisCofinsSaida());
        this.setDesativado(item.getDesativado());
        this.setDescricao(item.getDescricao());
        this.setnInterno(item.getnInterno());
        this.setQtdEmb(item.getQtdEmb());
        this.setSt(item.getSt());
        this.setUltimoCusto(item.getUltimoCusto());
    }

    /**
     * Gross minus both discounts: with gross 100.0, lot 5.0 and manual 10.0, getTotalDesconto
     * gives 15.0 and this returns 85.0.
     */
    public double getTotalVendidoLiquido() {

        return this.getTotalVendidoBruto() - this.getTotalDesconto();
    }

    /**
     * Starts from the Item JSON and adds the stored figures plus the computed totalDesconto and
     * totalVendidoLiquido, so the output stays consistent with the current field values.
     */
    public JSONObject toJson(final DateTimeFormatter formatter) throws JSONException {

        final JSONObject json = super.toJson();
        json.put("qtdVendida", this.qtdVendida);
        json.put("totalVendidoBruto", this.totalVendidoBruto);
        json.put("totalDescontoLote", this.getTotalDescontoLote());
        json.put("totalDescontoManual", this.getTotalDescontoManual());
        json.put("totalDesconto", this.getTotalDesconto());
        json.put("totalVendidoLiquido", this.getTotalVendidoLiquido());
        json.put("necf", this.getNecf());
        json.put("ccf", this.getCcf());
        json.put("coo", this.getCoo());
        json.put("operador", this.getOperador());
        // A null timestamp is written as an empty string rather than omitted, so the key is always
        // present.
        json.put("data", this.getData() != null ? this.getData().format(formatter) : "");
        return json;
    }

    /**
     * Sums the two stored discounts each time it is called; no total is cached.
     */
    public double getTotalDesconto() {

        return this.getTotalDescontoLote() + this.getTotalDescontoManual();
    }

    public double getQtdVendida() {
        return this.qtdVendida;
    }

    public void setQtdVendida(final double qtdVendida) {
        this.qtdVendida = qtdVendida;
    }

    public double getTotalVendidoBruto() {
        return this.totalVendidoBruto;
    }

    public void setTotalVendidoBruto(final double totalVendidoBruto) {
        this.totalVendidoBruto = totalVendidoBruto;
    }

    public double getTotalDescontoLote() {
        return this.totalDescontoLote;
    }

    public void setTotalDescontoLote(final double totalDescontoLote) {
        this.totalDescontoLote = totalDescontoLote;
    }

    public double getTotalDescontoManual() {
        return this.totalDescontoManual;
    }

    public void setTotalDescontoManual(final double totalDescontoManual) {
        this.totalDescontoManual = totalDescontoManual;
    }

    public int getNecf() {
        return this.necf;
    }

    public void setNecf(final int necf) {
        this.necf = necf;
    }

    public int getCoo() {
        return this.coo;
    }

    public void setCoo(final int coo) {
        this.coo = coo;
    }

    public int getCcf() {
        return this.ccf;
    }

    public void setCcf(final int ccf) {
        this.ccf = ccf;
    }

    public String getOperador() {
        return this.operador;
    }

    public void setOperador(final String operador) {
        this.operador = operador;
    }

    public LocalDateTime getData() {
        return this.data;
    }

    public void setData(final LocalDateTime data) {
        this.data = data;
    }
}
