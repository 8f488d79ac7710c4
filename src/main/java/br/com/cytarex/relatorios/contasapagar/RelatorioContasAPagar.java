/*
 * Models a payable-accounts report: a store, a list of ContaPaga entries, a date range with a date
 * option, and plan-type and situation filters. The JSON constructor reads each key if present,
 * parsing dates with the given SimpleDateFormat and passing both formatters on to every ContaPaga,
 * and toJson writes the same fields back along with the derived figures. Totals and the average
 * delay are not stored; they are recomputed from the contas list on each call, so that list must
 * be set first, which the no-argument constructor does not do.
 */
package br.com.cytarex.relatorios.contasapagar;

import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_PLANO_DE_CONTAS;
import br.com.cytarex.utils.GeneralUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioContasAPagar {
	private SefContribuinte loja;
	private List<ContaPaga> contas;
	private Date dataInicial;
	private Date dataFinal;
	private OPCOES_DATAS opcaoData;

	private TIPO_PLANO_DE_CONTAS tipoPlanoDeContas;
	private SITUACAO_CONTAS situacaoConta;

	public RelatorioContasAPagar() {

	}

	public RelatorioContasAPagar(JSONObject relatorioJson, SimpleDateFormat sdf, DateTimeFormatter dtf)
			throws JSONException, ParseException {
		// Every key is optional and a missing one leaves the field null; an enum string matching
		// no constant makes valueOf throw IllegalArgumentException instead.
		setLoja(relatorioJson.has("loja") ? new SefContribuinte(relatorioJson.getJSONObject("loja")) : null);

		// The list is created even without a "contas" key, so such a report has an empty list and
		// every total sums to 0.
		ArrayList<ContaPaga> contas = new ArrayList<>();
		if (relatorioJson.has("contas")) {
			JSONArray contasJsonArray = relatorioJson.getJSONArray("contas");
			int tamanhoArray = contasJsonArray.length();
			for (int i = 0; i < tamanhoArray; i++) {
				contas.add(new ContaPaga(contasJsonArray.getJSONObject(i), sdf, dtf));
			}
		}
		setContas(contas);
		setDataInicial(relatorioJson.has("dataInicial") ? sdf.parse(relatorioJson.getString("dataInicial")) : null);
		setDataFinal(relatorioJson.has("dataFinal") ? sdf.parse(relatorioJson.getString("dataFinal")) : null);
		setOPCAO_DATA(
				relatorioJson.has("opcaoData") ? OPCOES_DATAS.valueOf(relatorioJson.getString("opcaoData")) : null);
		setTipoPlanoDeContas(relatorioJson.has("tipoPlanoDeContas")
				? TIPO_PLANO_DE_CONTAS.valueOf(relatorioJson.getString("tipoPlanoDeContas"))
				: null);
		setSituacaoConta(relatorioJson.has("situacaoConta")
				? SITUACAO_CONTAS.valueOf(relatorioJson.getString("situacaoConta"))
				: null);
	}

	/**
	 * Expects loja, both dates, opcaoData and situacaoConta to be set, since each is dereferenced
	 * here or in getPrazoMedioDeAtraso.
	 */
	public JSONObject toJson(SimpleDateFormat sdf, DateTimeFormatter dtf) throws JSONException {
		final JSONObject relatorioJson = new JSONObject();
		relatorioJson.put("loja", this.loja.toJson());
		relatorioJson.put("dataInicial", sdf.format(dataInicial));
		relatorioJson.put("dataFinal", sdf.format(dataFinal));

		relatorioJson.put("opcaoData", opcaoData.toString());
		JSONArray contasJsonArray = new JSONArray();
		for (ContaPaga conta : contas) {
			contasJsonArray.put(conta.toJson(sdf, dtf));
		}
		relatorioJson.put("contas", contasJsonArray);

		relatorioJson.put("tipoPlanoDeContas", tipoPlanoDeContas);
		relatorioJson.put("situacaoConta", situacaoConta);
		// These figures are derived from the current contas at serialization time, so they are
		// never read back by the JSON constructor.
		relatorioJson.put("totalPrevisto", getTotalPrevisto());
		relatorioJson.put("totalRealizado", getTotalRealizado());
		relatorioJson.put("totalDevedor", getTotalDevedor());
		relatorioJson.put("prazoMedioDeAtraso", getPrazoMedioDeAtraso());
		relatorioJson.put("totalAcrescimo", getTotalAcrescimo());
		relatorioJson.put("totalDesconto", getTotalDesconto());
		return relatorioJson;
	}

	public double getTotalAcrescimo() {
		return contas.stream().mapToDouble(c -> c.getAcrescimo()).sum();
	}

	public double getTotalDesconto() {
		return contas.stream().mapToDouble(c -> c.getDesconto()).sum();
	}

	public double getTotalPrevisto() {
		return this.contas.stream().mapToDouble(c -> c.getValor()).sum();
	}

	public double getTotalRealizado() {
		// Takes the paid amount from the first settlement kind found, in this order: bank, bank
		// account, third party; an entry with none adds 0, and one with both bank and third-party
		// data counts only the bank amount.
		return contas.stream().mapToDouble(c -> {
			if (c.getBancoContasAPagarBaixa() != null) {
				return c.getValorPagoContasAPagarBaixa();
			} else if (c.getNomeBancoContasAPagarBaixaContaBanco() != null) {
				return c.getValorPagoContasAPagarBaixaConta();
			} else if (c.getDataPagamentoContasAPagarBaixaTerceiros() != null) {
				return c.getValorBaixaContasAPagarBaixaTerceiros();
			}
			return 0d;
		}).sum();
	}

	public double getTotalDevedor() {
		return this.contas.stream().mapToDouble(ContaPaga::getTotalDevedor).sum();
	}

	/**
	 * Averages the days between due date and settlement over paid entries, computed only when
	 * situacaoConta is PAGAS or AMBAS; any other situation returns 0.
	 */
	public double getPrazoMedioDeAtraso() {
		double prazoMedioDeAtraso = 0;
		if (this.situacaoConta.equals(SITUACAO_CONTAS.PAGAS) || this.situacaoConta.equals(SITUACAO_CONTAS.AMBAS)) {
			int totalDiasAtraso = 0;
			int qtdContas = 0;
			for (ContaPaga conta : contas) {
				if (conta.isPaga()) {
					LocalDateTime dataVencimento = GeneralUtils.dateToLocalDateTime(conta.getDataVencimento());
					// Each paid entry is counted even if no settlement branch below matches, so it
					// adds 0 days yet still lowers the average: one entry 10 days late plus one
					// with no settlement data gives 10 / 2 = 5.
					qtdContas++;

					if (conta.getBancoContasAPagarBaixa() != null) {
						// A payment before the due date yields negative days, which offsets late
						// ones; the long result is narrowed into the int total by the compound
						// assignment.
						totalDiasAtraso += ChronoUnit.DAYS.between(dataVencimento,
								conta.getDataPagamentoContasAPagarBaixa());
					} else if (conta.getNomeBancoContasAPagarBaixaContaBanco() != null) {
						// For bank-account settlements the compensation date, not a payment date,
						// is measured against the due date.
						totalDiasAtraso += ChronoUnit.DAYS.between(dataVencimento,
								conta.getDataCompensadoContasAPagarBaixaConta());
					} else if (conta.getDataPagamentoContasAPagarBaixaTerceiros() != null) {
						totalDiasAtraso += ChronoUnit.DAYS.between(dataVencimento,
								conta.getDataPagamentoContasAPagarBaixaTerceiros());
					}
				}
			}
			if (qtdContas > 0) {
				// Casting before dividing keeps the fraction: 7 days over 2 entries gives 3.5
				// rather than 3.
				prazoMedioDeAtraso = (double) totalDiasAtraso / qtdContas;
			} else {
				prazoMedioDeAtraso = 0;
			}
		}
		return prazoMedioDeAtraso;
	}

	public SefContribuinte getLoja() {
		return loja;
	}

	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}

	public List<ContaPaga> getContas() {
		return contas;
	}

	public void setContas(List<ContaPaga> contas) {
		this.contas = contas;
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

	/**
	 * The accessor name differs from the field, while the JSON key stays "opcaoData".
	 */
	public OPCOES_DATAS getOPCAO_DATA() {
		return opcaoData;
	}

	public void setOPCAO_DATA(OPCOES_DATAS opcaoData) {
		this.opcaoData = opcaoData;
	}

	public TIPO_PLANO_DE_CONTAS getTipoPlanoDeContas() {
		return tipoPlanoDeContas;
	}

	public void setSituacaoConta(SITUACAO_CONTAS situacaoConta) {
		this.situacaoConta = situacaoConta;
	}

	public SITUACAO_CONTAS getSituacaoConta() {
		return situacaoConta;
	}

	public void setTipoPlanoDeContas(TIPO_PLANO_DE_CONTAS tipoPlanoDeContas) {
		this.tipoPlanoDeContas = tipoPlanoDeContas;
	}
}
