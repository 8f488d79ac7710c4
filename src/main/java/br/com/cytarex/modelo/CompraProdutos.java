/*
 * Mutable bean for one product line of an incoming invoice, read from and written to JSON. The
 * JSON constructor tests each key with has() before reading it, and toJson writes every field
 * under the same key name. The entry date is the only converted value, handled by the
 * SimpleDateFormat the caller passes to both sides. With the same pattern on both sides, toJson's
 * output reads back through the constructor. Values are stored as given, with no checks between
 * quantities, costs and taxes.
 */
package br.com.cytarex.modelo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Linha de produto de uma nota de entrada (tabela compraprodutos), com quantidades, custos e impostos.
 */
public class CompraProdutos {

	/**
	 * Numbers are boxed throughout, so null marks a value that was absent from the JSON or never
	 * set.
	 */
	private Integer nReg;
	private Integer nCompra;
	/**
	 * nNota and nCompra are kept apart; the constructor and toJson treat each as its own key.
	 */
	private Integer nNota;
	private Integer nLoja;
	/**
	 * item and nSeqSef are plain integers, stored as given and read with getInt.
	 */
	private Integer item;
	private Integer nSeqSef;
	private String codigoBarra;
	private String descricao;
	private String cfop;
	private String cnpj;
	private String cst;
	private String unid;
	/**
	 * A java.util.Date, which is mutable; the getter and setter hand over the same instance
	 * without copying.
	 */
	private Date dataEntrada;
	private Double alqIcms;
	private Double baseIcms;
	private Double valorIcms;
	private Double custo;
	private Double preco;
	/**
	 * qtd, qtdEmb and qtdEntradaEstoque are three separate values, and nothing here derives one
	 * from the others.
	 */
	private Double qtd;
	private Double qtdEmb;
	private Double qtdEntradaEstoque;
	/**
	 * total is stored, not computed here from qtd and custo, so it may differ from their product.
	 */
	private Double total;
	private Double valorDesconto;
	private Double valorFrete;
	private Double valorIcmsSt;
	private Double valorIpi;
	private Double valorIsento;
	private Double valorOutros;
	private Double valorSeguro;
	/**
	 * The valor* fields are independent amounts, and this class adds none of them into total.
	 */
	private Double valorDespesa;
	private String ie;
	private String modelo;
	private String movimentacao;
	private String serie;
	private String status;
	private Integer statusProtocolo;
	private String tipo;
	private String uf;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public CompraProdutos() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public CompraProdutos(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		// The conditional boxes the int from getInt to Integer, so the null branch sets null
		// without any unboxing.
		this.setnReg(json.has("nReg") ? json.getInt("nReg") : null);
		this.setnCompra(json.has("nCompra") ? json.getInt("nCompra") : null);
		this.setnNota(json.has("nNota") ? json.getInt("nNota") : null);
		this.setnLoja(json.has("nLoja") ? json.getInt("nLoja") : null);
		this.setItem(json.has("item") ? json.getInt("item") : null);
		this.setnSeqSef(json.has("nSeqSef") ? json.getInt("nSeqSef") : null);
		this.setCodigoBarra(json.has("codigoBarra") ? json.getString("codigoBarra") : null);
		this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
		this.setCfop(json.has("cfop") ? json.getString("cfop") : null);
		this.setCnpj(json.has("cnpj") ? json.getString("cnpj") : null);
		this.setCst(json.has("cst") ? json.getString("cst") : null);
		this.setUnid(json.has("unid") ? json.getString("unid") : null);
		// parse uses the caller's pattern, and text that does not match it throws ParseException.
		// SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll over
		// instead of failing.
		this.setDataEntrada(json.has("dataEntrada") ? sdf.parse(json.getString("dataEntrada")) : null);
		// has() is true for a key that holds JSON null, and getDouble then throws JSONException;
		// toJson never writes such keys, because put with null removes them.
		this.setAlqIcms(json.has("alqIcms") ? json.getDouble("alqIcms") : null);
		this.setBaseIcms(json.has("baseIcms") ? json.getDouble("baseIcms") : null);
		this.setValorIcms(json.has("valorIcms") ? json.getDouble("valorIcms") : null);
		this.setCusto(json.has("custo") ? json.getDouble("custo") : null);
		this.setPreco(json.has("preco") ? json.getDouble("preco") : null);
		// getDouble also accepts an integral JSON number, so a quantity written as 3 comes back as
		// 3.0.
		this.setQtd(json.has("qtd") ? json.getDouble("qtd") : null);
		this.setQtdEmb(json.has("qtdEmb") ? json.getDouble("qtdEmb") : null);
		this.setQtdEntradaEstoque(json.has("qtdEntradaEstoque") ? json.getDouble("qtdEntradaEstoque") : null);
		// total is read as-is; the constructor does no summing or rounding.
		this.setTotal(json.has("total") ? json.getDouble("total") : null);
		this.setValorDesconto(json.has("valorDesconto") ? json.getDouble("valorDesconto") : null);
		this.setValorFrete(json.has("valorFrete") ? json.getDouble("valorFrete") : null);
		this.setValorIcmsSt(json.has("valorIcmsSt") ? json.getDouble("valorIcmsSt") : null);
		this.setValorIpi(json.has("valorIpi") ? json.getDouble("valorIpi") : null);
		this.setValorIsento(json.has("valorIsento") ? json.getDouble("valorIsento") : null);
		this.setValorOutros(json.has("valorOutros") ? json.getDouble("valorOutros") : null);
		this.setValorSeguro(json.has("valorSeguro") ? json.getDouble("valorSeguro") : null);
		this.setValorDespesa(json.has("valorDespesa") ? json.getDouble("valorDespesa") : null);
		this.setIe(json.has("ie") ? json.getString("ie") : null);
		this.setModelo(json.has("modelo") ? json.getString("modelo") : null);
		this.setMovimentacao(json.has("movimentacao") ? json.getString("movimentacao") : null);
		this.setSerie(json.has("serie") ? json.getString("serie") : null);
		// status is read as text, while statusProtocolo, a few lines below, is read as an int.
		this.setStatus(json.has("status") ? json.getString("status") : null);
		this.setStatusProtocolo(json.has("statusProtocolo") ? json.getInt("statusProtocolo") : null);
		this.setTipo(json.has("tipo") ? json.getString("tipo") : null);
		// uf is the last key read, but the order of reads has no effect, since each key is looked
		// up by name.
		this.setUf(json.has("uf") ? json.getString("uf") : null);
	}

