/*
 * Optional column groups a caller can request through informacoesDesejadas.
 */
package br.com.cytarex.relatorios.cadastro.itens;

public enum INFORMACOES_DE_CADASTRO {
	PRECO_VENDA, ULTIMO_CUSTO, MARGEM_DE_CADASTRO, ALIQUOTA, NCM, PISCOFINS, BASE_DE_CREDITO_PIS, UNIDADE_COMERCIAL, UNIDADE_ESTOQUE, IPI, PERCENTUAL_IPI;
}
