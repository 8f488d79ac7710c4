package br.com.cytarex.modelo;

import java.util.Arrays;
import java.util.List;

/**
 * Funcionalidade do sistema sujeita a permissões por empresa e por usuário e loja.
 */
public class Funcionalidade {

	/**
	 * Funcionalidades controladas; o nome da constante é o texto gravado em
	 * funcionalidade.descricao. Cada uma traz os perfis de usuário que recebem todos os direitos
	 * por padrão.
	 */
	public enum DESCRICAO_FUNCIONALIDADE {

		/**
		 * The constant name is the text stored in descricao, so renaming a constant leaves
		 * existing rows without a match.
		 */
		FORMACAO_DE_PRECO(PERFIL_USUARIO.ADMINISTRADOR);

		private final List<PERFIL_USUARIO> perfisPadraoUsuario;

		private DESCRICAO_FUNCIONALIDADE(PERFIL_USUARIO... perfisPadraoUsuario) {
			// Arrays.asList gives a fixed-size list shared by every caller: add or remove throws
			// UnsupportedOperationException, and set changes the constant's defaults for everyone.
			this.perfisPadraoUsuario = Arrays.asList(perfisPadraoUsuario);
		}

		public List<PERFIL_USUARIO> getPerfisPadraoUsuario() {
			return perfisPadraoUsuario;
		}
	}

	private Integer idFuncionalidade;
	private DESCRICAO_FUNCIONALIDADE descricao;
	private boolean ativa;

	public Integer getIdFuncionalidade() {
		return idFuncionalidade;
	}

	public void setIdFuncionalidade(Integer idFuncionalidade) {
		this.idFuncionalidade = idFuncionalidade;
	}

	public DESCRICAO_FUNCIONALIDADE getDescricao() {
		return descricao;
	}

	public void setDescricao(DESCRICAO_FUNCIONALIDADE descricao) {
		this.descricao = descricao;
	}

	public boolean isAtiva() {
		return ativa;
	}

	public void setAtiva(boolean ativa) {
		this.ativa = ativa;
	}
}
