package br.com.cytarex.relatorios.vendas.porcartao;

/**
 * Enumeration que contém os possíveis filtros para a data 
 *
 */
public enum FILTRO_DATA {
	
	/**
	 * Each name appears in the sheet header with underscores shown as spaces.
	 */
	DATA_VENDA,
	DATA_VENCIMENTO,
	DATA_MARCOU_PAGO

}
