/*
 * Extends a payable account with payment data from up to three settlement sources and converts it
 * to and from JSON. The constructor reads the base fields through the superclass with a
 * SimpleDateFormat and the fields here with a DateTimeFormatter for the LocalDateTime values.
 * toJson writes the same fields back and adds the derived totalDevedor and paga. getTotalDevedor
 * subtracts the amount of the first source present, and isPaga depends on it, so both reflect the
 * field values at the time of the call.
 */
package br.com.cytarex.relatorios.contasapagar;

import br.com.cytarex.modelo.ContasAPagar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class ContaPaga extends ContasAPagar {

	/**
	 * First settlement source: a non-null bank here makes getTotalDevedor use
	 * valorPagoContasAPagarBaixa, whatever the other sources hold.
	 */
	private String bancoContasAPagarBaixa;
	private Double valorPagoContasAPagarBaixa;
	private LocalDateTime dataPagamentoContasAPagarBaixa;
	
	/**
	 * Third source: getTotalDevedor selects it by its date being non-null, and only when both bank
	 * names are null.
	 */
	private LocalDateTime dataPagamentoContasAPagarBaixaTerceiros;
	private Double valorBaixaContasAPagarBaixaTerceiros;
	
	/**
	 * Second source: chosen in getTotalDevedor by this bank name when the first source's bank is
	 * null; its amount is valorPagoContasAPagarBaixaConta.
	 */
	private String nomeBancoContasAPagarBaixaContaBanco;
	private String nBancoContasAPagarBaixaConta;
	private String nAgenciaContasAPagarBaixaConta;
	private String nContaContasAPagarBaixaConta;
	private Double valorPagoContasAPagarBaixaConta;
	private LocalDateTime dataCompensadoContasAPagarBaixaConta;
	
	/**
	 * Stored and serialized only; no calculation here reads it.
	 */
	private String tipoPagamento;
		
	
	public ContaPaga() {
		//contrutor padrão
	}
	
	/**
	 * A missing key leaves its field null. The three settlement dates are parsed with the given
	 * formatter.
	 */
	public ContaPaga(JSONObject json, SimpleDateFormat sdf, DateTimeFormatter formatter) throws JSONException, ParseException{
		// The superclass parses its own fields with sdf, while the three LocalDateTime fields
		// below use formatter. A date string that does not fit formatter throws the unchecked
		// DateTimeParseException rather than ParseException.
		super(json, sdf);
		this.setBancoContasAPagarBaixa(json.has("bancoContasAPagarBaixa") ? json.getString("bancoContasAPagarBaixa") : null);
		this.setValorPagoContasAPagarBaixa(json.has("valorPagoContasAPagarBaixa") ? json.getDouble("valorPagoContasAPagarBaixa") : null);
		this.setNomeBancoContasAPagarBaixaContaBanco(json.has("nomeBancoContasAPagarBaixaContaBanco") ? json.getString("nomeBancoContasAPagarBaixaContaBanco") : null);
		this.setnBancoContasAPagarBaixaConta(json.has("nBancoContasAPagarBaixaConta") ? json.getString("nBancoContasAPagarBaixaConta") : null);
		this.setnAgenciaContasAPagarBaixaConta(json.has("nAgenciaContasAPagarBaixaConta") ? json.getString("nAgenciaContasAPagarBaixaConta") : null);
		this.setnContaContasAPagarBaixaConta(json.has("nContaContasAPagarBaixaConta") ? json.getString("nContaContasAPagarBaixaConta") : null);
		this.setValorPagoContasAPagarBaixaConta(json.has("valorPagoContasAPagarBaixaConta") ? json.getDouble("valorPagoContasAPagarBaixaConta") : null);
		this.setTipoPagamento(json.has("tipoPagamento") ? json.getString("tipoPagamento") : null);
		this.setDataPagamentoContasAPagarBaixa(json.has("dataPagamentoContasAPagarBaixa") ? LocalDateTime.parse(json.getString("dataPagamentoContasAPagarBaixa"), formatter) : null);
		this.setDataCompensadoContasAPagarBaixaConta(json.has("dataCompensadoContasAPagarBaixaConta") ? LocalDateTime.parse(json.getString("dataCompensadoContasAPagarBaixaConta"), formatter) : null);
		this.setDataPagamentoContasAPagarBaixaTerceiros(json.has("dataPagamentoContasAPagarBaixaTerceiros") ? LocalDateTime.parse(json.getString("dataPagamentoContasAPagarBaixaTerceiros"), formatter) : null);
		// isNull is true for a missing key as well as an explicit JSON null, so either case leaves
		// this amount null.
		this.setValorBaixaContasAPagarBaixaTerceiros(!json.isNull("valorBaixaContasAPagarBaixaTerceiros") ? json.getDouble("valorBaixaContasAPagarBaixaTerceiros") : null);		
	}
	
	public JSONObject toJson(SimpleDateFormat sdf, DateTimeFormatter formatter) throws JSONException {
		// Under org.json, putting a null value removes the key, so null fields are left out of the
		// output and read back as null by the constructor's has checks.
		JSONObject contaJson = super.toJson(sdf);
		contaJson.put("bancoContasAPagarBaixa", bancoContasAPagarBaixa);
		contaJson.put("valorPagoContasAPagarBaixa", valorPagoContasAPagarBaixa);
		contaJson.put("nomeBancoContasAPagarBaixaContaBanco", nomeBancoContasAPagarBaixaContaBanco);
		contaJson.put("nBancoContasAPagarBaixaConta", nBancoContasAPagarBaixaConta);
		contaJson.put("nAgenciaContasAPagarBaixaConta", nAgenciaContasAPagarBaixaConta);
		contaJson.put("nContaContasAPagarBaixaConta", nContaContasAPagarBaixaConta);
		contaJson.put("valorPagoContasAPagarBaixaConta", valorPagoContasAPagarBaixaConta);
		contaJson.put("tipoPagamento", tipoPagamento);
		// paga and totalDevedor are computed at call time and written for output; the constructor
		// does not read them back.
		contaJson.put("paga", isPaga());
		contaJson.put("dataPagamentoContasAPagarBaixa", dataPagamentoContasAPagarBaixa != null ? dataPagamentoContasAPagarBaixa.format(formatter) : null);
		contaJson.put("dataCompensadoContasAPagarBaixaConta", dataCompensadoContasAPagarBaixaConta != null ? dataCompensadoContasAPagarBaixaConta.format(formatter) : null);
		contaJson.put("dataPagamentoContasAPagarBaixaTerceiros", dataPagamentoContasAPagarBaixaTerceiros != null ? dataPagamentoContasAPagarBaixaTerceiros.format(formatter) : null);
		contaJson.put("valorBaixaContasAPagarBaixaTerceiros", valorBaixaContasAPagarBaixaTerceiros);
		contaJson.put("totalDevedor", getTotalDevedor());
		
		return contaJson;
	}
	
	/**
	 * The first matching source wins. For example, a valor of 100 with bancoContasAPagarBaixa set
	 * and valorPagoContasAPagarBaixa 40 gives 60, even if the other sources are filled. The chosen
	 * source's amount must be non-null, since it is unboxed for the subtraction; with no source
	 * present the full valor is owed.
	 */
	public double getTotalDevedor() {
		if(getBancoContasAPagarBaixa() != null) {
			return getValor() - getValorPagoContasAPagarBaixa();
		}else if(getNomeBancoContasAPagarBaixaContaBanco() != null) {
			return getValor() - getValorPagoContasAPagarBaixaConta();
		}else if(getDataPagamentoContasAPagarBaixaTerceiros() != null) {
			return getValor() - getValorBaixaContasAPagarBaixaTerceiros();
		}
		
		return getValor();
	}

	public String getBancoContasAPagarBaixa() {
		return bancoContasAPagarBaixa;
	}

	public void setBancoContasAPagarBaixa(String bancoContasAPagarBaixa) {
		this.bancoContasAPagarBaixa = bancoContasAPagarBaixa;
	}

	public Double getValorPagoContasAPagarBaixa() {
		return valorPagoContasAPagarBaixa;
	}

	public void setValorPagoContasAPagarBaixa(Double valorPagoContasAPagarBaixa) {
		this.valorPagoContasAPagarBaixa = valorPagoContasAPagarBaixa;
	}

	public String getNomeBancoContasAPagarBaixaContaBanco() {
		return nomeBancoContasAPagarBaixaContaBanco;
	}

	public void setNomeBancoContasAPagarBaixaContaBanco(String nomeBancoContasAPagarBaixaContaBanco) {
		this.nomeBancoContasAPagarBaixaContaBanco = nomeBancoContasAPagarBaixaContaBanco;
	}

	public String getnBancoContasAPagarBaixaConta() {
		return nBancoContasAPagarBaixaConta;
	}

	public void setnBancoContasAPagarBaixaConta(String nBancoContasAPagarBaixaConta) {
		this.nBancoContasAPagarBaixaConta = nBancoContasAPagarBaixaConta;
	}

	public String getnAgenciaContasAPagarBaixaConta() {
		return nAgenciaContasAPagarBaixaConta;
	}

	public void setnAgenciaContasAPagarBaixaConta(String nAgenciaContasAPagarBaixaConta) {
		this.nAgenciaContasAPagarBaixaConta = nAgenciaContasAPagarBaixaConta;
	}

	public String getnContaContasAPagarBaixaConta() {
		return nContaContasAPagarBaixaConta;
	}

	public void setnContaContasAPagarBaixaConta(String nContaContasAPagarBaixaConta) {
		this.nContaContasAPagarBaixaConta = nContaContasAPagarBaixaConta;
	}

	public Double getValorPagoContasAPagarBaixaConta() {
		return valorPagoContasAPagarBaixaConta;
	}

	public void setValorPagoContasAPagarBaixaConta(Double valorPagoContasAPagarBaixaConta) {
		this.valorPagoContasAPagarBaixaConta = valorPagoContasAPagarBaixaConta;
	}

	public String getTipoPagamento() {
		return tipoPagamento;
	}

	public void setTipoPagamento(String tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}

	public boolean isPaga() {
		// True only when the balance is exactly zero; a negative balance from paying more than
		// valor counts as not paid.
		if(getTotalDevedor() == 0D) {
			return true;
		}
		
		return false;
	}

	public LocalDateTime getDataPagamentoContasAPagarBaixa() {
		return dataPagamentoContasAPagarBaixa;
	}

	public void setDataPagamentoContasAPagarBaixa(LocalDateTime dataPagamentoContasAPagarBaixa) {
		this.dataPagamentoContasAPagarBaixa = dataPagamentoContasAPagarBaixa;
	}

	public LocalDateTime getDataCompensadoContasAPagarBaixaConta() {
		return dataCompensadoContasAPagarBaixaConta;
	}

	public void setDataCompensadoContasAPagarBaixaConta(LocalDateTime dataCompensadoContasAPagarBaixaConta) {
		this.dataCompensadoContasAPagarBaixaConta = dataCompensadoContasAPagarBaixaConta;
	}

	public LocalDateTime getDataPagamentoContasAPagarBaixaTerceiros() {
		return dataPagamentoContasAPagarBaixaTerceiros;
	}

	public void setDataPagamentoContasAPagarBaixaTerceiros(LocalDateTime dataPagamentoContasAPagarBaixaTerceiros) {
		this.dataPagamentoContasAPagarBaixaTerceiros = dataPagamentoContasAPagarBaixaTerceiros;
	}

	public Double getValorBaixaContasAPagarBaixaTerceiros() {
		return valorBaixaContasAPagarBaixaTerceiros;
	}

	public void setValorBaixaContasAPagarBaixaTerceiros(Double valorBaixaContasAPagarBaixaTerceiros) {
		this.valorBaixaContasAPagarBaixaTerceiros = valorBaixaContasAPagarBaixaTerceiros;
	}
}
