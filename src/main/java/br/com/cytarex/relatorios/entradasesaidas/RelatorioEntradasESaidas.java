/*
 * Holds the filters and the results of the entries-and-exits report, and converts them to and from
 * JSON. The JSON constructor reads only the filters, while toJson writes the filters, the per-item
 * movements and six totals summed over the items map. The results map is filled only through
 * setItens, so a JSON round trip brings back the filters but not the movements. The same
 * SimpleDateFormat must be used in both directions for the dates to parse back.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioEntradasESaidas {

    /**
     * Selects which gera call PdfRelatorioEntradasESaidasRN makes and which items line its header
     * prints.
     */
    public enum FORMATO_BUSCA_ITENS {
        TODOS,
        ITEM,
        VARIOS_ITENS
    }

    private Date dataInicial;
    private Date dataFinal;
    private SefContribuinte loja;
    private FORMATO_BUSCA_ITENS formatoBuscaItens;
    private List<Item> itensSelecionados;
    /**
     * Only the values are serialized or printed, and the keys never leave this object.
     */
    private Map<String, MovimentacoesItem> itens;

    public RelatorioEntradasESaidas() {}

    /**
     * A missing key leaves its field null. In particular, itensSelecionados stays null rather than
     * becoming an empty list. An unknown format name makes valueOf throw IllegalArgumentException,
     * and a badly formatted date makes parse throw ParseException.
     */
    public RelatorioEntradasESaidas(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
        setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
        setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
        setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
        setFormatoBuscaItens(json.has("formatoBuscaItens") ? FORMATO_BUSCA_ITENS.valueOf(json.getString("formatoBuscaItens")) : null);

        if (json.has("itensSelecionados")) {
            List<Item> itensSelecionados = new ArrayList<>();
            JSONArray itensSelecionadosJson = json.getJSONArray("itensSelecionados");
            int tamanho = itensSelecionadosJson.length();

            for (int i = 0; i < tamanho; i++) {
                itensSelecionados.add(new Item(itensSelecionadosJson.getJSONObject(i)));
            }

            setItensSelecionados(itensSelecionados);
        }
    }

    public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
        JSONObject json = new JSONObject();

        // org.json's put removes the key when the value is null, so a null date is simply absent
        // from the output, which the constructor's has checks read back as null.
        json.put("dataInicial", dataInicial != null ? sdf.format(dataInicial) : null);
        json.put("dataFinal", dataFinal != null ? sdf.format(dataFinal) : null);
        json.put("formatoBuscaItens", formatoBuscaItens);
        json.put("loja", loja != null ? loja.toJson() : null);

        if (itensSelecionados != null) {
            int tamanho = itensSelecionados.size();
            JSONArray itensSelecionadosJson = new JSONArray();

            for (int i = 0; i < tamanho; i++) {
                itensSelecionadosJson.put(itensSelecionados.get(i).toJson());
            }

            json.put("itensSelecionados", itensSelecionadosJson);
        }

        // Items are written in the map's iteration order, not sorted by description as they are in
        // the PDF.
        if (itens != null) {
            JSONArray itensJson = new JSONArray();

            for (MovimentacoesItem item : itens.values()) {
                itensJson.put(item.toJson(sdf));
            }

            json.put("itens", itensJson);
        }

        // The six totals stream over itens without a null check, so toJson requires setItens to
        // have been called, even when itensSelecionados is absent.
        json.put("qtdEntradas", getQtdEntradas());
        json.put("qtdSaidas", getQtdSaidas());
        json.put("qtdTotalMovimentacoes", getQtdTotalMovimentacoes());
        json.put("valorTotalEntradas", getValorTotalEntradas());
        json.put("valorTotalMovimentacoes", getValorTotalMovimentacoes());
        json.put("valorTotalSaidas", getValorTotalSaidas());

        return json;
    }

    /**
     * Each total sums one field across all items. For example, exits of 3 and 4.5 give 7.5, and an
     * empty map gives 0.0.
     */
    public double getQtdSaidas() {
        return itens.values().stream().mapToDouble(MovimentacoesItem::getQtdSaidas).sum();
    }

    public double getQtdEntradas() {
        return itens.values().stream().mapToDouble(MovimentacoesItem::getQtdEntradas).sum();
    }

    public double getQtdTotalMovimentacoes() {
        return itens.values().stream().mapToDouble(MovimentacoesItem::getQtdMovimentacoes).sum();
    }

    public double getValorTotalSaidas() {
        return itens.values().stream().mapToDouble(MovimentacoesItem::getValorTotalSaidas).sum();
    }

    public double getValorTotalEntradas() {
        return itens.values().stream().mapToDouble(MovimentacoesItem::getValorTotalEntradas).sum();
    }

    public double getValorTotalMovimentacoes() {
        return itens.values().stream().mapToDouble(MovimentacoesItem::getValorTotalMovimentacoes).sum();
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

    public SefContribuinte getLoja() {
        return loja;
    }

    public void setLoja(SefContribuinte loja) {
        this.loja = loja;
    }

    public FORMATO_BUSCA_ITENS getFormatoBuscaItens() {
        return formatoBuscaItens;
    }

    public void setFormatoBuscaItens(FORMATO_BUSCA_ITENS formatoBuscaItens) {
        this.formatoBuscaItens = formatoBuscaItens;
    }

    public List<Item> getItensSelecionados() {
        return itensSelecionados;
    }

    public void setItensSelecionados(List<Item> itensSelecionados) {
        this.itensSelecionados = itensSelecionados;
    }

    public Map<String, MovimentacoesItem> getItens() {
        return itens;
    }

    public void setItens(Map<String, MovimentacoesItem> itens) {
        this.itens = itens;
    }

}
