package br.com.cytarex.modelo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.cytarex.utils.GeneralUtils;

/**
 * Item de cupom fiscal (tabela zcupomitens das bases ln<loja>mes<MM>): quantidade, valores e
 * textos gravados pelo PDV; indCancel "S" marca o item cancelado e "N" o normal. A alíquota (alq) é
 * resolvida no mapa de St da central.
 */
public class ZCupomItem {

	private int nReg;
	private int necf;
	private int ccf;
	private int coo;
	/**
	 * Boxed, unlike the other numbers, so an item read from JSON without "nitem" keeps null
	 * instead of 0.
	 */
	private Integer nitem;
	private String codigoBarra;
	private String descricao;
	private double qtd;
	private String unidade;
	private double valorUnitario;
	private double valorTotal;
	private String alq;
	private String indCancel;
	private Date data;
	private String hora;
	private int codSetor;
	private int codSubSetor;
	private double custo;
	private double totalDesconto;
	private boolean descontoCentral;

	public ZCupomItem() {

	}

	/**
	 * Lê as chaves que toJson escreve (não as calculadas); uma chave ausente deixa o campo nulo ou zero.
	 */
	public ZCupomItem(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		// An absent int, double or boolean key leaves 0 or false. An absent String, Integer or
		// date key sets null.
		if (json.has("nReg")) this.setnReg(json.getInt("nReg"));
		if (json.has("necf")) this.setNecf(json.getInt("necf"));
		if (json.has("ccf")) this.setCcf(json.getInt("ccf"));
		if (json.has("coo")) this.setCoo(json.getInt("coo"));
		this.setNitem(json.has("nitem") ? json.getInt("nitem") : null);
		this.setCodigoBarra(json.has("codigoBarra") ? json.getString("codigoBarra") : null);
		this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
		if (json.has("qtd")) this.setQtd(json.getDouble("qtd"));
		this.setUnidade(json.has("unidade") ? json.getString("unidade") : null);
		if (json.has("valorUnitario")) this.setValorUnitario(json.getDouble("valorUnitario"));
		if (json.has("valorTotal")) this.setValorTotal(json.getDouble("valorTotal"));
		this.setAlq(json.has("alq") ? json.getString("alq") : null);
		this.setIndCancel(json.has("indCancel") ? json.getString("indCancel") : null);
		// sdf must use the same pattern toJson wrote with, or parse throws ParseException; the
		// time of day travels apart in "hora".
		this.setData(json.has("data") ? sdf.parse(json.getString("data")) : null);
		this.setHora(json.has("hora") ? json.getString("hora") : null);
		if (json.has("codSetor")) this.setCodSetor(json.getInt("codSetor"));
		if (json.has("codSubSetor")) this.setCodSubSetor(json.getInt("codSubSetor"));
		if (json.has("custo")) this.setCusto(json.getDouble("custo"));
		if (json.has("totalDesconto")) this.setTotalDesconto(json.getDouble("totalDesconto"));
		if (json.has("descontoCentral")) this.setDescontoCentral(json.getBoolean("descontoCentral"));
	}

