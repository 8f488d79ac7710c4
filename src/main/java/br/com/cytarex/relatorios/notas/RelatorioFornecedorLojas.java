/*
 * Builds a supplier report grouped by store and turns it into JSON, computing every count and
 * total on demand from the purchases held by each Loja instead of storing them. A caller sets the
 * supplier, dates, movements, note types, type and store map, adds purchases with
 * Loja.adicionaCompra, then calls toJson. toJson dereferences the supplier, dates, movements, note
 * types and store map, so these must be set first. Loja is an inner class that reads the outer
 * movements when serializing, so it must be created through an outer instance. Each entry of
 * "totaisMovimentacoes" carries the five keys PdfRelatorioNotasTotais reads back.
 */
package br.com.cytarex.relatorios.notas;

import br.com.cytarex.modelo.Compras;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioFornecedorLojas {
	private Fornecedor fornecedor;
	private Date dataInicial;
	private Date dataFinal;
	private String movimentacoes[];
	private String[] tiposNota;
	private TIPO tipo;
	/**
	 * Stores are kept in insertion order, and toJson writes them in that order. The aggregates
	 * read only the values, so the key plays no part in any total.
	 */
	private LinkedHashMap<Integer, Loja> lojas;

	/**
	 * Overall figures sum over every purchase of every store. Per-movement figures are recomputed
	 * for each listed movement, and each call rescans all purchases, so cost grows with movements
	 * times purchases.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("fornecedor", this.fornecedor.toJson());
		json.put("dataInicial", sdf.format(this.dataInicial));
		json.put("dataFinal", sdf.format(this.dataFinal));
		JSONArray movimentacoesJson = new JSONArray();
		JSONArray totaisMovimentacoesJson = new JSONArray();
		// Only movements in this array get a totals entry. A purchase whose movement is not listed
		// still counts in the overall totals, so the entries can sum to less: movements [A] with
		// purchases A of 100 and B of 50 give totalNotas 150 but A's totalNotas 100.
		int tamanho = this.movimentacoes.length;
		for (int i = 0; i < tamanho; i++) {
			String movimentacao = this.movimentacoes[i];
			movimentacoesJson.put(movimentacao);
			JSONObject movimentacaoJson = new JSONObject();
			movimentacaoJson.put("descricao", movimentacao);
			movimentacaoJson.put("totalNotas", getTotalNotasMovimentacao(movimentacao));
			movimentacaoJson.put("totalProdutos", getTotalProdutosMovimentacao(movimentacao));
			movimentacaoJson.put("qtdNotas", getQtdNotasMovimentacao(movimentacao));
			movimentacaoJson.put("diferencaTotalProdutosTotalNota",
					getDiferencaTotalProdutosTotalNotaMovimentacao(movimentacao));
			totaisMovimentacoesJson.put(movimentacaoJson);
		}
		json.put("movimentacoes", movimentacoesJson);
		json.put("totaisMovimentacoes", totaisMovimentacoesJson);
		JSONArray tiposNotaJson = new JSONArray();
		tamanho = this.tiposNota.length;
		for (int i = 0; i < tamanho; i++) {
			tiposNotaJson.put(this.tiposNota[i]);
		}
		json.put("tiposNota", tiposNotaJson);
		json.put("tipo", this.tipo);
		JSONArray lojasJson = new JSONArray();
		for (Loja loja : this.lojas.values()) {
			lojasJson.put(loja.toJson(sdf));
		}
		json.put("lojas", lojasJson);
		// Computed by streaming, so qtdNotas is a Long here, while PdfRelatorioNotasTotais reads
		// it back with getInt.
		json.put("qtdNotas", getQtdNotas());
		json.put("totalProdutos", getTotalProdutos());
		json.put("totalNotas", getTotalNotas());
		json.put("diferencaTotalProdutosTotalNota", getDiferencaTotalProdutosTotalNota());
		return json;
	}

	public Double getDiferencaTotalProdutosTotalNota() {
		// Adds each store's own sum, which in turn adds the difference each Compras reports;
		// nothing is recomputed from product and note totals here.
		return this.lojas.values().stream().mapToDouble(Loja::getDiferencaTotalProdutosTotalNota).sum();
	}

	public Long getQtdNotas() {
		// Counts purchases across stores; the same Compras added twice, or to two stores, counts
		// twice.
		return this.lojas.values().stream().flatMap(l -> l.getCompras().stream()).count();
	}

	public Double getTotalNotas() {
		return this.lojas.values().stream().flatMap(l -> l.getCompras().stream()).mapToDouble(Compras::getTotalNota)
				.sum();
	}

	public Double getTotalProdutos() {
		return this.lojas.values().stream().flatMap(l -> l.getCompras().stream())
				.mapToDouble(Compras::getTotalProdutos).sum();
	}

	public Double getDiferencaTotalProdutosTotalNotaMovimentacao(String movimentacao) {
		// Matching is exact and case-sensitive, and equals is called on each purchase's movement,
		// so every purchase must have a non-null movement or the stream throws
		// NullPointerException.
		return this.lojas.values().stream().flatMap(l -> l.getCompras().stream())
				.filter(c -> c.getMovimentacao().equals(movimentacao))
				.mapToDouble(Compras::getDiferencaTotalProdutosTotalNota).sum();
	}

	public Long getQtdNotasMovimentacao(String movimentacao) {
		return this.lojas.values().stream().flatMap(l -> l.getCompras().stream())
				.filter(c -> c.getMovimentacao().equals(movimentacao)).count();
	}

	public Double getTotalNotasMovimentacao(String movimentacao) {
		return this.lojas.values().stream().flatMap(l -> l.getCompras().stream())
				.filter(c -> c.getMovimentacao().equals(movimentacao)).mapToDouble(Compras::getTotalNota).sum();
	}

	public Double getTotalProdutosMovimentacao(String movimentacao) {
		return this.lojas.values().stream().flatMap(l -> l.getCompras().stream())
				.filter(c -> c.getMovimentacao().equals(movimentacao)).mapToDouble(Compras::getTotalProdutos).sum();
	}

	public Fornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(Fornecedor fornecedor) {
		this.fornecedor = fornecedor;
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

	public String[] getMovimentacoes() {
		return movimentacoes;
	}

	public void setMovimentacoes(String[] movimentacoes) {
		this.movimentacoes = movimentacoes;
	}

	public TIPO getTipo() {
		return tipo;
	}

	public void setTipo(TIPO tipo) {
		this.tipo = tipo;
	}

	public String[] getTiposNota() {
		return tiposNota;
	}

	public void setTiposNota(String[] tiposNota) {
		this.tiposNota = tiposNota;
	}

	public LinkedHashMap<Integer, Loja> getLojas() {
		return lojas;
	}

	public void setLojas(LinkedHashMap<Integer, Loja> lojas) {
		this.lojas = lojas;
	}

	/**
	 * Non-static inner class: toJson uses the enclosing report's movements, so each Loja belongs
	 * to one report instance.
	 */
	protected class Loja extends SefContribuinte {
		private List<Compras> compras = new ArrayList<Compras>();

		public Loja() {
			
		}
		
		/**
		 * Copies only cnpjMf, fantasia and nLoja from the given contribuinte; other inherited
		 * fields keep their defaults.
		 */
		public Loja(SefContribuinte sef) {
			super.setCnpjMf(sef.getCnpjMf());
			super.setFantasia(sef.getFantasia());
			super.setnLoja(sef.getnLoja());
		}
		
		public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
			// Starts from the parent's JSON and adds keys after it, so any parent key with the
			// same name is replaced.
			JSONObject json = super.toJson();
			JSONArray comprasJson = new JSONArray();
			for (Compras compra : this.compras) {
				comprasJson.put(compra.toJson(sdf));
			}
			json.put("compras", comprasJson);
			json.put("totalProdutos", getTotalProdutos());
			json.put("totalNotas", getTotalNotas());
			JSONArray totaisMovimentacoesJson = new JSONArray();
			// Uses the outer report's movements array, so setMovimentacoes must be called before
			// any store is serialized; a store's movement totals cover only the movements listed
			// there.
			for (String movimentacao : RelatorioFornecedorLojas.this.movimentacoes) {
				JSONObject movimentacaoJson = new JSONObject();
				movimentacaoJson.put("descricao", movimentacao);
				movimentacaoJson.put("qtdNotas", getQtdNotasMovimentacao(movimentacao));
				movimentacaoJson.put("totalProdutos", getTotalProdutosMovimentacao(movimentacao));
				movimentacaoJson.put("totalNotas", getTotalNotasMovimentacao(movimentacao));
				movimentacaoJson.put("diferencaTotalProdutosTotalNota",
						getDiferencaTotalProdutosTotalNotaMovimentacao(movimentacao));
				totaisMovimentacoesJson.put(movimentacaoJson);
			}
			json.put("totaisMovimentacoes", totaisMovimentacoesJson);
			json.put("diferencaTotalProdutosTotalNota", getDiferencaTotalProdutosTotalNota());
			json.put("qtdNotas", getQtdNotas());
			return json;
		}

		public Double getDiferencaTotalProdutosTotalNota() {
			return this.compras.stream().mapToDouble(Compras::getDiferencaTotalProdutosTotalNota).sum();
		}

		public Double getDiferencaTotalProdutosTotalNotaMovimentacao(String movimentacao) {
			return this.compras.stream().filter(c -> c.getMovimentacao().equals(movimentacao))
					.mapToDouble(Compras::getDiferencaTotalProdutosTotalNota).sum();
		}

		public Long getQtdNotasMovimentacao(String movimentacao) {
			return this.compras.stream().filter(c -> c.getMovimentacao().equals(movimentacao)).count();
		}

		public Double getTotalProdutosMovimentacao(String movimentacao) {
			return this.compras.stream().filter(c -> c.getMovimentacao().equals(movimentacao))
					.mapToDouble(Compras::getTotalProdutos).sum();
		}

		public Double getTotalNotasMovimentacao(String movimentacao) {
			return this.compras.stream().filter(c -> c.getMovimentacao().equals(movimentacao))
					.mapToDouble(Compras::getTotalNota).sum();
		}

		public Long getQtdNotas() {
			return this.compras.stream().count();
		}

		public Double getTotalProdutos() {
			return this.compras.stream().mapToDouble(Compras::getTotalProdutos).sum();
		}

		public Double getTotalNotas() {
			return this.compras.stream().mapToDouble(Compras::getTotalNota).sum();
		}

		/**
		 * Returns the live list, so adding through it has the same effect as adicionaCompra.
		 */
		public List<Compras> getCompras() {
			return compras;
		}

		public void adicionaCompra(Compras compra) {
			this.compras.add(compra);
		}

	}

}
