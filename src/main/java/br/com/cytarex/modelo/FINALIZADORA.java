package br.com.cytarex.modelo;

/**
 * Formas de pagamento (finalizadoras) das vendas; GeneralUtils converte cada uma nos códigos
 * gravados pelos caixas.
 */
public enum FINALIZADORA {

	/**
	 * Each new constant also needs its caixa code in GeneralUtils.
	 */
	DINHEIRO, CREDITO, DEBITO, VOUCHER, VALE, POS, PRE_DATADO;

}
