/*
 * Holds the totals for one ECF and one finalizadora on one date: ticket count, gross value,
 * cancellations, net value, fundo, sangria and saldo. The business class fills these through the
 * setters. The JSON constructor and toJson mirror each other: missing numeric keys default to
 * zero, and missing nEcf, finalizadora or data default to null. equals and hashCode use only nEcf,
 * finalizadora and data, so two objects with different amounts compare equal.
 */
package br.com.cytarex.relatorios.acompanhamento.vendas;

import br.com.cytarex.modelo.FINALIZADORA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalEcfFinalizadora {
	private Integer nEcf;
	private FINALIZADORA finalizadora;
	/**
	 * The business class keeps these rules: valorLiquido = valor - valorCancelamentos, and saldo =
	 * valorLiquido + fundo - sangria. For example, valor 500, cancellations 20, fundo 100 and
	 * sangria 200 give a net of 480 and a saldo of 380.
	 */
	private int qtdTickets;
	private double valor;
	private double valorCancelamentos;
	private double valorLiquido;
	private double fundo;
	private double sangria;
	private double saldo;
	/**
	 * The business class fills this with the requested report date, not with a date taken from the
	 * records.
	 */
	private Date data;
	
	public TotalEcfFinalizadora() {}
	
	public TotalEcfFinalizadora(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		// nEcf is an Integer, so an absent key stays null. The amounts are primitives and fall
		// back to 0 or 0.0.
		setnEcf((json.has("nEcf") ? json.getInt("nEcf") : null));
		setFinalizadora((json.has("finalizadora") ? FINALIZADORA.valueOf(json.getString("finalizadora")) : null));
		setQtdTickets((json.has("qtdTickets") ? json.getInt("qtdTickets") : 0));
		setValor((json.has("valor") ? json.getDouble("valor") : 0.0));
		setValorCancelamentos((json.has("valorCancelamentos") ? json.getDouble("valorCancelamentos") : 0.0));
		setValorLiquido((json.has("valorLiquido") ? json.getDouble("valorLiquido") : 0.0));
		setFundo((json.has("fundo") ? json.getDouble("fundo") : 0.0));
		setSangria((json.has("sangria") ? json.getDouble("sangria") : 0.0));
		setSaldo((json.has("saldo") ? json.getDouble("saldo") : 0.0));
		// The date is parsed with the caller's sdf. Text that does not match the pattern throws
		// ParseException.
		setData((json.has("data") ? sdf.parse(json.getString("data")) : null));
	}
	
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException{
		JSONObject json = new JSONObject();
		
		json.put("nEcf", nEcf);
		json.put("finalizadora", finalizadora);
		json.put("qtdTickets", qtdTickets);
		json.put("valor", valor);
		json.put("valorCancelamentos", valorCancelamentos);
		json.put("valorLiquido", valorLiquido);
		json.put("fundo", fundo);
		json.put("sangria", sangria);
		json.put("saldo", saldo);
		// A null date is passed to put, and with org.json that leaves the "data" key out of the
		// output.
		json.put("data", (data != null ? sdf.format(data) : null));
		
		return json;
	}

	public Integer getnEcf() {
		return nEcf;
	}

	public void setnEcf(Integer nEcf) {
		this.nEcf = nEcf;
	}

	public FINALIZADORA getFinalizadora() {
		return finalizadora;
	}

	public void setFinalizadora(FINALIZADORA finalizadora) {
		this.finalizadora = finalizadora;
	}

	public int getQtdTickets() {
		return qtdTickets;
	}

	public void setQtdTickets(int qtdTickets) {
		this.qtdTickets = qtdTickets;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getValorCancelamentos() {
		return valorCancelamentos;
	}

	public void setValorCancelamentos(double valorCancelamentos) {
		this.valorCancelamentos = valorCancelamentos;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getFundo() {
		return fundo;
	}

	public void setFundo(double fundo) {
		this.fundo = fundo;
	}

	public double getSangria() {
		return sangria;
	}

	public void setSangria(double sangria) {
		this.sangria = sangria;
	}

	public double getSaldo() {
		return saldo;
	}

	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * Identity is (data, finalizadora, nEcf). Changing any of these after the object is placed in
	 * a hash-based collection means it can no longer be found there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((finalizadora == null) ? 0 : finalizadora.hashCode());
		result = prime * result + ((nEcf == null) ? 0 : nEcf.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TotalEcfFinalizadora other = (TotalEcfFinalizadora) obj;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		if (finalizadora != other.finalizadora)
			return false;
		if (nEcf == null) {
			if (other.nEcf != null)
				return false;
		} else if (!nEcf.equals(other.nEcf))
			return false;
		return true;
	}
	
	
}
