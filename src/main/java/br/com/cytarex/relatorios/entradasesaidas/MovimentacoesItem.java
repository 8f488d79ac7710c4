/*
 * Holds one item's barcode, description, novo flag, balance quantity and a list of Movimento
 * entries, and derives entry, exit and overall totals from that list. Movements are classed only
 * by being Saida or Entrada instances. Every total is recomputed from the list on each call.
 * toJson splits the movements into two arrays and writes the totals beside them.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovimentacoesItem {
	
	private String codigoBarra;
	
	private String descricao;
	
	/**
	 * Null until the first adicionaMovimentacao call. Until then getMovimentacoes and every total
	 * getter throw NullPointerException; only toJson guards against it.
	 */
	private List<Movimento> movimentacoes;
	
	private boolean novo;
	
	private double qtdBalanco;
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codigoBarra", codigoBarra);
		json.put("descricao", descricao);
		// With no movements the JSON has no "entradas" or "saidas" keys, and the totals below are
		// written as zero.
		if (movimentacoes != null) {
			JSONArray entradasJson = new JSONArray();
			JSONArray saidasJson = new JSONArray();
			for (Movimento movimento : movimentacoes ) {
				if (movimento instanceof Saida) {
					// A Movimento that is neither Saida nor Entrada goes into neither array, yet
					// it still counts in qtdMovimentacoes and valorTotalMovimentacoes.
					saidasJson.put(movimento.toJson(sdf));
				} else if (movimento instanceof Entrada) {
					entradasJson.put(movimento.toJson(sdf));
				}
			}
			json.put("entradas", entradasJson);
			json.put("saidas", saidasJson);
		}
		json.put("qtdEntradas", movimentacoes == null ? 0d : this.getQtdEntradas());
		json.put("qtdSaidas", movimentacoes == null ? 0d : this.getQtdSaidas());
		json.put("qtdMovimentacoes", movimentacoes == null ? 0d : this.getQtdMovimentacoes());
		json.put("valorTotalEntradas", movimentacoes == null ? 0d : this.getValorTotalEntradas());
		json.put("valorTotalSaidas", movimentacoes == null ? 0d : this.getValorTotalSaidas());
		json.put("valorTotalMovimentacoes", movimentacoes == null ? 0d : this.getValorTotalMovimentacoes());
		json.put("novo", this.isNovo());
		json.put("qtdBalanco", this.getQtdBalanco());
		return json;
	}
	
	public MovimentacoesItem(String codigoBarra, String descricao) {
		this.codigoBarra = codigoBarra;
		this.descricao = descricao;
	}
	
	public void adicionaMovimentacao(Movimento movimento) {
		if (movimentacoes == null) {
			movimentacoes =  new ArrayList<Movimento>();
		}
		movimentacoes.add(movimento);
	}
	
	public List<Movimento> getMovimentacoes() {
		// A read-only view, so later adicionaMovimentacao calls show through it.
		return Collections.unmodifiableList(movimentacoes);
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}
	
	public String getDescricao() {
		return descricao;
	}

	public void setNovo(boolean novo) {
		this.novo = novo;
	}
	
	public boolean isNovo() {
		return this.novo;
	}

	/**
	 * @return a quantidade do balanço
	 */
	public double getQtdBalanco() {
		return qtdBalanco;
	}

	/**
	 * @param qtdBalanco a quantidade do balanço
	 */
	public void setQtdBalanco(double qtdBalanco) {
		this.qtdBalanco = qtdBalanco;
	}

	public double getQtdSaidas() {
		return movimentacoes.stream()
			.filter(m -> m instanceof Saida)
			.mapToDouble(Movimento::getQtd)
			.sum();
	}
	
	public double getQtdEntradas() {
		return movimentacoes.stream()
				.filter(m -> m instanceof Entrada)
				.mapToDouble(Movimento::getQtd)
				.sum();
	}
	
	/**
	 * Sums every movement's quantity whatever its type; it equals entries plus exits only when
	 * each movement is an Entrada or a Saida.
	 */
	public double getQtdMovimentacoes() {
		return movimentacoes.stream()
				.mapToDouble(Movimento::getQtd)
				.sum();
	}
	
	/**
	 * Sums qtd × valorUnitario over all movements. For an Entrada of 2 at 3.0 and a Saida of 1 at
	 * 5.0, entries give 6.0, exits give 5.0 and this returns 11.0.
	 */
	public double getValorTotalMovimentacoes() {
		return movimentacoes.stream()
				.mapToDouble(m -> m.getQtd() * m.getValorUnitario())
				.sum();
	}
	
	public double getValorTotalEntradas() {
		return movimentacoes.stream()
			.filter(m -> m instanceof Entrada)
			.mapToDouble(m -> m.getQtd() * m.getValorUnitario())
			.sum();
	}
	
	public double getValorTotalSaidas() {
		return movimentacoes.stream()
			.filter(m -> m instanceof Saida)
			.mapToDouble(m -> m.getQtd() * m.getValorUnitario())
			.sum();
	}
	
}
