/*
 * Holds a cancellation report: its date range, store, cancellation type, optional operator and ECF
 * filters, and the list of cancellations. It can be built from JSON, and Jackson annotations on
 * the getters shape its JSON output. The JSON constructor chooses the concrete element class from
 * the type, and that is the same class the PDF renderer later casts each element to. The total is
 * not stored; it is computed from the list each time it is requested.
 */
package br.com.cytarex.relatorios.cancelamentos;

import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.utils.DateSerializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioDeCancelamentos {

	private Date dataInicial;
	private Date dataFinal;
	private SefContribuinte loja;
	private TIPO_CANCELAMENTO TIPO;
	private List<Cancelamento> cancelamentos;
	private String operador;
	private Integer nEcf;

	public RelatorioDeCancelamentos() {
	}

	/**
	 * Each key is optional, and a missing key leaves its field null. The same date format parses
	 * both report dates and is passed on to every cancellation element.
	 */
	public RelatorioDeCancelamentos(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		setDataInicial(json.has("dataInicial") ? sdf.parse(json.getString("dataInicial")) : null);
		setDataFinal(json.has("dataFinal") ? sdf.parse(json.getString("dataFinal")) : null);
		setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		// Type is set before the list is parsed, because the switch below reads it. If
		// "cancelamentos" is present without "tipo", the switch on the null type throws
		// NullPointerException. A name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		setTIPO(json.has("tipo") ? TIPO_CANCELAMENTO.valueOf(json.getString("tipo")) : null);
		if (json.has("cancelamentos")) {
			JSONArray cancelamentosJson = json.getJSONArray("cancelamentos");
			int tamanho = cancelamentosJson.length();

			List<Cancelamento> cancelamentos = new ArrayList<>();

			switch (this.getTIPO()) {
			case CANCELAMENTOS_DE_ITENS:
				for (int i = 0; i < tamanho; i++)
					cancelamentos.add(new CancelamentoItem(cancelamentosJson.getJSONObject(i), sdf));
				break;
			case CANCELAMENTOS_DE_CUPONS:
				for (int i = 0; i < tamanho; i++)
					cancelamentos.add(new CancelamentoCupom(cancelamentosJson.getJSONObject(i), sdf));
				break;
			// For any other type, the list is set to null even though the JSON contained one.
			default:
				cancelamentos = null;
				break;
			}
			setCancelamentos(cancelamentos);
		}
		setOperador(json.has("operador") ? json.getString("operador") : null);
		setnEcf(json.has("nEcf") ? json.getInt("nEcf") : null);
	}

	@JsonSerialize(using = DateSerializer.class)
	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	@JsonSerialize(using = DateSerializer.class)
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

	public TIPO_CANCELAMENTO getTIPO() {
		return TIPO;
	}

	public void setTIPO(TIPO_CANCELAMENTO tIPO) {
		TIPO = tIPO;
	}

	public List<Cancelamento> getCancelamentos() {
		return cancelamentos;
	}

	public void setCancelamentos(List<Cancelamento> cancelamentos) {
		this.cancelamentos = cancelamentos;
	}

	/**
	 * Obtem o valor total dos cancelamentos do relatorio
	 * 
	 * @return double
	 */
	public double getTotal() {
		// Sums getValor over every cancellation. For example, 10.50 and 4.25 give 14.75, and an
		// empty list gives 0.0. The list must be non-null.
		return cancelamentos.stream().mapToDouble(Cancelamento::getValor).sum();
	}

	/**
	 * When null, the operator and nEcf properties are left out of the serialized JSON rather than
	 * written as null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getOperador() {
		return operador;
	}

	public void setOperador(String operador) {
		this.operador = operador;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public Integer getnEcf() {
		return nEcf;
	}

	public void setnEcf(Integer nEcf) {
		this.nEcf = nEcf;
	}

}
