/*
 * Mutable holder for one stock balance, filled through setters and written out by toJson. toJson
 * puts every field under its own name and converts only the date, using the caller's formatter.
 * Only the implicit no-argument constructor exists.
 */
package br.com.cytarex.modelo;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balanço (inventário) de uma loja, da tabela balanco: data, histórico e totais contados.
 */
public class Balanco {

	private Integer nBalanco;
	private LocalDate data;
	private String historico;
	/**
	 * A boxed Double like the other totals, so an unset total stays null and is dropped from the
	 * JSON.
	 */
	private Double total;
	private Double totalCusto;
	private Double totalVenda;
	private Double totalLucro;
	/**
	 * The status code is kept as given; nothing here interprets its values.
	 */
	private Integer status;
	/**
	 * Kept as text exactly as set; nothing here parses or checks it.
	 */
	private String mesAno;

	/**
	 * data is a LocalDate, so the formatter must use only date fields; a pattern with hours makes
	 * format throw UnsupportedTemporalTypeException.
	 */
	public JSONObject toJson(DateTimeFormatter formatter) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nBalanco", this.nBalanco);
		json.put("data", this.data != null ? this.data.format(formatter) : null);
		json.put("historico", this.historico);
		json.put("total", this.total);
		json.put("totalCusto", this.totalCusto);
		json.put("totalVenda", this.totalVenda);
		json.put("totalLucro", this.totalLucro);
		json.put("status", this.status);
		json.put("mesAno", this.mesAno);
		return json;
	}

	public Integer getnBalanco() {
		return nBalanco;
	}

	public void setnBalanco(Integer nBalanco) {
		this.nBalanco = nBalanco;
	}

	public LocalDate getData() {
		return data;
	}

	public void setData(LocalDate data) {
		this.data = data;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public Double getTotalCusto() {
		return totalCusto;
	}

	public void setTotalCusto(Double totalCusto) {
		this.totalCusto = totalCusto;
	}

	public Double getTotalVenda() {
		return totalVenda;
	}

	public void setTotalVenda(Double totalVenda) {
		this.totalVenda = totalVenda;
	}

	public Double getTotalLucro() {
		return totalLucro;
	}

	public void setTotalLucro(Double totalLucro) {
		this.totalLucro = totalLucro;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getMesAno() {
		return mesAno;
	}

	public void setMesAno(String mesAno) {
		this.mesAno = mesAno;
	}
}
