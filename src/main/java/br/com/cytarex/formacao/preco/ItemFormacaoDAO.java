/*
 * Declares the queries that load ItemFormacao lists: by date range, by note number with or without
 * a date range, and by item code. Each query is limited to the given nLojas and receives the same
 * four Integer-to-String maps, and any failure surfaces as DAOException.
 */
package br.com.cytarex.formacao.preco;

import br.com.cytarex.exceptions.DAOException;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ItemFormacaoDAO {

	public List<ItemFormacao> lista(Date dataInicial, Date dataFinal, int[] nLojas, Map<Integer, String> mapaLojas,
			Map<Integer, String> mapaFornecedores, Map<Integer, String> mapaGrupos, Map<Integer, String> mapaSubgrupos)
					throws DAOException;

	public List<ItemFormacao> listaPorNota(Date dataInicial, Date dataFinal, int nNota, int[] nLojas,
			Map<Integer, String> mapaLojas, Map<Integer, String> mapaFornecedores, Map<Integer, String> mapaGrupos,
			Map<Integer, String> mapaSubgrupos) throws DAOException;

	/**
	 * Same note filter as the overload above, without the date bounds.
	 */
	public List<ItemFormacao> listaPorNota(int nNota, int[] nLojas, Map<Integer, String> mapaLojas,
			Map<Integer, String> mapaFornecedores, Map<Integer, String> mapaGrupos, Map<Integer, String> mapaSubgrupos)
					throws DAOException;

	public List<ItemFormacao> listaPorItem(String codItem, int[] nLojas, Map<Integer, String> mapaLojas,
			Map<Integer, String> mapaFornecedores, Map<Integer, String> mapaGrupos, Map<Integer, String> mapaSubgrupos)
					throws DAOException;

}
