package br.com.cytarex.modelo;

/**
 * Situação de um pedido de compra, gravada pelo seu valor na coluna status de pedidos_compra.
 */
public enum STATUS_PEDIDO_COMPRA {

	/**
	 * The numbers are what pedidos_compra stores. Changing or reusing one changes the meaning of
	 * rows already saved.
	 */
	EM_CONSTRUCAO(1), CONSTRUIDO(2);

	private final int value;

	private STATUS_PEDIDO_COMPRA(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * O status gravado com este valor, ou null se nenhum tiver este valor.
	 */
	public static STATUS_PEDIDO_COMPRA fromValue(int value) {
		for (STATUS_PEDIDO_COMPRA status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}
}
