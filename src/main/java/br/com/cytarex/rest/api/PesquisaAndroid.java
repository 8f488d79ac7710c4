/*
 * Extends Pesquisa with lists of PesquisaConcorrente, PesquisaOperador and PesquisaItens plus a
 * SefContribuinte, and serializes them for the Android app. toJson starts from the superclass JSON
 * and appends one array per list plus the loja object, so all four fields must be set before it is
 * called.
 */
package br.com.cytarex.rest.api;

import br.com.cytarex.modelo.Pesquisa;
import br.com.cytarex.modelo.PesquisaConcorrente;
import br.com.cytarex.modelo.PesquisaItens;
import br.com.cytarex.modelo.PesquisaOperador;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaAndroid extends Pesquisa {

	private ArrayList<PesquisaConcorrente> concorrentes;
	private ArrayList<PesquisaOperador> operadores;
	private ArrayList<PesquisaItens> itens;
	private SefContribuinte loja;

	/**
	 * Este método é responsável por retornar um objeto do modelo/classe
	 * PesquisaAndroid convertido para formato JSON e devidamente formatado para
	 * consumo no aplicativo Android.
	 * 
	 * @param sdf
	 * @return {@link JSONObject}
	 * @throws JSONException
	 */
	@Override
	public JSONObject toJson(final SimpleDateFormat sdf) throws JSONException {

		// Starts from the JSON the superclass builds with the same date format, then adds keys to
		// that object.
		final JSONObject pesquisaJson = super.toJson(sdf);

		final JSONArray concorrentesJson = new JSONArray();
		// Each list is iterated directly, so a null list throws NullPointerException, while an
		// empty list yields an empty array.
		for (PesquisaConcorrente concorrente : this.concorrentes) {
			concorrentesJson.put(concorrente.toJson());
		}
		pesquisaJson.put("concorrentes", concorrentesJson);

		final JSONArray operadoresJson = new JSONArray();
		for (PesquisaOperador operador : this.operadores) {
			operadoresJson.put(operador.toJson());
		}
		pesquisaJson.put("operadores", operadoresJson);

		final JSONArray itensJson = new JSONArray();
		for (PesquisaItens item : this.itens) {
			// Only items receive the date format; competitors and operators serialize without it.
			itensJson.put(item.toJson(sdf));
		}
		pesquisaJson.put("itens", itensJson);
		// A null loja throws here, after the arrays have already been added.
		pesquisaJson.put("loja", this.loja.toJson());

		return pesquisaJson;
	}

	public ArrayList<PesquisaConcorrente> getConcorrentes() {
		return concorrentes;
	}

	public void setConcorrentes(ArrayList<PesquisaConcorrente> concorrentes) {
		this.concorrentes = concorrentes;
	}

	public ArrayList<PesquisaOperador> getOperadores() {
		return operadores;
	}

	public void setOperadores(ArrayList<PesquisaOperador> operadores) {
		this.operadores = operadores;
	}

	public ArrayList<PesquisaItens> getItens() {
		return itens;
	}

	public void setItens(ArrayList<PesquisaItens> itens) {
		this.itens = itens;
	}

	public SefContribuinte getLoja() {
		return loja;
	}

	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}
}
