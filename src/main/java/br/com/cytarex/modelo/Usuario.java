/*
 * Represents a system user tied to a company through the idEmpresa key, with contact data,
 * registration, last access and last change dates, an active flag, a theme and an access profile.
 * It is a serializable bean with a no-argument constructor and plain accessors. toJson builds the
 * response form: dates go through the caller's formatter and both enums through toString. The
 * password is kept in the bean but toJson never writes it.
 */
package br.com.cytarex.modelo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usuário do sistema, ligado a uma empresa, com seu tema e seu perfil de acesso.
 */
public class Usuario implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer idUsuario;
	/**
	 * A bare key, not an Empresa reference, so whoever needs the company has to load it
	 * separately.
	 */
	private Integer idEmpresa;
	private String nome;
	private String email;
	/**
	 * Held for login checks by callers; toJson skips it, and SessaoTest asserts the session's
	 * usuario object has no "senha".
	 */
	private String senha;
	private String telefone;
	private Date dataCadastro;
	private Date dataUltimoAcesso;
	private Date dataUltimaAlteracao;
	/**
	 * Primitive default false, so a user built with the no-argument constructor counts as inactive
	 * until setAtivo(true).
	 */
	private boolean ativo;
	private TEMA_PADRAO tema_padrao;
	private PERFIL_USUARIO perfil_usuario;

	public Usuario() {

	}

	/**
	 * Datas nulas e demais campos nulos ficam fora do JSON, assim como a senha.
	 */
	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idUsuario", this.idUsuario);
		json.put("idEmpresa", this.idEmpresa);
		json.put("nome", this.nome);
		json.put("email", this.email);
		json.put("telefone", this.telefone);
		json.put("dataCadastro", this.dataCadastro != null ? sdf.format(this.dataCadastro) : null);
		// Each date is checked on its own: a user with a registration date but no last access gets
		// "dataCadastro" and no "dataUltimoAcesso" key.
		json.put("dataUltimoAcesso", this.dataUltimoAcesso != null ? sdf.format(this.dataUltimoAcesso) : null);
		json.put("dataUltimaAlteracao", this.dataUltimaAlteracao != null ? sdf.format(this.dataUltimaAlteracao) : null);
		json.put("ativo", this.ativo);
		// Both enums are written with toString(), so the JSON text follows whatever those enum
		// types return there.
		json.put("tema_padrao", this.tema_padrao != null ? this.tema_padrao.toString() : null);
		json.put("perfil_usuario", this.perfil_usuario != null ? this.perfil_usuario.toString() : null);
		return json;
	}

	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public Date getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public Date getDataUltimoAcesso() {
		return dataUltimoAcesso;
	}

	public void setDataUltimoAcesso(Date dataUltimoAcesso) {
		this.dataUltimoAcesso = dataUltimoAcesso;
	}

	public Date getDataUltimaAlteracao() {
		return dataUltimaAlteracao;
	}

	public void setDataUltimaAlteracao(Date dataUltimaAlteracao) {
		this.dataUltimaAlteracao = dataUltimaAlteracao;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public TEMA_PADRAO getTema_padrao() {
		return tema_padrao;
	}

	public void setTema_padrao(TEMA_PADRAO tema_padrao) {
		this.tema_padrao = tema_padrao;
	}

	public PERFIL_USUARIO getPerfil_usuario() {
		return perfil_usuario;
	}

	public void setPerfil_usuario(PERFIL_USUARIO perfil_usuario) {
		this.perfil_usuario = perfil_usuario;
	}
}
