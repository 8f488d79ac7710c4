/*
 * Bean for a supplier's registration and contact data, with a JSON round trip that ContasAPagar
 * uses to nest its supplier. toJson writes all twenty fields under keys named after them, and the
 * JSON constructor reads the same keys back. Every field is boxed or a String, so a missing key
 * gives null, and put drops null values, so a null field leaves no key.
 */
package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fornecedor (tabela fornecedor) com seus dados cadastrais e de contato.
 */
public class Fornecedor {

	/**
	 * Boxed, so a supplier built from JSON without this key has no code.
	 */
	private Integer codFornecedor;
	private String nome;
	private String cnpj;
	private String ie;
	/**
	 * tipo and simples are integer codes, and this class does not interpret them.
	 */
	private Integer tipo;
	private Integer simples;
	/**
	 * A Boolean with three states: null means not given, and it is distinct from false.
	 */
	private Boolean desativado;
	private String contato;
	private String email;
	private String fone;
	private String fax;
	private String celular;
	private String endereco;
	private String numero;
	private String complemento;
	private String bairro;
	private String cidade;
	/**
	 * Kept as text like cep and numero, so leading zeros are preserved.
	 */
	private String codMunicipio;
	private String uf;
	private String cep;

	public Fornecedor() {

	}

	/**
	 * Lê as chaves que toJson escreve; uma chave ausente deixa o campo nulo.
	 */
	public Fornecedor(JSONObject json) throws JSONException {
		// Keys are read one after another, so the first present but wrongly typed value throws
		// JSONException and no object is returned.
		this.setCodFornecedor(json.has("codFornecedor") ? json.getInt("codFornecedor") : null);
		this.setNome(json.has("nome") ? json.getString("nome") : null);
		this.setCnpj(json.has("cnpj") ? json.getString("cnpj") : null);
		this.setIe(json.has("ie") ? json.getString("ie") : null);
		this.setTipo(json.has("tipo") ? json.getInt("tipo") : null);
		this.setSimples(json.has("simples") ? json.getInt("simples") : null);
		// org.json's getBoolean accepts a JSON boolean or the strings "true" and "false"; any
		// other value throws.
		this.setDesativado(json.has("desativado") ? json.getBoolean("desativado") : null);
		this.setContato(json.has("contato") ? json.getString("contato") : null);
		this.setEmail(json.has("email") ? json.getString("email") : null);
		this.setFone(json.has("fone") ? json.getString("fone") : null);
		this.setFax(json.has("fax") ? json.getString("fax") : null);
		this.setCelular(json.has("celular") ? json.getString("celular") : null);
		this.setEndereco(json.has("endereco") ? json.getString("endereco") : null);
		this.setNumero(json.has("numero") ? json.getString("numero") : null);
		this.setComplemento(json.has("complemento") ? json.getString("complemento") : null);
		this.setBairro(json.has("bairro") ? json.getString("bairro") : null);
		this.setCidade(json.has("cidade") ? json.getString("cidade") : null);
		this.setCodMunicipio(json.has("codMunicipio") ? json.getString("codMunicipio") : null);
		this.setUf(json.has("uf") ? json.getString("uf") : null);
		this.setCep(json.has("cep") ? json.getString("cep") : null);
	}

	/**
	 * Each put of a null field removes the key, so the output holds only the fields that are set,
	 * for example only codFornecedor and nome for a supplier with just those two.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codFornecedor", this.codFornecedor);
		json.put("nome", this.nome);
		json.put("cnpj", this.cnpj);
		json.put("ie", this.ie);
		json.put("tipo", this.tipo);
		json.put("simples", this.simples);
		json.put("desativado", this.desativado);
		json.put("contato", this.contato);
		json.put("email", this.email);
		json.put("fone", this.fone);
		json.put("fax", this.fax);
		json.put("celular", this.celular);
		json.put("endereco", this.endereco);
		json.put("numero", this.numero);
		json.put("complemento", this.complemento);
		json.put("bairro", this.bairro);
		json.put("cidade", this.cidade);
		json.put("codMunicipio", this.codMunicipio);
		json.put("uf", this.uf);
		json.put("cep", this.cep);
		return json;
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

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public Integer getSimples() {
		return simples;
	}

	public void setSimples(Integer simples) {
		this.simples = simples;
	}

	public Boolean getDesativado() {
		return desativado;
	}

	public void setDesativado(Boolean desativado) {
		this.desativado = desativado;
	}

	public String getContato() {
		return contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getCodMunicipio() {
		return codMunicipio;
	}

	public void setCodMunicipio(String codMunicipio) {
		this.codMunicipio = codMunicipio;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}
}
