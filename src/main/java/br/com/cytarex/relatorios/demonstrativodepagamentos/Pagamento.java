/*
 * Holds one payment line of the report: dates, agency, supplier, description, amount and the plan
 * group and sub-plan it belongs to. It converts to and from JSON, with dates as text in the
 * pattern of the SimpleDateFormat the caller passes, so both directions need the same pattern to
 * round-trip.
 */
package br.com.cytarex.relatorios.demonstrativodepagamentos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagamento
{
	private Date dataPrevisao;
	private Date dataPagamento;
	private String orgao;
	private String fornecedor;
	private String historico;
	private double realizado;
	private int planoGrupo;
	private int planoSub;

	public Pagamento()
	{
	}

	/**
	 * Missing keys leave dates and text null and numbers zero. A date that is present but does not
	 * match sdf throws ParseException.
	 */
	public Pagamento(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException
	{
		setDataPrevisao(json.has("dataPrevisao") ? sdf.parse(json.getString("dataPrevisao")) : null);
		setDataPagamento(json.has("dataPagamento") ? sdf.parse(json.getString("dataPagamento")) : null);
		setOrgao(json.has("orgao") ? json.getString("orgao") : null);
		setFornecedor(json.has("fornecedor") ? json.getString("fornecedor") : null);
		setHistorico(json.has("historico") ? json.getString("historico") : null);
		setRealizado(json.has("realizado") ? json.getDouble("realizado") : 0);
		setPlanoGrupo(json.has("planoGrupo") ? json.getInt("planoGrupo") : 0);
		setPlanoSub(json.has("planoSub") ? json.getInt("planoSub") : 0);
	}

	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException
	{
		// The object is filled from the bean getters, which would give the dates as Date objects.
		// Removing any class entry leaves only the payment fields.
		JSONObject json = new JSONObject(this);
		json.remove("class");
		// In org.json, putting null removes the key, so a null date leaves no key, and the JSON
		// constructor reads that back as null.
		json.put("dataPrevisao", dataPrevisao != null ? sdf.format(dataPrevisao) : null);
		json.put("dataPagamento", dataPagamento != null ? sdf.format(dataPagamento) : null);
		return json;
	}

	public Date getDataPrevisao()
	{
		return dataPrevisao;
	}

	public void setDataPrevisao(Date dataPrevisao)
	{
		this.dataPrevisao = dataPrevisao;
	}

	public Date getDataPagamento()
	{
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento)
	{
		this.dataPagamento = dataPagamento;
	}

	public String getOrgao()
	{
		return orgao;
	}

	public void setOrgao(String orgao)
	{
		this.orgao = orgao;
	}

	public String getFornecedor()
	{
		return fornecedor;
	}

	public void setFornecedor(String fornecedor)
	{
		this.fornecedor = fornecedor;
	}

	public String getHistorico()
	{
		return historico;
	}

	public void setHistorico(String historico)
	{
		this.historico = historico;
	}

	public double getRealizado()
	{
		return realizado;
	}

	public void setRealizado(double realizado)
	{
		this.realizado = realizado;
	}

	public int getPlanoGrupo()
	{
		return planoGrupo;
	}

	public void setPlanoGrupo(int planoGrupo)
	{
		this.planoGrupo = planoGrupo;
	}

	public int getPlanoSub()
	{
		return planoSub;
	}

	public void setPlanoSub(int planoSub)
	{
		this.planoSub = planoSub;
	}
}
