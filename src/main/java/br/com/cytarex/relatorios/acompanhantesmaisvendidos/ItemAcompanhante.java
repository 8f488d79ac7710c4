/*
 * Item subclass that carries four sales totals, which the companion report fills in for each item
 * sold alongside a main item. The JSON constructor copies each known key it finds through the
 * setters and leaves absent keys null. toJson starts from the parent's object and appends the
 * totals, so both directions use the same key names.
 */
package br.com.cytarex.relatorios.acompanhantesmaisvendidos;

import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.St;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAcompanhante extends Item {
    /**
     * Units of this item sold across all counted coupons, both those with the main item and those
     * without it.
     */
    private Double qtdTotalVendida;
    /**
     * Units of this item sold only in coupons that also hold the main item.
     */
    private Double qtdTotalVendidaAcompanhando;
    /**
     * Coupons that contain this item, with or without the main item; when the report fills it, it
     * is at least totalCuponsAcompanhando.
     */
    private Integer totalCupons;
    /**
     * Coupons holding both this item and the main item, each coupon counted once however many
     * lines of this item it has.
     */
    private Integer totalCuponsAcompanhando;

    public ItemAcompanhante() {

    }

    /**
     * has checks only that the key exists, so a key holding JSON null still reaches the typed
     * getter, which throws JSONException instead of yielding null.
     */
    public ItemAcompanhante(JSONObject jsonObject) throws JSONException {
        this.setnInterno(jsonObject.has("nInterno") ? jsonObject.getInt("nInterno") : null);
        this.setCodigoBarra(jsonObject.has("codigoBarra") ? jsonObject.getString("codigoBarra") : null);
        this.setDescricao(jsonObject.has("descricao") ? jsonObject.getString("descricao") : null);
        this.setAbreviacao(jsonObject.has("abreviacao") ? jsonObject.getString("abreviacao") : null);
        // st is a nested object, turned into an St through its own JSON constructor.
        this.setSt(jsonObject.has("st") ? new St(jsonObject.getJSONObject("st")) : null);
        this.setCodGrupo(jsonObject.has("codGrupo") ? jsonObject.getInt("codGrupo") : null);
        this.setCodGrupoSub(jsonObject.has("codGrupoSub") ? jsonObject.getInt("codGrupoSub") : null);
        this.setCodGrupoMarca(jsonObject.has("codGrupoMarca") ? jsonObject.getInt("codGrupoMarca") : null);
        this.setQtdEmb(jsonObject.has("qtdEmb") ? jsonObject.getDouble("qtdEmb") : null);
        this.setDesativado(jsonObject.has("desativado") ? jsonObject.getBoolean("desativado") : null);
        this.setUltimoCusto(jsonObject.has("ultimoCusto") ? jsonObject.getDouble("ultimoCusto") : null);
        this.setCodigoNcm(jsonObject.has("codigoNcm") ? jsonObject.getString("codigoNcm") : null);
        this.setCodPisCofinsSaida(jsonObject.has("codPisCofinsSaida") ? jsonObject.getString("codPisCofinsSaida") : null);
        this.setBaseCreditoPis(jsonObject.has("baseCreditoPis") ? jsonObject.getString("baseCreditoPis") : null);
        this.setQtdTotalVendida(jsonObject.has("qtdTotalVendida") ? jsonObject.getDouble("qtdTotalVendida") : null);
        this.setQtdTotalVendidaAcompanhando(jsonObject.has("qtdTotalVendidaAcompanhando") ? jsonObject.getDouble("qtdTotalVendidaAcompanhando") : null);
        this.setTotalCupons(jsonObject.has("totalCupons") ? jsonObject.getInt("totalCupons") : null);
        this.setTotalCuponsAcompanhando(jsonObject.has("totalCuponsAcompanhando") ? jsonObject.getInt("totalCuponsAcompanhando") : null);

    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // The boxed values resolve to put(String, Object), which in org.json removes the key on
        // null, so totals left null are omitted rather than written as null.
        jsonObject.put("qtdTotalVendida", this.qtdTotalVendida);
        jsonObject.put("qtdTotalVendidaAcompanhando", this.qtdTotalVendidaAcompanhando);
        jsonObject.put("totalCupons", this.totalCupons);
        jsonObject.put("totalCuponsAcompanhando", this.totalCuponsAcompanhando);
        return jsonObject;
    }

    public Double getQtdTotalVendida() {
        return this.qtdTotalVendida;
    }

    public void setQtdTotalVendida(Double qtdTotalVendida) {
        this.qtdTotalVendida = qtdTotalVendida;
    }

    public Double getQtdTotalVendidaAcompanhando() {
        return this.qtdTotalVendidaAcompanhando;
    }

    public void setQtdTotalVendidaAcompanhando(Double qtdTotalVendidaAcompanhando) {
        this.qtdTotalVendidaAcompanhando = qtdTotalVendidaAcompanhando;
    }

    public Integer getTotalCupons() {
        return this.totalCupons;
    }

    public void setTotalCupons(Integer totalCupons) {
        this.totalCupons = totalCupons;
    }

    public Integer getTotalCuponsAcompanhando() {
        return this.totalCuponsAcompanhando;
    }

    public void setTotalCuponsAcompanhando(Integer totalCuponsAcompanhando) {
        this.totalCuponsAcompanhando = totalCuponsAcompanhando;
    }

}
