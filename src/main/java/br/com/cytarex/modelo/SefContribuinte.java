package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loja (filial) do cliente, da tabela sefcontribuinte: CNPJ, número da loja e nome fantasia.
 */
public class SefContribuinte {

	private String cnpjMf;
	private Integer nLoja;
	private String fantasia;

	public SefContribuinte() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente, ou um JSON nulo, deixa o campo nulo.
	 */
	public SefContribuinte(JSONObject json) throws JSONException {
		if (json != null) {
			this.setCnpjMf(json.has("cnpjMf") ? json.getString("cnpjMf") : null);
			// A key that is present but holds a non-numeric value, JSON null included, makes
			// getInt throw JSONException instead of leaving the field null.
			this.setnLoja(json.has("nLoja") ? json.getInt("nLoja") : null);
			this.setFantasia(json.has("fantasia") ? json.getString("fantasia") : null);
		}
	}

	/**
	 * Null fields are left out of the object, and the JSON constructor reads those missing keys
	 * back as null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("cnpjMf", this.cnpjMf);
		json.put("nLoja", this.nLoja);
		json.put("fantasia", this.fantasia);
		return json;
	}

	public String getCnpjMf() {
		return cnpjMf;
	}

	public void setCnpjMf(String cnpjMf) {
		this.cnpjMf = cnpjMf;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public String getFantasia() {
		return fantasia;
	}

	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
	}
}
