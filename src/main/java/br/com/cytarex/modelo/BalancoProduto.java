/*
 * Plain mutable holder for one counted product of a balance, with only getters and setters. Every
 * number is a primitive, so an unset field reads 0 or 0.0 rather than null. As a result, an unset
 * value cannot be told apart from a real zero.
 */
package br.com.cytarex.modelo;

/**
 * Produto contado num balanço (tabela balancoprodutos de ln<loja>mes01): quantidade e totais de custo, venda e lucro.
 */
public class BalancoProduto {

	private int nReg;
	/**
	 * Balance number this product belongs to; it has the same name as Balanco's nBalanco but is an
	 * int, so it starts at 0.
	 */
	private int nBalanco;
	private String codigoBarra;
	private String descricao;
	/**
	 * The sector code and its description are stored side by side, and nothing here keeps them
	 * consistent.
	 */
	private int codSetor;
	private String descricaoSetor;
	private String ncm;
	/**
	 * Stored as a double, so fractional quantities fit.
	 */
	private double qtd;
	/**
	 * Totals are stored as given; nothing here checks that profit equals sale minus cost.
	 */
	private double totalCusto;
	private double totalVenda;
	private double totalLucro;

	public BalancoProduto() {

	}

	public int getnReg() {
		return nReg;
	}

	public void setnReg(int nReg) {
		this.nReg = nReg;
	}

	public int getnBalanco() {
		return nBalanco;
	}

	public void setnBalanco(int nBalanco) {
		this.nBalanco = nBalanco;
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

	public int getCodSetor() {
		return codSetor;
	}

	public void setCodSetor(int codSetor) {
		this.codSetor = codSetor;
	}

	public String getDescricaoSetor() {
		return descricaoSetor;
	}

	public void setDescricaoSetor(String descricaoSetor) {
		this.descricaoSetor = descricaoSetor;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public double getTotalCusto() {
		return totalCusto;
	}

	public void setTotalCusto(double totalCusto) {
		this.totalCusto = totalCusto;
	}

	public double getTotalVenda() {
		return totalVenda;
	}

	public void setTotalVenda(double totalVenda) {
		this.totalVenda = totalVenda;
	}

	public double getTotalLucro() {
		return totalLucro;
	}

	public void setTotalLucro(double totalLucro) {
		this.totalLucro = totalLucro;
	}
}
