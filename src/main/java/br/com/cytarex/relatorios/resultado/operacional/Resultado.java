/*
 * One row of the operating-result report: a label, the amount carried into this row, and the
 * expense groups subtracted from it to produce the next row. Rows are converted to and from JSON.
 * The sum of the expense groups is recomputed on every request rather than stored.
 */
package br.com.cytarex.relatorios.resultado.operacional;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resultado {
    private String descricao;
    private Double totalResultado;
    private ArrayList<Despesa> despesas = new ArrayList<>();

    public Resultado() {
    }

    /**
     * Keys missing from the JSON leave the label or total null. totalDespesa is not read back,
     * since getTotalDespesa derives it from the rebuilt expense list.
     */
    public Resultado(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
        setDescricao((json.has("descricao") ? json.getString("descricao") : null));
        setTotalResultado((json.has("totalResultado") ? json.getDouble("totalResultado") : null));

        if (json.has("despesas")) {
            JSONArray despesasJson = json.getJSONArray("despesas");
            final int qtdDespesas = despesasJson.length();

            for (int i = 0; i < qtdDespesas; i++) {
                adicionaDespesa(new Despesa(despesasJson.getJSONObject(i), sdf));
            }
        }
    }

    /**
     * Writes the derived totalDespesa alongside the stored fields, so the JSON carries the sum
     * even though the object does not store it.
     */
    public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("descricao", descricao);
        json.put("totalResultado", totalResultado);
        json.put("totalDespesa", getTotalDespesa());

        JSONArray despesasJson = new JSONArray();

        if (despesas != null) {
            for (Despesa despesa : despesas) {
                despesasJson.put(despesa.toJson(sdf));
            }
        }

        json.put("despesas", despesasJson);

        return json;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Double getTotalResultado() {
        return totalResultado;
    }

    public void setTotalResultado(Double totalResultado) {
        this.totalResultado = totalResultado;
    }

    public ArrayList<Despesa> getDespesas() {
        return despesas;
    }

    public void adicionaDespesa(Despesa despesa) {
        this.despesas.add(despesa);
    }

    /**
     * Sums each expense's total, giving 0.0 for a row with no expenses.
     */
    public Double getTotalDespesa() {
        return despesas.stream().mapToDouble(Despesa::getTotal).sum();
    }
}
