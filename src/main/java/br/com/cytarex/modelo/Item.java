/*
 * Holds one central-catalogue item with its store-indexed price, margin and wholesale maps, and
 * converts it to and from org.json objects. The JSON constructor and toJson use the same key
 * names, so an item written by toJson can be read back by the constructor. Two static helpers turn
 * the Integer-keyed store maps into JSON objects with string keys and back. The subclass
 * ItemCompras reuses both directions through super(json) and super.toJson().
 */
package br.com.cytarex.modelo;

import br.com.cytarex.utils.GeneralUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item do cadastro central (tabela itens), com a sua alíquota e os preços, margens e preços de
 * atacado de cada loja, indexados pelo número da loja.
 */
public class Item {

	private Integer nInterno;
	private String codigoBarra;
	private String descricao;
	private String abreviacao;
	private String stCadastro;
	private St st;
	private Double qtdEmb;
	private Integer codGrupo;
	private Integer codGrupoSub;
	private Integer codGrupoMarca;
	private Boolean desativado;
	private Double ultimoCusto;
	private String codigoNcm;
	private String codPisCofinsSaida;
	private String baseCreditoPis;
	private Integer codTabela;
	private String unidade;
	private String unidadeCompra;
	private Double ipi;
	private Double perIpi;
	/**
	 * Keyed by store number. The constructor leaves this null when the key is absent, and a null
	 * value is kept as a null entry. Nothing keeps the key sets of the four maps in step.
	 */
	private Map<Integer, Double> precosVenda;
	private Map<Integer, Double> margensCadastro;
	private Map<Integer, Integer> qtdsAtacado;
	private Map<Integer, Double> precosAtacado;

	public Item() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public Item(JSONObject json) throws JSONException {
		// A key that is present with a JSON null value is not checked with isNull here, unlike the
		// map entries. toJson omits null fields, so its own output never contains such keys.
		this.setnInterno(json.has("nInterno") ? json.getInt("nInterno") : null);
		this.setCodigoBarra(json.has("codigoBarra") ? json.getString("codigoBarra") : null);
		this.setDescricao(json.has("descricao") ? json.getString("descricao") : null);
		this.setAbreviacao(json.has("abreviacao") ? json.getString("abreviacao") : null);
		this.setStCadastro(json.has("stCadastro") ? json.getString("stCadastro") : null);
		this.setSt(json.has("st") ? new St(json.getJSONObject("st")) : null);
		this.setQtdEmb(json.has("qtdEmb") ? json.getDouble("qtdEmb") : null);
		this.setCodGrupo(json.has("codGrupo") ? json.getInt("codGrupo") : null);
		this.setCodGrupoSub(json.has("codGrupoSub") ? json.getInt("codGrupoSub") : null);
		this.setCodGrupoMarca(json.has("codGrupoMarca") ? json.getInt("codGrupoMarca") : null);
		this.setDesativado(json.has("desativado") ? json.getBoolean("desativado") : null);
		this.setUltimoCusto(json.has("ultimoCusto") ? json.getDouble("ultimoCusto") : null);
		this.setCodigoNcm(json.has("codigoNcm") ? json.getString("codigoNcm") : null);
		this.setCodPisCofinsSaida(json.has("codPisCofinsSaida") ? json.getString("codPisCofinsSaida") : null);
		this.setBaseCreditoPis(json.has("baseCreditoPis") ? json.getString("baseCreditoPis") : null);
		this.setCodTabela(json.has("codTabela") ? json.getInt("codTabela") : null);
		this.setUnidade(json.has("unidade") ? json.getString("unidade") : null);
		this.setUnidadeCompra(json.has("unidadeCompra") ? json.getString("unidadeCompra") : null);
		this.setIpi(json.has("ipi") ? json.getDouble("ipi") : null);
		this.setPerIpi(json.has("perIpi") ? json.getDouble("perIpi") : null);
		this.setPrecosVenda(json.has("precosVenda") ? leMapaDouble(json.getJSONObject("precosVenda")) : null);
		this.setMargensCadastro(json.has("margensCadastro") ? leMapaDouble(json.getJSONObject("margensCadastro")) : null);
		this.setPrecosAtacado(json.has("precosAtacado") ? leMapaDouble(json.getJSONObject("precosAtacado")) : null);
		// Wholesale quantities are Integer, while leMapaDouble only builds Double maps, so this
		// map is read inline with getInt. Without the key, the field stays null rather than
		// becoming an empty map.
		if (json.has("qtdsAtacado")) {
			JSONObject qtdsJson = json.getJSONObject("qtdsAtacado");
			Map<Integer, Integer> qtds = new HashMap<Integer, Integer>();
			Iterator<String> chaves = qtdsJson.keys();
			while (chaves.hasNext()) {
				String chave = chaves.next();
				// Each key must parse as a decimal integer, or Integer.valueOf throws
				// NumberFormatException. Example: {"3": 12, "5": null} becomes {3=12, 5=null}.
				qtds.put(Integer.valueOf(chave), qtdsJson.isNull(chave) ? null : qtdsJson.getInt(chave));
			}
			this.setQtdsAtacado(qtds);
		}
	}

