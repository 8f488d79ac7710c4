/*
 * Plain holder for a supplier's sales representative and the products linked to it, with no logic
 * beyond getters and setters.
 */
package br.com.cytarex.modelo;

import java.util.List;

/**
 * Vendedor (representante) de um fornecedor, com os itens que atende (tabela vendedores); removido
 * marca a exclusão lógica.
 */
public class Vendedor {

	/**
	 * Long wrapper, null until the record has an id.
	 */
	private Long idVendedor;
	/**
	 * Integer code of the supplier this representative belongs to, kept apart from the Long
	 * idVendedor.
	 */
	private Integer codFornecedor;
	private String nome;
	private String email;
	private String telefone1;
	private String telefone2;
	private String observacoes;
	/**
	 * Primitive boolean, so a new Vendedor starts as not removed.
	 */
	private boolean removido;
	/**
	 * Null until set. setProdutos stores the given list itself, so later changes to that list show
	 * through getProdutos.
	 */
	private List<VendedorProduto> produtos;

	public Vendedor() {

	}

	public Long getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(Long idVendedor) {
		this.idVendedor = idVendedor;
	}

	public Integer getCodFornecedor() {
		return codFornecedor;
	}

	public void setCodFornecedor(Integer codFornecedor) {
		this.codFornecedor = codFornecedor;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone1() {
		return telefone1;
	}

	public void setTelefone1(String telefone1) {
		this.telefone1 = telefone1;
	}

	public String getTelefone2() {
		return telefone2;
	}

	public void setTelefone2(String telefone2) {
		this.telefone2 = telefone2;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public boolean isRemovido() {
		return removido;
	}

	public void setRemovido(boolean removido) {
		this.removido = removido;
	}

	public List<VendedorProduto> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<VendedorProduto> produtos) {
		this.produtos = produtos;
	}
}
