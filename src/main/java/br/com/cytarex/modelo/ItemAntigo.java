/*
 * Flat holder for a catalogue item in the older reports, combining the store price with per-item
 * fiscal sums. It has only getters and setters.
 */
package br.com.cytarex.modelo;

/**
 * Item do cadastro (central.itens) na forma dos relatórios antigos: preço da loja e, na apuração
 * de ICMS analítica, os valores fiscais somados por item.
 */
public class ItemAntigo {

	/**
	 * A primitive long, so an instance that was never filled reports 0 instead of null.
	 */
	private long nInterno;
	private String codigoBarra;
	private String descricao;
	private double preco;
	private String cfop;
	/**
	 * This and the following amounts are primitive doubles and start at 0.0, so a missing sum
	 * cannot be told apart from a real zero.
	 */
	private double qtd;
	private double valorContabil;
	private double baseCalculo;
	private double imposto;
	private double iiOuNn;
	private double outros;

	public ItemAntigo() {

	}

	public long getnInterno() {
		return nInterno;
	}

	public void setnInterno(long nInterno) {
		this.nInterno = nInterno;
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

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public double getValorContabil() {
		return valorContabil;
	}

	public void setValorContabil(double valorContabil) {
		this.valorContabil = valorContabil;
	}

	public double getBaseCalculo() {
		return baseCalculo;
	}

	public void setBaseCalculo(double baseCalculo) {
		this.baseCalculo = baseCalculo;
	}

	public double getImposto() {
		return imposto;
	}

	public void setImposto(double imposto) {
		this.imposto = imposto;
	}

	public double getIiOuNn() {
		return iiOuNn;
	}

	public void setIiOuNn(double iiOuNn) {
		this.iiOuNn = iiOuNn;
	}

	public double getOutros() {
		return outros;
	}

	public void setOutros(double outros) {
		this.outros = outros;
	}
}
