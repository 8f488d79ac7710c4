/*
 * Holds the data of a totals report read from JSON: the same filter keys as PdfRelatorioNotas
 * except the store, plus store numbers, overall totals and totals per movement. It repeats that
 * class's parsing instead of extending it, so a key change must be made in both. The per-movement
 * entries come from "totaisMovimentacoes", whose objects carry the same five keys that
 * RelatorioFornecedorLojas.toJson writes. They are split into four maps that use the same
 * descriptions as keys. Absent scalar keys leave fields null; absent collections become empty.
 */
package br.com.cytarex.relatorios.notas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfRelatorioNotasTotais {

	private Date dataInicial;
	private Date dataFinal;
	private List<String> tiposNota;
	private List<String> movimentacoes;
	private TIPO tipo;
	/**
	 * Store numbers from the "nLojas" array, in array order; empty, never null, after the JSON
	 * constructor.
	 */
	private Integer[] nLojas;
	private String nomeFornecedor;
	/**
	 * Boxed so that a missing JSON key can be kept as null rather than zero; callers must check
	 * before unboxing.
	 */
	private Integer qtdNotas;
	private Double totalProdutos;
	private Double totalNotas;
	private Double diferencaTotalProdutosTotalNota;

	// totais dos produtos, notas e diferença entre total dos produtos e total da
	// nota agrupados pelas movimentações. Palavra chave é a descrição da
	// movimentação e o valor é a soma, qtd ou diferença dos totais
	private LinkedHashMap<String, Integer> qtdsNotasMovimentacoes;
	private LinkedHashMap<String, Double> totaisProdutosMovimentacoes;
	private LinkedHashMap<String, Double> totaisNotasMovimentacoes;
	private LinkedHashMap<String, Double> diferencasTotaisProdutosTotalNotaMovimentacoes;

	public PdfRelatorioNotasTotais() {

	}

	/**
	 * Reads keys in a fixed order; the first malformed value throws, and the caller receives no
	 * object, so a partly parsed report never escapes.
	 */
	public PdfRelatorioNotasTotais(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		this.setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		// Default for a missing key, so getnLojas returns an empty array instead of null.
		Integer[] nLojas = new Integer[0];
		if (json.has("nLojas")) {
			JSONArray nLojasJson = json.getJSONArray("nLojas");
			int tamanho = nLojasJson.length();
			nLojas = new Integer[tamanho];
			for (int i = 0; i < tamanho; i++) {
				nLojas[i] = nLojasJson.getInt(i);
			}
		}
		this.setnLojas(nLojas);
		// The conditional's type is Integer, so the null branch stores null without unboxing; a
		// present key with a non-numeric value throws JSONException.
		this.setQtdNotas(json.has("qtdNotas") ? json.getInt("qtdNotas") : null);
		this.setTotalProdutos(json.has("totalProdutos") ? json.getDouble("totalProdutos") : null);
		this.setTotalNotas(json.has("totalNotas") ? json.getDouble("totalNotas") : null);
		// The difference is taken as sent, not recomputed from totalProdutos and totalNotas, so it
		// reflects whatever the sender computed.
		this.setDiferencaTotalProdutosTotalNota(
				json.has("diferencaTotalProdutosTotalNota") ? json.getDouble("diferencaTotalProdutosTotalNota") : null);
		ArrayList<String> movimentacoes = new ArrayList<String>();
		if (json.has("movimentacoes")) {
			JSONArray movimentacoesJson = json.getJSONArray("movimentacoes");
			int tamanho = movimentacoesJson.length();
			for (int i = 0; i < tamanho; i++) {
				String movimentacao = movimentacoesJson.getString(i);
				movimentacoes.add(movimentacao);
			}
		}
		this.setMovimentacoes(movimentacoes);
		// LinkedHashMap keeps entries in array order, so readers iterate movements in the sequence
		// the JSON lists them.
		LinkedHashMap<String, Integer> qtdsNotasMovimentacoes = new LinkedHashMap<String, Integer>();
		LinkedHashMap<String, Double> totaisProdutosMovimentacoes = new LinkedHashMap<String, Double>();
		LinkedHashMap<String, Double> totaisNotasMovimentacoes = new LinkedHashMap<String, Double>();
		LinkedHashMap<String, Double> diferencasTotaisProdutosTotalNotaMovimentacoes = new LinkedHashMap<String, Double>();
		// Each entry must have all five keys, or JSONException aborts the constructor. The four
		// maps are filled in step from the same entry, so after this loop they share one key set.
		// A repeated "descricao" overwrites the earlier values but keeps its first position:
		// entries A(qtd 2), B(qtd 1), A(qtd 5) give qtdsNotasMovimentacoes {A=5, B=1}.
		if (json.has("totaisMovimentacoes")) {
			JSONArray movimentacoesJson = json.getJSONArray("totaisMovimentacoes");
			int tamanho = movimentacoesJson.length();
			for (int i = 0; i < tamanho; i++) {
				JSONObject movimentacaoJson = movimentacoesJson.getJSONObject(i);
				qtdsNotasMovimentacoes.put(movimentacaoJson.getString("descricao"),
						movimentacaoJson.getInt("qtdNotas"));
				totaisProdutosMovimentacoes.put(movimentacaoJson.getString("descricao"),
						movimentacaoJson.getDouble("totalProdutos"));
				totaisNotasMovimentacoes.put(movimentacaoJson.getString("descricao"),
						movimentacaoJson.getDouble("totalNotas"));
				diferencasTotaisProdutosTotalNotaMovimentacoes.put(movimentacaoJson.getString("descricao"),
						movimentacaoJson.getDouble("diferencaTotalProdutosTotalNota"));
			}
		}
		// The maps stored are the instances built here, and the getters return them directly, so
		// changes made by callers show in this object.
		this.setQtdsNotasMovimentacoes(qtdsNotasMovimentacoes);
		this.setTotaisProdutosMovimentacoes(totaisProdutosMovimentacoes);
		this.setTotaisNotasMovimentacoes(totaisNotasMovimentacoes);
		this.setDiferencasTotaisProdutosTotalNotaMovimentacoes(diferencasTotaisProdutosTotalNotaMovimentacoes);
		// Only the supplier's name is kept, as in PdfRelatorioNotas; TIPO.valueOf below throws
		// IllegalArgumentException for a name that is not an exact constant.
		this.setNomeFornecedor(json.has("fornecedor") ? json.getJSONObject("fornecedor").getString("nome") : null);
		this.setTipo(json.has("tipo") ? TIPO.valueOf(json.getString("tipo")) : null);
		ArrayList<String> tiposNota = new ArrayList<String>();
		if (json.has("tiposNota")) {
			JSONArray tiposNotasJson = json.getJSONArray("tiposNota");
			int tamanho = tiposNotasJson.length();
			for (int i = 0; i < tamanho; i++) {
				String tipoNota = tiposNotasJson.getString(i);
				tiposNota.add(tipoNota);
			}
		}
		this.setTiposNota(tiposNota);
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

	public List<String> getTiposNota() {
		return tiposNota;
	}

	public void setTiposNota(List<String> tiposNota) {
		this.tiposNota = tiposNota;
	}

	public List<String> getMovimentacoes() {
		return movimentacoes;
	}

	public void setMovimentacoes(List<String> movimentacoes) {
		this.movimentacoes = movimentacoes;
	}

	public TIPO getTipo() {
		return tipo;
	}

	public void setTipo(TIPO tipo) {
		this.tipo = tipo;
	}

	/**
	 * Returns the stored array itself, so writes into it change this object's state.
	 */
	public Integer[] getnLojas() {
		return nLojas;
	}

	public void setnLojas(Integer[] nLojas) {
		this.nLojas = nLojas;
	}

	public String getNomeFornecedor() {
		return nomeFornecedor;
	}

	public void setNomeFornecedor(String nomeFornecedor) {
		this.nomeFornecedor = nomeFornecedor;
	}

	public Integer getQtdNotas() {
		return qtdNotas;
	}

	public void setQtdNotas(Integer qtdNotas) {
		this.qtdNotas = qtdNotas;
	}

	public Double getTotalNotas() {
		return totalNotas;
	}

	public void setTotalNotas(Double totalNotas) {
		this.totalNotas = totalNotas;
	}

	public Double getTotalProdutos() {
		return totalProdutos;
	}

	public void setTotalProdutos(Double totalProdutos) {
		this.totalProdutos = totalProdutos;
	}

	public Double getDiferencaTotalProdutosTotalNota() {
		return diferencaTotalProdutosTotalNota;
	}

	public void setDiferencaTotalProdutosTotalNota(Double diferencaTotalProdutosTotalNota) {
		this.diferencaTotalProdutosTotalNota = diferencaTotalProdutosTotalNota;
	}

	public LinkedHashMap<String, Integer> getQtdsNotasMovimentacoes() {
		return qtdsNotasMovimentacoes;
	}

	public void setQtdsNotasMovimentacoes(LinkedHashMap<String, Integer> qtdsNotasMovimentacoes) {
		this.qtdsNotasMovimentacoes = qtdsNotasMovimentacoes;
	}

	public LinkedHashMap<String, Double> getTotaisNotasMovimentacoes() {
		return totaisNotasMovimentacoes;
	}

	public void setTotaisNotasMovimentacoes(LinkedHashMap<String, Double> totaisNotasMovimentacoes) {
		this.totaisNotasMovimentacoes = totaisNotasMovimentacoes;
	}

	public LinkedHashMap<String, Double> getTotaisProdutosMovimentacoes() {
		return totaisProdutosMovimentacoes;
	}

	public void setTotaisProdutosMovimentacoes(LinkedHashMap<String, Double> totaisProdutosMovimentacoes) {
		this.totaisProdutosMovimentacoes = totaisProdutosMovimentacoes;
	}

	public LinkedHashMap<String, Double> getDiferencasTotaisProdutosTotalNotaMovimentacoes() {
		return diferencasTotaisProdutosTotalNotaMovimentacoes;
	}

	public void setDiferencasTotaisProdutosTotalNotaMovimentacoes(
			LinkedHashMap<String, Double> diferencasTotaisProdutosTotalNotaMovimentacoes) {
		this.diferencasTotaisProdutosTotalNotaMovimentacoes = diferencasTotaisProdutosTotalNotaMovimentacoes;
	}

}