	/**
	 * Escreve os campos lidos pelo construtor e, calculados com o mapa de St, percentualAlq, relAlq,
	 * valorIcms e custoUnitario (que o construtor não lê).
	 */
	public JSONObject toJson(SimpleDateFormat sdf, Map<String, St> mapSts) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nReg", this.nReg);
		json.put("necf", this.necf);
		json.put("ccf", this.ccf);
		json.put("coo", this.coo);
		// org.json drops a key put with a null value, so null fields are left out and read back as
		// null by the constructor.
		json.put("nitem", this.nitem);
		json.put("codigoBarra", this.codigoBarra);
		json.put("descricao", this.descricao);
		json.put("qtd", this.qtd);
		json.put("unidade", this.unidade);
		json.put("valorUnitario", this.valorUnitario);
		json.put("valorTotal", this.valorTotal);
		json.put("alq", this.alq);
		json.put("indCancel", this.indCancel);
		json.put("data", this.data != null ? sdf.format(this.data) : null);
		json.put("hora", this.hora);
		json.put("codSetor", this.codSetor);
		json.put("codSubSetor", this.codSubSetor);
		json.put("custo", this.custo);
		json.put("totalDesconto", this.totalDesconto);
		json.put("descontoCentral", this.descontoCentral);
		// These four are derived on every write against the given map and never read back; a
		// changed St map changes them for the same item.
		json.put("percentualAlq", this.getPercentualAlq(mapSts));
		json.put("relAlq", this.getRelAlq(mapSts));
		json.put("valorIcms", this.getValorIcms(mapSts));
		json.put("custoUnitario", this.getCustoUnitario());
		return json;
	}

	/**
	 * Item cancelado no cupom (indCancel "S").
	 */
	public boolean ehCancelado() {
		// Case-insensitive; null or any value other than "S" counts as not cancelled.
		return "S".equalsIgnoreCase(this.indCancel);
	}

	/**
	 * Percentual da alíquota do item no mapa de St (0 quando a alíquota não está no mapa).
	 */
	public double getPercentualAlq(Map<String, St> mapSts) {
		return GeneralUtils.getPorcentagemAliquota(this.alq, mapSts);
	}

	/**
	 * Campo rel da St da alíquota do item (null quando a alíquota não está no mapa).
	 */
	public String getRelAlq(Map<String, St> mapSts) {
		return GeneralUtils.getRelAliquota(this.alq, mapSts);
	}

	/**
	 * ICMS do item: o valor total vezes o percentual da alíquota.
	 */
	public double getValorIcms(Map<String, St> mapSts) {
		// For example, valorTotal 10.00 with an alíquota of 18 in the map gives 1.80; an alíquota
		// missing from the map gives 0.
		return this.valorTotal * this.getPercentualAlq(mapSts) / 100;
	}

	/**
	 * Custo de uma unidade: o custo do item (o da quantidade vendida) dividido pela quantidade.
	 */
	public double getCustoUnitario() {
		// For example, custo 12.00 over qtd 3 gives 4.00, and 5.00 over 0.5 gives 10.00. A zero
		// quantity gives 0 instead of a division by zero.
		return this.qtd != 0 ? this.custo / this.qtd : 0;
	}

	public int getnReg() {
		return nReg;
	}

	public void setnReg(int nReg) {
		this.nReg = nReg;
	}

	public int getNecf() {
		return necf;
	}

	public void setNecf(int necf) {
		this.necf = necf;
	}

	public int getCcf() {
		return ccf;
	}

	public void setCcf(int ccf) {
		this.ccf = ccf;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public Integer getNitem() {
		return nitem;
	}

	public void setNitem(Integer nitem) {
		this.nitem = nitem;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public String getAlq() {
		return alq;
	}

	public void setAlq(String alq) {
		this.alq = alq;
	}

	public String getIndCancel() {
		return indCancel;
	}

	public void setIndCancel(String indCancel) {
		this.indCancel = indCancel;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public int getCodSetor() {
		return codSetor;
	}

	public void setCodSetor(int codSetor) {
		this.codSetor = codSetor;
	}

	public int getCodSubSetor() {
		return codSubSetor;
	}

	public void setCodSubSetor(int codSubSetor) {
		this.codSubSetor = codSubSetor;
	}

	public double getCusto() {
		return custo;
	}

	public void setCusto(double custo) {
		this.custo = custo;
	}

	public double getTotalDesconto() {
		return totalDesconto;
	}

	public void setTotalDesconto(double totalDesconto) {
		this.totalDesconto = totalDesconto;
	}

	public boolean isDescontoCentral() {
		return descontoCentral;
	}

	public void setDescontoCentral(boolean descontoCentral) {
		this.descontoCentral = descontoCentral;
	}
}
