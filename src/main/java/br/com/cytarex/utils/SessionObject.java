/*
 * Serializable session state that toJson turns into JSON, with the user and company nested through
 * their own toJson methods and the store numbers as an array.
 */
package br.com.cytarex.utils;

import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.Usuario;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dados da sessão de um usuário logado, guardados no atributo "sessionObject" da sessão HTTP: o
 * usuário, a sua empresa e os números das lojas da empresa.
 */
public class SessionObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Usuario usuario;
	private Empresa empresa;
	/**
	 * Starts as an empty list, so toJson and getLojasAsArray work before setnLojas is called.
	 */
	private List<Integer> nLojas = new LinkedList<Integer>();

	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		// With org.json, putting a null value removes the key, so a missing user leaves "usuario"
		// out of the JSON instead of writing null.
		json.put("usuario", this.usuario != null ? this.usuario.toJson(sdf) : null);
		json.put("empresa", this.empresa != null ? this.empresa.toJson(sdf) : null);
		JSONArray nLojasJson = new JSONArray();
		for (Integer nLoja : this.nLojas) {
			nLojasJson.put(nLoja);
		}
		json.put("nLojas", nLojasJson);
		return json;
	}

	public Integer[] getLojasAsArray() {
		// Returns a new array in list order, so changes to it do not touch the session's list.
		return this.nLojas.toArray(new Integer[0]);
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Returns the live list itself, so callers that modify it change the session.
	 */
	public List<Integer> getnLojas() {
		return nLojas;
	}

	public void setnLojas(List<Integer> nLojas) {
		this.nLojas = nLojas;
	}
}
