/*
 * Exit movement whose unit value is kept in its own field and exposed through getValorUnitario, so
 * JSON output and other readers get the exit price.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Saida extends Movimento {

    private double valorSaida;

    @Override
    public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("codigoBarra", this.getCodigoBarra());
        json.put("descricaoItem", this.getDescricaoItem());
        json.put("qtd", this.getQtd());
        // A missing date is written as null instead of being formatted.
        json.put("data", this.getData() != null ? sdf.format(this.getData()) : null);
        json.put("descricao", this.getDescricao());
        json.put("valorUnitario", this.getValorUnitario());

        return json;
    }

    @Override
    public double getValorUnitario() {
        return valorSaida;
    }

    public void setValorUnitarioSaida(double valorSaida) {
        this.valorSaida = valorSaida;
    }

}
