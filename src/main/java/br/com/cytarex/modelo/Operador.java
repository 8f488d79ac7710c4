/*
 * Holds one price-survey operator and converts it to and from org.json objects using the same key
 * names in both directions. The login and password are kept as plain String fields.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operador da pesquisa de preços: usuário do aplicativo Android, de uma empresa, com login e senha próprios.
 */
public class Operador {

	private Integer idOperador;
	private Integer idEmpresa;
	private String nome;
	private String login;
	private String senha;
	/**
	 * A primitive boolean: false on a new instance and false after reading JSON that lacks the
	 * key.
	 */
	private boolean ativo;

	public Operador() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public Operador(JSONObject json) throws JSONException {
		this.setIdOperador(json.has("idOperador") ? json.getInt("idOperador") : null);
		this.setIdEmpresa(json.has("idEmpresa") ? json.getInt("idEmpresa") : null);
		this.setNome(json.has("nome") ? json.getString("nome") : null);
		this.setLogin(json.has("login") ? json.getString("login") : null);
		this.setSenha(json.has("senha") ? json.getString("senha") : null);
		// Only the boxed fields can become null; ativo keeps its previous value (false) when the
		// key is missing.
		if (json.has("ativo")) this.setAtivo(json.getBoolean("ativo"));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idOperador", this.idOperador);
		json.put("idEmpresa", this.idEmpresa);
		json.put("nome", this.nome);
		json.put("login", this.login);
		// The password is written into the JSON as it is held in the field.
		json.put("senha", this.senha);
		// Always present in the output, because a primitive boolean is never null and so is never
		// dropped by put.
		json.put("ativo", this.ativo);
		return json;
	}

	public Integer getIdOperador() {
		return idOperador;
	}

	public void setIdOperador(Integer idOperador) {
		this.idOperador = idOperador;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
}
