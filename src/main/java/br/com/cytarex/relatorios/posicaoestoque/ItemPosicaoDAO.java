package br.com.cytarex.relatorios.posicaoestoque;

import br.com.cytarex.exceptions.DAOException;

import java.util.List;

/**
 * 
 * Interface que especifica os métodos de acesso aos dados a serem implementados
 * pelas classes que dão acesso a dados relativos a posição de estoque.
 */
public interface ItemPosicaoDAO {
	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que não participaram do balanço e tem qtd maior que 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaNaoParticiparamBalancoPositivosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que não participaram do balanço e tem qtd menor que 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaNaoParticiparamBalancoNegativosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que não participaram do balanço e tem qtd igual a 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaNaoParticiparamBalancoZeradosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que não participaram do balanço.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaNaoParticiparamBalancoPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que participaram do balanço e tem qtd maior que 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaParticiparamBalancoPositivosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que participaram do balanço e tem qtd menor que 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaParticiparamBalancoNegativosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que participaram do balanço e tem qtd igual a 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaParticiparamBalancoZeradosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que participaram do balanço.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaParticiparamBalancoPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que possuem qtd maior que 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaPositivosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que possuem qtd menor que 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaNegativosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja retornando apenas
	 * os que possuem qtd igual a 0.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaZeradosPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que lista todos os itens do estoque de uma loja.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @return uma lista de {@link ItemPosicao}
	 * @throws DAOException em caso de erro de base de dados
	 */
	List<ItemPosicao> listaPorLoja(final int codigoLoja) throws DAOException;

	/**
	 * Método que busca um item em determinada loja.
	 * 
	 * @param codigoLoja o código da loja para se verificar o estoque
	 * @param codigo o código, EAN, do item para se verificar o estoque
	 * @return o {@link ItemPosicao} encontrado
	 * @throws DAOException em caso de erro de base de dados
	 */
	ItemPosicao buscaPorLoja(final int codigoLoja, final String codigo) throws DAOException;
}
