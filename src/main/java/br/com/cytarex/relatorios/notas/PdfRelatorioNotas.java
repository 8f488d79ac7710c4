/*
 * Holds the filters of a notes report read from a JSON object: a date range, a store, a supplier
 * name, a report type, note types and movement descriptions. The JSON constructor reads each key
 * only when it is present, so absent scalar fields stay null while the two string lists become
 * empty lists. Subclasses call it first and then read their own keys. Dates are parsed with the
 * caller's SimpleDateFormat, and a string that does not fit its pattern throws ParseException.
 */
package br.com.cytarex.relatorios.notas;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfRelatorioNotas {
	private Date dataInicial;
	private Date dataFinal;
	private List<String> tiposNota;
	private List<String> movimentacoes;
	private TIPO tipo;
	private SefContribuinte loja;
	private String nomeFornecedor;

	public PdfRelatorioNotas() {

	}

	public PdfRelatorioNotas(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		this.setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		this.setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		// Built even when the key is absent, so after this constructor the list is never null;
		// only the no-arg constructor leaves it null.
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
		// Only the supplier's "nome" is kept; a present "fornecedor" object without it throws
		// JSONException.
		this.setNomeFornecedor(json.has("fornecedor") ? json.getJSONObject("fornecedor").getString("nome") : null);
		// valueOf needs the exact constant name, so an unknown or differently cased string throws
		// IllegalArgumentException, which the signature does not declare.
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

	public SefContribuinte getLoja() {
		return loja;
	}

	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}

	public String getNomeFornecedor() {
		return nomeFornecedor;
	}

	public void setNomeFornecedor(String nomeFornecedor) {
		this.nomeFornecedor = nomeFornecedor;
	}

}
