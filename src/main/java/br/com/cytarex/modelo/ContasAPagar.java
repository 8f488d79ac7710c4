/*
 * Bean for an accounts-payable entry that round-trips through JSON. toJson writes every field,
 * with the two dates as text in the caller's SimpleDateFormat and the supplier nested through
 * Fornecedor.toJson. The JSON constructor reads the same keys back, so both sides must use the
 * same date pattern or parsing fails. Boxed fields stay null when absent, and null fields are
 * dropped from the JSON, so a null survives a round trip as a missing key.
 */
package br.com.cytarex.modelo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conta a pagar (tabela contasapagar de loja20045): fornecedor, documento, plano de contas
 * (planoGrupo/planoSub), competência, datas de lançamento e vencimento e valores.
 */
public class ContasAPagar {

	/**
	 * Boxed, so an entry built without a key has a null nReg and toJson omits it.
	 */
	private Integer nReg;
	private Integer codFornec;
	private String nDoc;
	private Integer marca;
	/**
	 * planoGrupo and planoSub together identify the chart-of-accounts line, and each is stored
	 * separately.
	 */
	private Integer planoGrupo;
	private Integer planoSub;
	/**
	 * The accrual period is held as a separate month and year pair rather than as a Date.
	 */
	private Integer competenciaMes;
	private Integer competenciaAno;
	private Integer filial;
	private Date dataLancamento;
	private Date dataVencimento;
	private Double valor;
	private double acrescimo;
	private double desconto;
	private String historico;
	private String obs;
	/**
	 * Held apart from codFornec, and nothing here keeps the two in agreement.
	 */
	private Fornecedor fornecedor;

	public ContasAPagar() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo (os valores, 0).
	 */
	public ContasAPagar(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		// A key that is present but not numeric makes getInt throw JSONException, which aborts the
		// whole constructor.
		this.setnReg(json.has("nReg") ? json.getInt("nReg") : null);
		this.setCodFornec(json.has("codFornec") ? json.getInt("codFornec") : null);
		this.setnDoc(json.has("nDoc") ? json.getString("nDoc") : null);
		this.setMarca(json.has("marca") ? json.getInt("marca") : null);
		this.setPlanoGrupo(json.has("planoGrupo") ? json.getInt("planoGrupo") : null);
		this.setPlanoSub(json.has("planoSub") ? json.getInt("planoSub") : null);
		this.setCompetenciaMes(json.has("competenciaMes") ? json.getInt("competenciaMes") : null);
		this.setCompetenciaAno(json.has("competenciaAno") ? json.getInt("competenciaAno") : null);
		this.setFilial(json.has("filial") ? json.getInt("filial") : null);
		// sdf is used only when a date key is present, and text that does not fit its pattern
		// throws ParseException.
		this.setDataLancamento(json.has("dataLancamento") ? sdf.parse(json.getString("dataLancamento")) : null);
		this.setDataVencimento(json.has("dataVencimento") ? sdf.parse(json.getString("dataVencimento")) : null);
		// valor is only assigned when present, so it stays null when missing, while acrescimo and
		// desconto keep the primitive default 0.0.
		if (json.has("valor")) this.setValor(json.getDouble("valor"));
		if (json.has("acrescimo")) this.setAcrescimo(json.getDouble("acrescimo"));
		if (json.has("desconto")) this.setDesconto(json.getDouble("desconto"));
		this.setHistorico(json.has("historico") ? json.getString("historico") : null);
		this.setObs(json.has("obs") ? json.getString("obs") : null);
		// The nested object goes through Fornecedor's own JSON constructor, so its missing keys
		// also become nulls.
		this.setFornecedor(json.has("fornecedor") ? new Fornecedor(json.getJSONObject("fornecedor")) : null);
	}

	/**
	 * Uses sdf only for non-null dates, so a null sdf fails only when a date is set.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nReg", this.nReg);
		json.put("codFornec", this.codFornec);
		json.put("nDoc", this.nDoc);
		json.put("marca", this.marca);
		json.put("planoGrupo", this.planoGrupo);
		json.put("planoSub", this.planoSub);
		json.put("competenciaMes", this.competenciaMes);
		json.put("competenciaAno", this.competenciaAno);
		json.put("filial", this.filial);
		// A null date is put as null, which removes the key instead of writing an empty value.
		json.put("dataLancamento", this.dataLancamento != null ? sdf.format(this.dataLancamento) : null);
		json.put("dataVencimento", this.dataVencimento != null ? sdf.format(this.dataVencimento) : null);
		// valor is dropped when null, while acrescimo and desconto are primitives and always
		// written, as 0.0 if never set.
		json.put("valor", this.valor);
		json.put("acrescimo", this.acrescimo);
		json.put("desconto", this.desconto);
		json.put("historico", this.historico);
		json.put("obs", this.obs);
		// With no supplier the key is left out, which the constructor reads back as a null
		// fornecedor.
		json.put("fornecedor", this.fornecedor != null ? this.fornecedor.toJson() : null);
		return json;
	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getCodFornec() {
		return codFornec;
	}

	public void setCodFornec(Integer codFornec) {
		this.codFornec = codFornec;
	}

	public String getnDoc() {
		return nDoc;
	}

	public void setnDoc(String nDoc) {
		this.nDoc = nDoc;
	}

	public Integer getMarca() {
		return marca;
	}

	public void setMarca(Integer marca) {
		this.marca = marca;
	}

	public Integer getPlanoGrupo() {
		return planoGrupo;
	}

	public void setPlanoGrupo(Integer planoGrupo) {
		this.planoGrupo = planoGrupo;
	}

	public Integer getPlanoSub() {
		return planoSub;
	}

	public void setPlanoSub(Integer planoSub) {
		this.planoSub = planoSub;
	}

	public Integer getCompetenciaMes() {
		return competenciaMes;
	}

	public void setCompetenciaMes(Integer competenciaMes) {
		this.competenciaMes = competenciaMes;
	}

	public Integer getCompetenciaAno() {
		return competenciaAno;
	}

	public void setCompetenciaAno(Integer competenciaAno) {
		this.competenciaAno = competenciaAno;
	}

	public Integer getFilial() {
		return filial;
	}

	public void setFilial(Integer filial) {
		this.filial = filial;
	}

	public Date getDataLancamento() {
		return dataLancamento;
	}

	public void setDataLancamento(Date dataLancamento) {
		this.dataLancamento = dataLancamento;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public double getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(double acrescimo) {
		this.acrescimo = acrescimo;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public Fornecedor getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(Fornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}
}
