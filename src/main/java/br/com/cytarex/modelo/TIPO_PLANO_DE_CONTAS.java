package br.com.cytarex.modelo;

/**
 * Tipo de um plano de contas; getValue é o número gravado em planodecontas.tipo.
 */
public enum TIPO_PLANO_DE_CONTAS {

	/**
	 * The number, not the position, is stored, so reordering constants is harmless but changing a
	 * number is not.
	 */
	CONTABILIZADOS(1), NAO_CONTABILIZADOS(2);

	private final int value;

	TIPO_PLANO_DE_CONTAS(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
