/*
 * Holds a price survey's ids, name, start date and end date, and turns them into an org.json
 * object through toJson. The caller passes the date format, so the same object can be printed with
 * whatever pattern its reader expects. Nothing here checks that the start date comes before the
 * end date.
 */
package br.com.cytarex.modelo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pesquisa de preço de uma empresa para uma loja, aberta entre a data de início e a de fim (tabela pesquisa).
 */
public class Pesquisa {

	private Integer idPesquisa;
	private Integer idEmpresa;
	private Integer nLoja;
	private String nome;
	private Date dataInicio;
	private Date dataFim;

	public Pesquisa() {

	}

	/**
	 * A date is formatted only when present. Any null field, whether an id, the name or a date,
	 * leaves its key out of the result, because org.json's put removes a key that is given a null
	 * value.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idPesquisa", this.idPesquisa);
		json.put("idEmpresa", this.idEmpresa);
		json.put("nLoja", this.nLoja);
		json.put("nome", this.nome);
		json.put("dataInicio", this.dataInicio != null ? sdf.format(this.dataInicio) : null);
		json.put("dataFim", this.dataFim != null ? sdf.format(this.dataFim) : null);
		return json;
	}

	public Integer getIdPesquisa() {
		return idPesquisa;
	}

	public void setIdPesquisa(Integer idPesquisa) {
		this.idPesquisa = idPesquisa;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}
}
