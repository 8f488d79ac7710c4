package br.com.cytarex.rest.api;

/**
 * Email e senha lidos do token de autorização da API.
 */
public class EmailSenha {

	private String email;
	/**
	 * Both stay null until set.
	 */
	private String senha;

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
}
