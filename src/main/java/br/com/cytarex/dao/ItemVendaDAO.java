package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.ItemVenda;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * Interface de operações para objetos da classe {@link ItemVenda}.
 */
public interface ItemVendaDAO {
	/**
	 * Buscar e agrupar lista itens de venda dentro de um período.<br>
	 * A lista obtida será agrupada por código de barra e apenas um item de cada código estará contido
	 * na lista final.
	 * 
	 * @param dataInicial	<code>LocalDate</code> inicial do período.
	 * @param dataFinal		<code>LocalDate</code> final do período.
	 * @param schemas		Array <code>String</code> com os schemas dos bancos das lojas.
	 * @return				<code>List</code> contendo objetos itens de venda.
	 * @throws DAOException
	 */
	List<ItemVenda> agrupaAsList(LocalDate dataInicial, LocalDate dataFinal, String[] schemas) throws DAOException;
	/**
	 * Buscar e agrupar lista itens de venda dentro de um período.<br>
	 * A lista obtida será agrupada por código de barra e apenas um item de cada código estará contido
	 * na lista final.<br>
	 * Este método retornará um <code>Map</code> para que o elemento
	 * seja facilmente localizado por seu código de barra.
	 * 
	 * @param dataInicial	<code>LocalDate</code> inicial do período.
	 * @param dataFinal		<code>LocalDate</code> final do período.
	 * @param schemas		Array <code>String</code> com os schemas dos bancos das lojas.
	 * @return				<code>Map</code> contendo objetos itens de venda acessiveis via código de barra.
	 * @throws DAOException
	 */
	Map<String, ItemVenda> agrupaAsMap(LocalDate dataInicial, LocalDate dataFinal, String[] schemas) throws DAOException;
}
