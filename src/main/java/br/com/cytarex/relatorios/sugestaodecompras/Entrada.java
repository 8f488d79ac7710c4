/*
 * Mutable holder for one stock entry: cost, quantities, sale data, totals, date, purchase and
 * invoice numbers and unit. BonificacaoRN and ItemSugestaoDeCompraDAOJDBC fill it by copying
 * fields from CompraProdutos. Jackson then serialises it through its getters.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import br.com.cytarex.utils.LocalDateSerializer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDate;

public class Entrada {

	/**
	 * margem is a percentage that ItemSugestaoDeCompraDAOJDBC computes as precoVenda * 100 / custo
	 * - 100. With precoVenda 15 and custo 10 it is 50. BonificacaoRN never sets it, so bonus
	 * entries keep 0.
	 */
	private double custo,entradaEstoque,margem,preco,qtd,qtdEmb,total,custoUltimaCompra;
	private LocalDate dataEntrada;
	private int nCompra,nNota;
	private SugestaoCompra sugestaoCompra;
	private String und;

	public double getCusto() {
		return custo;
	}

	public void setCusto(double custo) {
		this.custo = custo;
	}

	/**
	 * The date is written through LocalDateSerializer instead of Jackson's default handling of
	 * LocalDate.
	 */
	@JsonSerialize(using= LocalDateSerializer.class)
	public LocalDate getDataEntrada() {
		return dataEntrada;
	}

	public void setDataEntrada(LocalDate dataEntrada) {
		this.dataEntrada = dataEntrada;
	}

	public double getEntradaEstoque() {
		return entradaEstoque;
	}

	public void setEntradaEstoque(double entradaEstoque) {
		this.entradaEstoque = entradaEstoque;
	}

	public double getMargem() {
		return margem;
	}

	public void setMargem(double margem) {
		this.margem = margem;
	}

	public int getnCompra() {
		return nCompra;
	}

	public void setnCompra(int nCompra) {
		this.nCompra = nCompra;
	}

	public int getnNota() {
		return nNota;
	}

	public void setnNota(int nNota) {
		this.nNota = nNota;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public double getQtd() {
		return qtd;
	}

	public void setQtd(double qtd) {
		this.qtd = qtd;
	}

	public double getQtdEmb() {
		return qtdEmb;
	}

	public void setQtdEmb(double qtdEmb) {
		this.qtdEmb = qtdEmb;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String getUnd() {
		return und;
	}

	public void setUnd(String und) {
		this.und = und;
	}

	public SugestaoCompra getSugestaoCompra() {
		return sugestaoCompra;
	}

	public void setSugestaoCompra(SugestaoCompra sugestaoCompra) {
		this.sugestaoCompra = sugestaoCompra;
	}

	public double getCustoUltimaCompra() {
		return custoUltimaCompra;
	}

	public void setCustoUltimaCompra(double custoUltimaCompra) {
		this.custoUltimaCompra = custoUltimaCompra;
	}

}
