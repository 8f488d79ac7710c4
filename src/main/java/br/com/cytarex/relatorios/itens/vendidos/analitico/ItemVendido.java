/*
 * Extends a receipt item with the store-specific cost record so that report rows carry it. Items
 * are either copied from plain receipt items or rebuilt from JSON. The parent class handles every
 * other field, while the cost travels as a nested "custoLoja" object that Jackson maps to and from
 * CustoLoja.
 */
package br.com.cytarex.relatorios.itens.vendidos.analitico;

import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.JacksonJsonUtils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que estende um item de cupom para poder trafegar dados referentes a custos específicos de loja.
 *
 */
public class ItemVendido extends ZCupomItem {

    /**
     * Null until a caller sets it. The JSON round trip omits the key in that case, and reading
     * JSON without the key leaves it null.
     */
    private CustoLoja custoLoja; //custos específicos da loja para o item...

    public ItemVendido() {
    }

    public ItemVendido(ZCupomItem itemCupom) {
        // Copies the receipt fields one by one through setters, so a field added to ZCupomItem is
        // not carried over unless a line is added here.
        this.setAlq(itemCupom.getAlq());
        this.setCcf(itemCupom.getCcf());
        this.setCodigoBarra(itemCupom.getCodigoBarra());
        this.setCodSetor(itemCupom.getCodSetor());
        this.setCodSubSetor(itemCupom.getCodSubSetor());
        this.setCoo(itemCupom.getCoo());
        this.setCusto(itemCupom.getCusto());
        // Starts without a store cost; the report logic fills it afterwards by barcode.
        this.setCustoLoja(null);
        this.setData(itemCupom.getData());
        this.setDescontoCentral(itemCupom.isDescontoCentral());
        this.setDescricao(itemCupom.getDescricao());
        this.setHora(itemCupom.getHora());
        this.setIndCancel(itemCupom.getIndCancel());
        this.setNecf(itemCupom.getNecf());
        this.setNitem(itemCupom.getNitem());
        this.setnReg(itemCupom.getnReg());
        this.setQtd(itemCupom.getQtd());
        this.setTotalDesconto(itemCupom.getTotalDesconto());
        this.setUnidade(itemCupom.getUnidade());
        this.setValorTotal(itemCupom.getValorTotal());
        this.setValorUnitario(itemCupom.getValorUnitario());
    }

    public ItemVendido(JSONObject jsonObject, SimpleDateFormat sdf) throws JSONException, ParseException, IOException {
        super(jsonObject, sdf);
        if (jsonObject.has("custoLoja")) {
            // The nested org.json object is turned back into text so that Jackson can bind it to
            // CustoLoja.
            this.setCustoLoja(
                    (CustoLoja) JacksonJsonUtils.stringToObject(jsonObject.getJSONObject("custoLoja").toString(), CustoLoja.class));
        }
    }

    @Override
    public JSONObject toJson(SimpleDateFormat sdf, Map<String, St> mapSts) throws JSONException {
        JSONObject jsonObject = super.toJson(sdf, mapSts);
        try {
            if (this.custoLoja != null) {
                jsonObject.put("custoLoja", new JSONObject(JacksonJsonUtils.objectToString(custoLoja)));
            }
        } catch (JsonProcessingException ex) {
            throw new JSONException("Erro ao converter custoLoja para JSON.");
        }
        return jsonObject;
    }

    public CustoLoja getCustoLoja() {
        return custoLoja;
    }

    public void setCustoLoja(CustoLoja custoLoja) {
        this.custoLoja = custoLoja;
    }

}