	/**
	 * Campos nulos ficam fora do JSON; os mapas por loja viram objetos com o número da loja como
	 * chave.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nInterno", this.nInterno);
		json.put("codigoBarra", this.codigoBarra);
		json.put("descricao", this.descricao);
		json.put("abreviacao", this.abreviacao);
		json.put("stCadastro", this.stCadastro);
		// The nested object comes from St's own toJson. When st is null, the key is left out like
		// any other null field.
		json.put("st", this.st != null ? this.st.toJson() : null);
		json.put("qtdEmb", this.qtdEmb);
		json.put("codGrupo", this.codGrupo);
		json.put("codGrupoSub", this.codGrupoSub);
		json.put("codGrupoMarca", this.codGrupoMarca);
		json.put("desativado", this.desativado);
		json.put("ultimoCusto", this.ultimoCusto);
		json.put("codigoNcm", this.codigoNcm);
		json.put("codPisCofinsSaida", this.codPisCofinsSaida);
		json.put("baseCreditoPis", this.baseCreditoPis);
		json.put("codTabela", this.codTabela);
		json.put("unidade", this.unidade);
		json.put("unidadeCompra", this.unidadeCompra);
		json.put("ipi", this.ipi);
		json.put("perIpi", this.perIpi);
		// escreveMapa returns null for a null map, so an unset map produces no key at all rather
		// than an empty object.
		json.put("precosVenda", escreveMapa(this.precosVenda));
		json.put("margensCadastro", escreveMapa(this.margensCadastro));
		json.put("qtdsAtacado", escreveMapa(this.qtdsAtacado));
		json.put("precosAtacado", escreveMapa(this.precosAtacado));
		return json;
	}

	/**
	 * Converts each Integer key with String.valueOf, so store 3 becomes "3". The wildcard lets the
	 * same helper write both the Double maps and the Integer map. JSONObject.put drops a key whose
	 * value is null, so an entry such as {5=null} is lost on a round trip: after reading back,
	 * get(5) is still null but containsKey(5) is false.
	 */
	private static JSONObject escreveMapa(Map<Integer, ?> mapa) throws JSONException {
		if (mapa == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		for (Entry<Integer, ?> entry : mapa.entrySet()) {
			json.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return json;
	}

	/**
	 * Builds a fresh HashMap, so key order from the JSON is not kept. A JSON null value becomes a
	 * null entry rather than being skipped, and a non-numeric key throws NumberFormatException.
	 */
	private static Map<Integer, Double> leMapaDouble(JSONObject json) throws JSONException {
		Map<Integer, Double> mapa = new HashMap<Integer, Double>();
		Iterator<String> chaves = json.keys();
		while (chaves.hasNext()) {
			String chave = chaves.next();
			mapa.put(Integer.valueOf(chave), json.isNull(chave) ? null : json.getDouble(chave));
		}
		return mapa;
	}

	public Integer getnInterno() {
		return nInterno;
	}

	public void setnInterno(Integer nInterno) {
		this.nInterno = nInterno;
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

	public String getAbreviacao() {
		return abreviacao;
	}

	public void setAbreviacao(String abreviacao) {
		this.abreviacao = abreviacao;
	}

	public String getStCadastro() {
		return stCadastro;
	}

	public void setStCadastro(String stCadastro) {
		this.stCadastro = stCadastro;
	}

	public St getSt() {
		return st;
	}

	public void setSt(St st) {
		this.st = st;
	}

	public Double getQtdEmb() {
		return qtdEmb;
	}

	public void setQtdEmb(Double qtdEmb) {
		this.qtdEmb = qtdEmb;
	}

	public Integer getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(Integer codGrupo) {
		this.codGrupo = codGrupo;
	}

	public Integer getCodGrupoSub() {
		return codGrupoSub;
	}

	public void setCodGrupoSub(Integer codGrupoSub) {
		this.codGrupoSub = codGrupoSub;
	}

	public Integer getCodGrupoMarca() {
		return codGrupoMarca;
	}

	public void setCodGrupoMarca(Integer codGrupoMarca) {
		this.codGrupoMarca = codGrupoMarca;
	}

	public Boolean getDesativado() {
		return desativado;
	}

	public void setDesativado(Boolean desativado) {
		this.desativado = desativado;
	}

	public Double getUltimoCusto() {
		return ultimoCusto;
	}

	public void setUltimoCusto(Double ultimoCusto) {
		this.ultimoCusto = ultimoCusto;
	}

	public String getCodigoNcm() {
		return codigoNcm;
	}

	public void setCodigoNcm(String codigoNcm) {
		this.codigoNcm = codigoNcm;
	}

	public String getCodPisCofinsSaida() {
		return codPisCofinsSaida;
	}

	public void setCodPisCofinsSaida(String codPisCofinsSaida) {
		this.codPisCofinsSaida = codPisCofinsSaida;
	}

	/**
	 * Código de PIS/COFINS de entrada que corresponde ao de saída do cadastro.
	 */
	public String getCodPisCofinsEntrada() {
		// Worked out from codPisCofinsSaida on every call and never stored. It has no setter and
		// no JSON key, so it is null whenever the output code is null.
		return codPisCofinsSaida != null ? GeneralUtils.converterPisCofinsSaidaParaEntrada(codPisCofinsSaida) : null;
	}

	public String getBaseCreditoPis() {
		return baseCreditoPis;
	}

	public void setBaseCreditoPis(String baseCreditoPis) {
		this.baseCreditoPis = baseCreditoPis;
	}

	public Integer getCodTabela() {
		return codTabela;
	}

	public void setCodTabela(Integer codTabela) {
		this.codTabela = codTabela;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getUnidadeCompra() {
		return unidadeCompra;
	}

	public void setUnidadeCompra(String unidadeCompra) {
		this.unidadeCompra = unidadeCompra;
	}

	public Double getIpi() {
		return ipi;
	}

	public void setIpi(Double ipi) {
		this.ipi = ipi;
	}

	public Double getPerIpi() {
		return perIpi;
	}

	public void setPerIpi(Double perIpi) {
		this.perIpi = perIpi;
	}

	/**
	 * Returns the field itself, not a copy, so changes the caller makes to the map change this
	 * item.
	 */
	public Map<Integer, Double> getPrecosVenda() {
		return precosVenda;
	}

	/**
	 * Stores the reference it is given; the caller's map and this item share later changes.
	 */
	public void setPrecosVenda(Map<Integer, Double> precosVenda) {
		this.precosVenda = precosVenda;
	}

	public Map<Integer, Double> getMargensCadastro() {
		return margensCadastro;
	}

	public void setMargensCadastro(Map<Integer, Double> margensCadastro) {
		this.margensCadastro = margensCadastro;
	}

	public Map<Integer, Integer> getQtdsAtacado() {
		return qtdsAtacado;
	}

	public void setQtdsAtacado(Map<Integer, Integer> qtdsAtacado) {
		this.qtdsAtacado = qtdsAtacado;
	}

	public Map<Integer, Double> getPrecosAtacado() {
		return precosAtacado;
	}

	public void setPrecosAtacado(Map<Integer, Double> precosAtacado) {
		this.precosAtacado = precosAtacado;
	}
}
