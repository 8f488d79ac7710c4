/*
 * Links one competitor to one survey through their ids, carries its own row id, and writes the
 * three ids to an org.json object with toJson.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vínculo de um concorrente a uma pesquisa de preço (tabela pesquisa_concorrente).
 */
public class PesquisaConcorrente {

	private Integer idPesquisaConcorrente;
	private Integer idPesquisa;
	private Integer idConcorrente;

	public PesquisaConcorrente() {

	}

	/**
	 * A null id leaves its key out of the result instead of writing null, because org.json's put
	 * removes a key given a null value. The object keeps no other state, so the output never holds
	 * more than these three entries.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idPesquisaConcorrente", this.idPesquisaConcorrente);
		json.put("idPesquisa", this.idPesquisa);
		json.put("idConcorrente", this.idConcorrente);
		return json;
	}

	public Integer getIdPesquisaConcorrente() {
		return idPesquisaConcorrente;
	}

	public void setIdPesquisaConcorrente(Integer idPesquisaConcorrente) {
		this.idPesquisaConcorrente = idPesquisaConcorrente;
	}

	public Integer getIdPesquisa() {
		return idPesquisa;
	}

	public void setIdPesquisa(Integer idPesquisa) {
		this.idPesquisa = idPesquisa;
	}

	public Integer getIdConcorrente() {
		return idConcorrente;
	}

	public void setIdConcorrente(Integer idConcorrente) {
		this.idConcorrente = idConcorrente;
	}
}
