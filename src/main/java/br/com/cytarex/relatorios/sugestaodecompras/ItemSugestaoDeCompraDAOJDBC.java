/*
 * Builds purchase-suggestion items for one store from each barcode's newest qualifying purchase.
 * Both public methods get a map from barcode to an (nNota, nCompra) pair from CustoLojaDAO,
 * selected by seller or by supplier. They then share preencheInformacoesItem. That method drops
 * invalid pairs, loads purchase rows for the invoices, keeps the latest row per barcode, and joins
 * stock and item-registry data. All four DAOs share the one connection given to the constructor,
 * and this class never opens or closes it.
 */
package br.com.cytarex.relatorios.sugestaodecompras;

import br.com.cytarex.dao.CompraProdutosDAO;
import br.com.cytarex.dao.CompraProdutosDAOJDBC;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.EstoqueNDAO;
import br.com.cytarex.dao.EstoqueNDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.CompraProdutos;
import br.com.cytarex.modelo.EstoqueN;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ItemSugestaoDeCompraDAOJDBC implements ItemSugestaoDeComprasDAO {

	private Connection conDB;
	private CustoLojaDAO custoLojaDAO;
	private CompraProdutosDAO compraProdutosDAO;
	private EstoqueNDAO estoqueNDAO;
	private ItemDAO itemDAO;

	/**
	 * The caller owns the connection's lifetime; each DAO is bound to it here.
	 */
	public ItemSugestaoDeCompraDAOJDBC(Connection conDB) {
		this.conDB = conDB;
		custoLojaDAO = new CustoLojaDAOJDBC(conDB);
		compraProdutosDAO = new CompraProdutosDAOJDBC(conDB);
		estoqueNDAO = new EstoqueNDAOJDBC(conDB);
		itemDAO = new ItemDAOJDBC(conDB);
	}

	@Override
	public List<ItemSugestaoDeCompras> listaPorVendedor(final long idVendedor, final int codFornecedor, final int nLoja,
			final boolean apenasTributados) throws DAOException {
		// In this path codFornecedor does not filter anything; it is only copied onto each
		// resulting item.
		final Map<String, Entry<Integer, Integer>> mapItensNotasCompras = custoLojaDAO.listaPorVendedor(idVendedor,
				nLoja);
		return preencheInformacoesItem(codFornecedor, nLoja, apenasTributados, mapItensNotasCompras);
	}

	@Override
	public List<ItemSugestaoDeCompras> listaPorFornecedor(final int codFornecedor, final int nLoja,
			final boolean apenasTributados) throws DAOException {
		final Map<String, Entry<Integer, Integer>> mapItensNotasCompras = custoLojaDAO.listaPorFornecedor(codFornecedor,
				nLoja);
		return preencheInformacoesItem(codFornecedor, nLoja, apenasTributados, mapItensNotasCompras);
	}

	/**
	 * Recebe um map de código de barras para nNota e nCompra. Remove os itens
	 * com nNota ou nCompra nulos ou iguais a zero. Usa a lista de código de
	 * barras, nNota e nCompra para buscar informações em produtos compra,
	 * estoque, item e preenche os objetos ItemSugestaoDeCompras.
	 */
	private List<ItemSugestaoDeCompras> preencheInformacoesItem(final int codFornecedor, final int nLoja,
			final boolean apenasTributados, final Map<String, Entry<Integer, Integer>> mapItensNotasCompras)
			throws DAOException {
		/*
		 * remove compras com nCompra ou nNota iguais a zero.
		 */
		Iterator<Entry<String, Entry<Integer, Integer>>> it = mapItensNotasCompras.entrySet().iterator();
		// Removal goes through the iterator, the only way to change the entry set while walking
		// it. The map passed in is modified in place.
		while (it.hasNext()) {
			final Entry<String, Entry<Integer, Integer>> entry = it.next();
			Integer nNota = entry.getValue().getKey();
			Integer nCompra = entry.getValue().getValue();
			// The null checks come first, so comparing with zero never unboxes a null.
			if (nNota == null || nNota == 0 || nCompra == null || nCompra == 0)
				it.remove();
		}

		List<String> codigosDeBarraDistintos = mapItensNotasCompras.keySet().stream().collect(Collectors.toList());

		// Only invoice numbers go to the query. Purchase numbers are checked afterwards against
		// the whole set, not against each barcode's own pair. With A→(10,1) and B→(11,2), a row
		// for A on invoice 10 with nCompra 2 is kept.
		int[] nNotasDistintas = mapItensNotasCompras.entrySet().parallelStream().map(e -> e.getValue().getKey())
				.mapToInt(x -> x).distinct().toArray();

		/*
		 * dados de compras produtos
		 */
		List<CompraProdutos> compras = compraProdutosDAO.listaPorNotasELoja(nNotasDistintas, nLoja);

		/*
		 * manter apenas entradas que estão na lista dos nCompra do mapItensNotasCompras
		 */
		int[] nComprasDistintos = mapItensNotasCompras.entrySet().parallelStream().map(e -> e.getValue().getValue())
				.mapToInt(x -> x).distinct().toArray();
		// The list returned by listaPorNotasELoja must be modifiable, because removeIf here and
		// clear below change it in place.
		compras.removeIf(c -> !IntStream.of(nComprasDistintos).anyMatch(x -> x == c.getnCompra()));

		/*
		 * deixar apenas a compra com a data mais recente de cada
		 * código de barra
		 */
		Map<String, List<CompraProdutos>> comprasAgrupadas = compras.parallelStream()
				.collect(Collectors.groupingBy(c -> c.getCodigoBarra()));
		// Clearing works because groupingBy already holds the rows in its own lists. The list is
		// then refilled with exactly one row per barcode.
		compras.clear();
		Comparator<CompraProdutos> comparator = Comparator.comparing(cp -> cp.getDataEntrada());
		for (Entry<String, List<CompraProdutos>> entry : comprasAgrupadas.entrySet()) {
			// Picks the row with the latest dataEntrada; a null date would make the comparator
			// throw. On equal dates, Collections.max keeps the first row it met.
			CompraProdutos compraProdutos = Collections.max(entry.getValue(), comparator);
			compras.add(compraProdutos);
		}

		/*
		 * dados estoque
		 */
		Map<String, EstoqueN> estoques = estoqueNDAO.mapeiaComCodBarrasPorLoja(nLoja).values().parallelStream()
				.filter(e -> codigosDeBarraDistintos.contains(e.getCodigoBarra()))
				.collect(Collectors.toMap(EstoqueN::getCodigoBarra, e -> e));

		/*
		 * dados item
		 */
		Map<String, Item> itensCadastro = itemDAO.mapeiaComCodigoBarra().values().parallelStream()
				.filter(i -> codigosDeBarraDistintos.contains(i.getCodigoBarra()))
				.collect(Collectors.toMap(Item::getCodigoBarra, i -> i));

		final List<ItemSugestaoDeCompras> itens = new ArrayList<ItemSugestaoDeCompras>();

		ItemSugestaoDeCompras itemSugestaoCompra;
		EstoqueN estoqueN;
		Estoque estoque;
		Entrada entrada;
		Item itemCadastro;
		// Result order follows the iteration of the grouping map, not dates or barcodes.
		for (CompraProdutos compraProduto : compras) {
			itemCadastro = itensCadastro.get(compraProduto.getCodigoBarra());
			if (itemCadastro == null)
				continue;

			estoqueN = estoques.get(compraProduto.getCodigoBarra());

			estoque = estoqueN != null ? new Estoque(estoqueN.getQtd().doubleValue()) : new Estoque();
			itemSugestaoCompra = new ItemSugestaoDeCompras();
			itemSugestaoCompra.setCodFornecedor(codFornecedor);
			itemSugestaoCompra.setCodigoBarra(itemCadastro.getCodigoBarra());
			itemSugestaoCompra.setCodigoInterno(itemCadastro.getnInterno());
			itemSugestaoCompra.setDescricao(itemCadastro.getDescricao());
			itemSugestaoCompra.setEstoque(estoque);
			itemSugestaoCompra.setPrecoVenda(itemCadastro.getPrecosVenda().get(nLoja)); 
			itemSugestaoCompra.setSt(itemCadastro.getSt().getSt());

			entrada = new Entrada();
			entrada.setnNota(compraProduto.getnNota());
			entrada.setnCompra(compraProduto.getnCompra());
			entrada.setCusto(compraProduto.getCusto());
			entrada.setDataEntrada(GeneralUtils.dateToLocalDate(compraProduto.getDataEntrada()));
			entrada.setEntradaEstoque(compraProduto.getQtdEntradaEstoque());
			// Cost must be positive to divide. For precoVenda 12 and custo 8 the margin is
			// 12*100/8 - 100 = 50. A cost of zero or less gets a fixed 100.
			if (entrada.getCusto() > 0) {
				entrada.setMargem((itemSugestaoCompra.getPrecoVenda() * 100) / entrada.getCusto() - 100);
			} else {
				entrada.setMargem(100);
			}
			entrada.setPreco(compraProduto.getPreco());
			entrada.setQtd(compraProduto.getQtd());
			entrada.setQtdEmb(compraProduto.getQtdEmb());
			entrada.setTotal(compraProduto.getTotal());
			entrada.setUnd(compraProduto.getUnid());
			itemSugestaoCompra.setUltimaEntrada(entrada);

			// With apenasTributados, only items whose st valor is above zero are returned;
			// otherwise every built item is.
			if (apenasTributados) {
				if (itemCadastro.getSt().getValor() > 0)
					itens.add(itemSugestaoCompra);
			} else {
				itens.add(itemSugestaoCompra);
			}
		}

		return itens;
	}

}
