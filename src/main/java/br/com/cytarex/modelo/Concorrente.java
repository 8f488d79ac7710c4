/*
 * Bean for a competitor of a company, with a JSON form for sending it out. toJson is its only
 * logic, and it copies the fields into a new JSONObject under keys named after the fields.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concorrente de uma empresa, cujos preços os operadores coletam nas pesquisas de preço (tabela concorrente).
 */
public class Concorrente {

	/**
	 * Boxed so it can hold null, which toJson then leaves out of the JSON.
	 */
	private Integer idConcorrente;
	private int idEmpresa;
	private String nome;
	private String endereco;
	private boolean ativo;

	public Concorrente() {

	}

	/**
	 * org.json's put drops the key when the value is null, so a null idConcorrente, nome or
	 * endereco gives no key at all. idEmpresa and ativo are primitives and always appear.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idConcorrente", this.idConcorrente);
		json.put("idEmpresa", this.idEmpresa);
		json.put("nome", this.nome);
		json.put("endereco", this.endereco);
		json.put("ativo", this.ativo);
		return json;
	}

	public Integer getIdConcorrente() {
		return idConcorrente;
	}

	public void setIdConcorrente(Integer idConcorrente) {
		this.idConcorrente = idConcorrente;
	}

	public int getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(int idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
}