	/**
	 * Keys match the constructor's one for one. org.json's put removes null fields, including an
	 * unset date, so they are absent rather than JSON null.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nReg", this.nReg);
		json.put("nCompra", this.nCompra);
		json.put("nNota", this.nNota);
		json.put("nLoja", this.nLoja);
		json.put("item", this.item);
		json.put("nSeqSef", this.nSeqSef);
		json.put("codigoBarra", this.codigoBarra);
		json.put("descricao", this.descricao);
		json.put("cfop", this.cfop);
		json.put("cnpj", this.cnpj);
		json.put("cst", this.cst);
		json.put("unid", this.unid);
		// Formatted with the caller's pattern; if that pattern drops seconds or milliseconds, they
		// are lost when the text is parsed back.
		json.put("dataEntrada", this.dataEntrada != null ? sdf.format(this.dataEntrada) : null);
		json.put("alqIcms", this.alqIcms);
		json.put("baseIcms", this.baseIcms);
		json.put("valorIcms", this.valorIcms);
		json.put("custo", this.custo);
		json.put("preco", this.preco);
		json.put("qtd", this.qtd);
		json.put("qtdEmb", this.qtdEmb);
		json.put("qtdEntradaEstoque", this.qtdEntradaEstoque);
		json.put("total", this.total);
		json.put("valorDesconto", this.valorDesconto);
		json.put("valorFrete", this.valorFrete);
		json.put("valorIcmsSt", this.valorIcmsSt);
		json.put("valorIpi", this.valorIpi);
		json.put("valorIsento", this.valorIsento);
		json.put("valorOutros", this.valorOutros);
		json.put("valorSeguro", this.valorSeguro);
		json.put("valorDespesa", this.valorDespesa);
		json.put("ie", this.ie);
		json.put("modelo", this.modelo);
		json.put("movimentacao", this.movimentacao);
		json.put("serie", this.serie);
		json.put("status", this.status);
		json.put("statusProtocolo", this.statusProtocolo);
		json.put("tipo", this.tipo);
		json.put("uf", this.uf);
		// Returns a new object on each call and keeps no reference to it.
		return json;
	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getnCompra() {
		return nCompra;
	}

	public void setnCompra(Integer nCompra) {
		this.nCompra = nCompra;
	}

	public Integer getnNota() {
		return nNota;
	}

	public void setnNota(Integer nNota) {
		this.nNota = nNota;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public Integer getItem() {
		return item;
	}

	public void setItem(Integer item) {
		this.item = item;
	}

	public Integer getnSeqSef() {
		return nSeqSef;
	}

	public void setnSeqSef(Integer nSeqSef) {
		this.nSeqSef = nSeqSef;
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

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getCst() {
		return cst;
	}

	public void setCst(String cst) {
		this.cst = cst;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * Returns the stored Date itself, so changing it changes this object.
	 */
	public Date getDataEntrada() {
		return dataEntrada;
	}

