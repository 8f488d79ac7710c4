/*
 * Links one operator to one survey through their ids, carries its own row id, and writes the three
 * ids to org.json through toJson.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vínculo de um operador a uma pesquisa de preço (tabela pesquisa_operador).
 */
public class PesquisaOperador {

	private Integer idPesquisaOperador;
	private Integer idPesquisa;
	private Integer idOperador;

	public PesquisaOperador() {

	}

	/**
	 * A null id is missing from the output instead of written as null, because org.json's put
	 * removes a key given a null value.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idPesquisaOperador", this.idPesquisaOperador);
		json.put("idPesquisa", this.idPesquisa);
		json.put("idOperador", this.idOperador);
		return json;
	}

	public Integer getIdPesquisaOperador() {
		return idPesquisaOperador;
	}

	public void setIdPesquisaOperador(Integer idPesquisaOperador) {
		this.idPesquisaOperador = idPesquisaOperador;
	}

	public Integer getIdPesquisa() {
		return idPesquisa;
	}

	public void setIdPesquisa(Integer idPesquisa) {
		this.idPesquisa = idPesquisa;
	}

	public Integer getIdOperador() {
		return idOperador;
	}

	public void setIdOperador(Integer idOperador) {
		this.idOperador = idOperador;
	}
}
