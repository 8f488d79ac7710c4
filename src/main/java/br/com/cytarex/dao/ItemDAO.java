/*
 * Declares the data-access contract for items. It covers reading items as lists or as maps keyed
 * by internal number or barcode, single lookups, text and group filters, and per-store price and
 * margin maps. It also covers maps of column names and writes that update margins and form prices.
 * Every method may fail with a DAOException.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ItemDAO {
	ArrayList<Item> lista() throws DAOException;

	/**
	 * The varargs parameter arrives as an array that may be empty; what an empty array selects is
	 * decided by the implementation.
	 */
	ArrayList<Item> lista(String... codigosBarras) throws DAOException;

	Map<Integer, Item> mapeiaComNInterno() throws DAOException;

	Map<String, Item> mapeiaComCodigoBarra() throws DAOException;

	Map<String, Item> mapeiaComCodigoBarra(String... codigosBarras) throws DAOException;

	Item buscaPorNInterno(Integer codInterno) throws DAOException;

	Item buscaPorCodigoBarra(String CodigoBarra) throws DAOException;

	Item buscaPorDescricao(String descricao) throws DAOException;

	ArrayList<Item> listaComDescricaoQueContem(String texto) throws DAOException;

	ArrayList<Item> listaComCodBarrasQueContem(String texto) throws DAOException;

	ArrayList<String> listaCodigosBarrasDistintos() throws DAOException;

	List<Item> listaPorGrupoComDescricaoQueContem(Integer codGrupo, String texto) throws DAOException;

	ArrayList<Item> listaPorGrupo(Integer codGrupo) throws DAOException;

	/**
	 * The barcodes here are a plain array rather than varargs, so callers must build the array,
	 * and it may be null.
	 */
	ArrayList<Item> listaPorGrupoECodigosBarras(Integer codGrupo, String[] codigosBarra) throws DAOException;

	List<Item> listaPorGrupoESubGrupoComDescricaoQueContem(Integer codGrupo, Integer codSubGrupo, String texto)
			throws DAOException;

	ArrayList<Item> listaPorGrupoESubGrupo(Integer codGrupo, Integer codSubGrupo) throws DAOException;

	ArrayList<Item> listaPorGrupoSubGrupoECodigosBarras(Integer codGrupo, Integer codSubGrupo, String[] codigosBarra)
			throws DAOException;

	/**
	 * The store is a primitive int, so it can never be null, unlike the Integer codes taken by the
	 * group filters.
	 */
	Map<Integer, Double> mapeiaPrecosPorLojaComNInterno(int loja) throws DAOException;

	Map<String, Double> mapeiaPrecosPorLojaComCodigoBarras(int loja) throws DAOException;

	Map<String, Double> mapeiaPrecosPorLojaComCodigoBarras(int loja, String... codigosBarras) throws DAOException;

	Map<Integer, Double> mapeiaMargensCadastroPorLojaComNInterno(int loja) throws DAOException;

	Map<String, Double> mapeiaMargensCadastroPorLojaComCodigoBarras(int loja) throws DAOException;

	Map<String, Double> mapeiaMargensCadastroPorLojaComCodigoBarras(int loja, String... codigosBarras)
			throws DAOException;

	/**
	 * Each of the five column-name methods returns a map from Integer to String. By contrast,
	 * atualizaMargens and formaPrecos take maps keyed by String.
	 */
	Map<Integer, String> listaNomesColunasMargem() throws DAOException;

	Map<Integer, String> listaNomesColunasPreco() throws DAOException;

	Map<Integer, String> listaNomesColunasQtdAtacado() throws DAOException;

	Map<Integer, String> listaNomesColunasPrecoAtacado() throws DAOException;

	Map<Integer, String> listaNomesColunasLojaFezCarga() throws DAOException;

	int atualizaMargens(String codigoBarra, Map<String, Double> margens) throws DAOException;

	/**
	 * Takes four String-keyed maps plus a column name and a date, and like atualizaMargens returns
	 * an int.
	 */
	int formaPrecos(String codigoBarras, Map<String, Double> precos, Map<String, Integer> qtdAtacado,
			Map<String, Double> precoAtacado, Map<String, Boolean> precoLojaFezCarga, String nomeColuna, Date dtPrecoPai)
			throws DAOException;

	Map<String, Double> mapeiaUltimoCustoComCodigoBarras() throws DAOException;

	List<Item> listaAtivos() throws DAOException;

	List<Item> listaAssociadosAoFornecedor(Integer codFornecedor) throws DAOException;

	/**
	 * The seller lookup takes a Long cpf, while the supplier lookup takes an Integer code.
	 */
	List<Item> listaAssociadosAoVendedor(Long cpf) throws DAOException;
}
