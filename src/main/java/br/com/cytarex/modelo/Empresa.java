/*
 * Holds a client company's registration data and the connection details of its database server
 * (address, port, user and password) as a serializable bean with a no-argument constructor and
 * plain getters and setters. toJson turns the fields into an org.json object for responses. Dates
 * are formatted with the formatter the caller passes, and the profile enum is written as its
 * toString text. The database password stays in the bean, but toJson never writes it, so no JSON
 * built here carries it.
 */
package br.com.cytarex.modelo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Empresa cliente: seus dados cadastrais e o servidor de banco de dados onde ficam as suas bases.
 */
public class Empresa implements Serializable {

	/**
	 * Fixed serialization version: instances serialized earlier stay readable until this number
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private Integer idEmpresa;
	private String cnpj;
	private String ipServidor;
	private String usuarioBanco;
	private String senhaBanco;
	private String razaoSocial;
	private String portaBanco;
	private Date dataCadastro;
	private Date dataUltimaAlteracao;
	/**
	 * Primitive, so it starts as false and toJson always writes "ativa", unlike the nullable
	 * fields beside it.
	 */
	private boolean ativa;
	/**
	 * Null until set; toJson then drops the "perfil_empresa" key instead of writing text.
	 */
	private PERFIL_EMPRESA perfil_empresa;

	public Empresa() {

	}

	/**
	 * Datas nulas e demais campos nulos ficam fora do JSON, assim como a senha do banco.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idEmpresa", this.idEmpresa);
		json.put("cnpj", this.cnpj);
		json.put("ipServidor", this.ipServidor);
		json.put("usuarioBanco", this.usuarioBanco);
		json.put("razaoSocial", this.razaoSocial);
		json.put("portaBanco", this.portaBanco);
		// sdf is only dereferenced when a date is set, so a null formatter goes unnoticed while
		// both dates are null and fails as soon as one is filled.
		json.put("dataCadastro", this.dataCadastro != null ? sdf.format(this.dataCadastro) : null);
		json.put("dataUltimaAlteracao", this.dataUltimaAlteracao != null ? sdf.format(this.dataUltimaAlteracao) : null);
		json.put("ativa", this.ativa);
		json.put("perfil_empresa", this.perfil_empresa != null ? this.perfil_empresa.toString() : null);
		return json;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getIpServidor() {
		return ipServidor;
	}

	public void setIpServidor(String ipServidor) {
		this.ipServidor = ipServidor;
	}

	public String getUsuarioBanco() {
		return usuarioBanco;
	}

	public void setUsuarioBanco(String usuarioBanco) {
		this.usuarioBanco = usuarioBanco;
	}

	/**
	 * The only way out for the database password, since toJson leaves it out; SessaoTest checks
	 * that the session's empresa object has no "senhaBanco".
	 */
	public String getSenhaBanco() {
		return senhaBanco;
	}

	public void setSenhaBanco(String senhaBanco) {
		this.senhaBanco = senhaBanco;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getPortaBanco() {
		return portaBanco;
	}

	public void setPortaBanco(String portaBanco) {
		this.portaBanco = portaBanco;
	}

	public Date getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public Date getDataUltimaAlteracao() {
		return dataUltimaAlteracao;
	}

	public void setDataUltimaAlteracao(Date dataUltimaAlteracao) {
		this.dataUltimaAlteracao = dataUltimaAlteracao;
	}

	public boolean isAtiva() {
		return ativa;
	}

	public void setAtiva(boolean ativa) {
		this.ativa = ativa;
	}

	public PERFIL_EMPRESA getPerfil_empresa() {
		return perfil_empresa;
	}

	public void setPerfil_empresa(PERFIL_EMPRESA perfil_empresa) {
		this.perfil_empresa = perfil_empresa;
	}
}
