/*
 * Plain data holder for one receipt item line: every field is set through its setter and read back
 * unchanged, and no value is derived from another except the formatted date. Quantity and money
 * fields are doubles, so fractional quantities such as weighed goods fit, while the numeric
 * identifiers default to 0 when unset.
 */
package br.com.cytarex.modelo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Item de cupom fiscal lido pelos DAOs e servlets antigos (tabela zcupomitens das bases
 * ln<loja>mes<MM>); serializado como bean (new JSONObject(cupom)), por isso os nomes dos getters
 * são as chaves do JSON.
 */
public class ZCupomItemAntigo {

	private int necf;
	private int ccf;
	private int coo;
	private int nitem;
	private String codigoBarra;
	private String descricao;
	private double qtd;
	private String unidade;
	private double valorUnitario;
	private double valorTotal;
	private String alq;
	private String indCancel;
	private Date data;
	/**
	 * The time of day is kept as its own string, separate from data.
	 */
	private String hora;
	private int codSetor;
	private int codSubSetor;
	/**
	 * valorTotal is stored as given and never recomputed from qtd and valorUnitario, so the two
	 * can disagree if the source row does.
	 */
	private double custo;

	public ZCupomItemAntigo() {

	}

	public int getNecf() {
		return necf;
	}

	public void setNecf(int necf) {
		this.necf = necf;
	}

	public int getCcf() {
		return ccf;
	}

	public void setCcf(int ccf) {
		this.ccf = ccf;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public int getNitem() {
		return nitem;
	}

	public void setNitem(int nitem) {
		this.nitem = nitem;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public String getAlq() {
		return alq;
	}

	public void setAlq(String alq) {
		this.alq = alq;
	}

	public String getIndCancel() {
		return indCancel;
	}

	public void setIndCancel(String indCancel) {
		this.indCancel = indCancel;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public int getCodSetor() {
		return codSetor;
	}

	public void setCodSetor(int codSetor) {
		this.codSetor = codSetor;
	}

	public int getCodSubSetor() {
		return codSubSetor;
	}

	public void setCodSubSetor(int codSubSetor) {
		this.codSubSetor = codSubSetor;
	}

	public double getCusto() {
		return custo;
	}

	public void setCusto(double custo) {
		this.custo = custo;
	}

	/**
	 * A data no formato brasileiro ("05/08/2017"), como a auditoria de cupons a mostra; nula sem
	 * data.
	 */
	public String getDataBr() {
		// Only day, month and year are written, so any time part inside data is dropped. A new
		// formatter per call keeps threads from sharing one mutable SimpleDateFormat. Under bean
		// serialization this getter also appears as a "dataBr" key next to "data".
		return data != null ? new SimpleDateFormat("dd/MM/yyyy").format(data) : null;
	}
}