	/**
	 * Keeps the passed Date without copying, so later changes by the caller show here.
	 */
	public void setDataEntrada(Date dataEntrada) {
		this.dataEntrada = dataEntrada;
	}

	public Double getAlqIcms() {
		return alqIcms;
	}

	public void setAlqIcms(Double alqIcms) {
		this.alqIcms = alqIcms;
	}

	public Double getBaseIcms() {
		return baseIcms;
	}

	public void setBaseIcms(Double baseIcms) {
		this.baseIcms = baseIcms;
	}

	public Double getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(Double valorIcms) {
		this.valorIcms = valorIcms;
	}

	public Double getCusto() {
		return custo;
	}

	public void setCusto(Double custo) {
		this.custo = custo;
	}

	public Double getPreco() {
		return preco;
	}

	public void setPreco(Double preco) {
		this.preco = preco;
	}

	/**
	 * May be null when the JSON lacked qtd, so callers that do arithmetic must check it first.
	 */
	public Double getQtd() {
		return qtd;
	}

	public void setQtd(Double qtd) {
		this.qtd = qtd;
	}

	public Double getQtdEmb() {
		return qtdEmb;
	}

	public void setQtdEmb(Double qtdEmb) {
		this.qtdEmb = qtdEmb;
	}

	public Double getQtdEntradaEstoque() {
		return qtdEntradaEstoque;
	}

	public void setQtdEntradaEstoque(Double qtdEntradaEstoque) {
		this.qtdEntradaEstoque = qtdEntradaEstoque;
	}

	public Double getTotal() {
		return total;
	}

	/**
	 * No rounding happens here; the Double is kept as set.
	 */
	public void setTotal(Double total) {
		this.total = total;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public Double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(Double valorFrete) {
		this.valorFrete = valorFrete;
	}

	public Double getValorIcmsSt() {
		return valorIcmsSt;
	}

	public void setValorIcmsSt(Double valorIcmsSt) {
		this.valorIcmsSt = valorIcmsSt;
	}

	public Double getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(Double valorIpi) {
		this.valorIpi = valorIpi;
	}

	public Double getValorIsento() {
		return valorIsento;
	}

	public void setValorIsento(Double valorIsento) {
		this.valorIsento = valorIsento;
	}

	public Double getValorOutros() {
		return valorOutros;
	}

	public void setValorOutros(Double valorOutros) {
		this.valorOutros = valorOutros;
	}

	public Double getValorSeguro() {
		return valorSeguro;
	}

	public void setValorSeguro(Double valorSeguro) {
		this.valorSeguro = valorSeguro;
	}

	public Double getValorDespesa() {
		return valorDespesa;
	}

	public void setValorDespesa(Double valorDespesa) {
		this.valorDespesa = valorDespesa;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getMovimentacao() {
		return movimentacao;
	}

	public void setMovimentacao(String movimentacao) {
		this.movimentacao = movimentacao;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Boxed, so a missing statusProtocolo stays null.
	 */
	public Integer getStatusProtocolo() {
		return statusProtocolo;
	}

	public void setStatusProtocolo(Integer statusProtocolo) {
		this.statusProtocolo = statusProtocolo;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getUf() {
		return uf;
	}

	/**
	 * Stored as given, with no length or case rules applied.
	 */
	public void setUf(String uf) {
		this.uf = uf;
	}
}
