package br.com.cytarex.formacao.preco;

/**
 * Filter that selects between listing every cost entry and listing only the entries whose cost was
 * altered.
 */
public enum FILTRO_CUSTOS {
	TODOS,CUSTOS_ALTERADOS;
}
