/*
 * Holds one payment row and turns it into JSON for callers that pass their own date format. toJson
 * writes every field and adds the finalizadora derived from tipo1, so the output carries both the
 * raw code and its resolved value. isCancelado and getFinalizadora are worked out from the current
 * field values on each call. Venda uses isCancelado to split its payment and change totals into
 * cancelled and non-cancelled parts.
 */
package br.com.cytarex.modelo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.cytarex.utils.GeneralUtils;

/**
 * Pagamento de uma venda (tabela relatoriofecl<loja> da base vendas): um registro por forma de
 * pagamento do cupom (necf, ccf, coo), com data e hora juntas em data, valor e troco. tipo1 é o
 * código da finalizadora (GeneralUtils.intToTipoFinalizadora) e indCancel 1 marca o pagamento
 * cancelado.
 */
public class RelatoriofecL {

	private Integer nReg;
	private Integer nLoja;
	private Integer nEcf;
	private Integer ccf;
	private Integer coo;
	/**
	 * Date and time in one value. toJson formats it with the caller's SimpleDateFormat, so a
	 * pattern without hours drops the time from the JSON.
	 */
	private Date data;
	private String cartao;
	/**
	 * Kept as text; only getFinalizadora reads it as a number, after trimming.
	 */
	private String tipo1;
	private String tipo2;
	/**
	 * valor and troco are primitive doubles, so an unset one is 0, never null, and adds nothing to
	 * Venda's sums.
	 */
	private double valor;
	private double troco;
	/**
	 * Null means not cancelled, because isCancelado treats anything other than 1, including null,
	 * as active.
	 */
	private Integer indCancel;
	private String operador;
	private Integer nMov;
	private Integer nRegPdv;
	private Integer seqSangria;
	private Integer statusSangria;
	private Integer statusEnviado;
	private Integer recarga;
	private String nsu;

	public RelatoriofecL() {

	}

	/**
	 * With org.json, putting a null value leaves the key out. So every null field here is absent
	 * from the result rather than written as null, including data when unset and finalizadora when
	 * tipo1 does not resolve.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nReg", this.nReg);
		json.put("nLoja", this.nLoja);
		json.put("nEcf", this.nEcf);
		json.put("ccf", this.ccf);
		json.put("coo", this.coo);
		json.put("data", this.data != null ? sdf.format(this.data) : null);
		json.put("cartao", this.cartao);
		json.put("tipo1", this.tipo1);
		json.put("tipo2", this.tipo2);
		json.put("valor", this.valor);
		json.put("troco", this.troco);
		json.put("indCancel", this.indCancel);
		json.put("operador", this.operador);
		json.put("nMov", this.nMov);
		json.put("nRegPdv", this.nRegPdv);
		json.put("seqSangria", this.seqSangria);
		json.put("statusSangria", this.statusSangria);
		json.put("statusEnviado", this.statusEnviado);
		json.put("recarga", this.recarga);
		json.put("nsu", this.nsu);
		json.put("finalizadora", this.getFinalizadora());
		return json;
	}

	/**
	 * Pagamento cancelado (indCancel 1).
	 */
	public boolean isCancelado() {
		// The null check comes first because the comparison unboxes indCancel and would throw on
		// null.
		return this.indCancel != null && this.indCancel == 1;
	}

	/**
	 * Finalizadora do código em tipo1; null quando tipo1 não é número ou não é de uma finalizadora
	 * (como 76, o fundo de troco).
	 */
	public FINALIZADORA getFinalizadora() {
		// Any text that GeneralUtils.soNumero rejects returns null before Integer.valueOf is
		// reached. Surrounding spaces, as in " 12 ", are removed before both the check and the
		// parse, so that code resolves as 12.
		if (this.tipo1 == null || !GeneralUtils.soNumero(this.tipo1.trim())) {
			return null;
		}
		return GeneralUtils.intToTipoFinalizadora(Integer.valueOf(this.tipo1.trim()));
	}

	/**
	 * Same result as getFinalizadora, recomputed from tipo1 on each call.
	 */
	public FINALIZADORA getFinalizadoraAsEnum() {
		return this.getFinalizadora();
	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public Integer getnEcf() {
		return nEcf;
	}

	public void setnEcf(Integer nEcf) {
		this.nEcf = nEcf;
	}

	public Integer getCcf() {
		return ccf;
	}

	public void setCcf(Integer ccf) {
		this.ccf = ccf;
	}

	public Integer getCoo() {
		return coo;
	}

	public void setCoo(Integer coo) {
		this.coo = coo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getCartao() {
		return cartao;
	}

	public void setCartao(String cartao) {
		this.cartao = cartao;
	}

	public String getTipo1() {
		return tipo1;
	}

	public void setTipo1(String tipo1) {
		this.tipo1 = tipo1;
	}

	public String getTipo2() {
		return tipo2;
	}

	public void setTipo2(String tipo2) {
		this.tipo2 = tipo2;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getTroco() {
		return troco;
	}

	public void setTroco(double troco) {
		this.troco = troco;
	}

	public Integer getIndCancel() {
		return indCancel;
	}

	public void setIndCancel(Integer indCancel) {
		this.indCancel = indCancel;
	}

	public String getOperador() {
		return operador;
	}

	public void setOperador(String operador) {
		this.operador = operador;
	}

	public Integer getnMov() {
		return nMov;
	}

	public void setnMov(Integer nMov) {
		this.nMov = nMov;
	}

	public Integer getnRegPdv() {
		return nRegPdv;
	}

	public void setnRegPdv(Integer nRegPdv) {
		this.nRegPdv = nRegPdv;
	}

	public Integer getSeqSangria() {
		return seqSangria;
	}

	public void setSeqSangria(Integer seqSangria) {
		this.seqSangria = seqSangria;
	}

	public Integer getStatusSangria() {
		return statusSangria;
	}

	public void setStatusSangria(Integer statusSangria) {
		this.statusSangria = statusSangria;
	}

	public Integer getStatusEnviado() {
		return statusEnviado;
	}

	public void setStatusEnviado(Integer statusEnviado) {
		this.statusEnviado = statusEnviado;
	}

	public Integer getRecarga() {
		return recarga;
	}

	public void setRecarga(Integer recarga) {
		this.recarga = recarga;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}
}
