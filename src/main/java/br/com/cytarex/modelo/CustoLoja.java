/*
 * Plain bean holding one item's cost in one store, with no logic beyond getters and setters. It
 * keeps the last cost next to the cost used in the last price formation, plus the document that
 * produced them.
 */
package br.com.cytarex.modelo;

/**
 * Custo de um item numa loja (tabela custoloja<loja>): último custo, custo da última formação de preço e a nota/compra que o originou.
 */
public class CustoLoja {

	/**
	 * Boxed keys and references can be null, while the two cost fields default to 0.0 when never
	 * set.
	 */
	private Integer nReg;
	private Integer nLoja;
	private String codigoBarra;
	private double custo;
	/**
	 * Stored apart from custo, so the two may differ when a newer cost has not yet been used for
	 * pricing.
	 */
	private double custoFormacao;
	private String tipo;
	/**
	 * nNota and nCompra are both nullable, so either can be empty depending on where the cost came
	 * from.
	 */
	private Integer nNota;
	private Integer nCompra;

	public CustoLoja() {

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

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public double getCusto() {
		return custo;
	}

	public void setCusto(double custo) {
		this.custo = custo;
	}

	public double getCustoFormacao() {
		return custoFormacao;
	}

	public void setCustoFormacao(double custoFormacao) {
		this.custoFormacao = custoFormacao;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Integer getnNota() {
		return nNota;
	}

	public void setnNota(Integer nNota) {
		this.nNota = nNota;
	}

	public Integer getnCompra() {
		return nCompra;
	}

	public void setnCompra(Integer nCompra) {
		this.nCompra = nCompra;
	}
}
