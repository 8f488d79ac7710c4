package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operador de caixa de uma loja: o nome gravado no campo operador de relatoriofecl<loja>. Ordena
 * pelo nome.
 */
public class OperadorCaixa implements Comparable<OperadorCaixa> {

	private String nome;
	private Integer nLoja;

	public OperadorCaixa() {

	}

	public OperadorCaixa(String nome, Integer nLoja) {
		this.nome = nome;
		this.nLoja = nLoja;
	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public OperadorCaixa(JSONObject json) throws JSONException {
		this.setNome(json.has("nome") ? json.getString("nome") : null);
		this.setnLoja(json.has("nLoja") ? json.getInt("nLoja") : null);
	}

	/**
	 * org.json drops a key put with a null value, so a null field is left out and the JSON
	 * constructor reads it back as null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nome", this.nome);
		json.put("nLoja", this.nLoja);
		return json;
	}

	@Override
	public int compareTo(OperadorCaixa outro) {
		// Orders by nome alone and ignores nLoja. A null nome on either side throws
		// NullPointerException. Because equals is not overridden, a sorted set keeps one operator
		// per name.
		return this.nome.compareTo(outro.nome);
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}
}
