package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CustoLoja;

import java.util.Map;
import java.util.Map.Entry;

/**
 * Define as operações que vamos permitir na entidade CustoLoja
 */
public interface CustoLojaDAO {

	/**
	 * Only rows whose custo differs from custoformacao are returned, keyed by codigoBarra; with no
	 * codes given the result is normally empty rather than the whole store.
	 */
	public Map<String, CustoLoja> mapeiaComCodigoBarrasPorLojaComCustosDiferentes(int nLoja, String... codigosBarras) throws DAOException;

	public Map<String, CustoLoja> mapeiaComCodigoBarrasPorLoja(int nLoja) throws DAOException;

	/**
	 * With no codes given this matches only an empty codigoBarra, so it does not fall back to
	 * listing the whole store.
	 */
	public Map<String, CustoLoja> mapeiaComCodigoBarrasPorLoja(int nLoja, String... codigosBarras) throws DAOException;

	public CustoLoja buscaPorCodigoBarraELoja(String codigoBarra, int nLoja) throws DAOException;

	public void atualizaCustoFormacao(int nLoja, double custoFormacao, String codigoBarra) throws DAOException;

	/**
	 * Lista a nota e a compra de cada item relacionado ao fornecedor
	 * 
	 * @param codFornecedor
	 * @return um mapa de 'codigobarra' assinalado com 'Entry' de 'nnota' e
	 *         'ncompra', respectivamente
	 */
	public Map<String, Entry<Integer, Integer>> listaPorFornecedor(int codFornecedor, int nLoja) throws DAOException;

	/**
	 * Same shape as listaPorFornecedor: codigoBarra mapped to nnota and ncompra of the store's
	 * cost table.
	 */
	public Map<String, Entry<Integer, Integer>> listaPorVendedor(long idVendedor, int nLoja) throws DAOException;

}
