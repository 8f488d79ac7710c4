/*
 * Loads purchase-entry lines and product records over JDBC and turns them into ItemFormacao
 * objects that carry registered prices together with per-unit costs and taxes taken from an entry.
 * The list methods each build a query that joins compraprodutos (entry lines), compras (entry
 * headers) and itens, keeping only lines whose cfop starts with 1 or 2. Each result row then goes
 * to a fill helper. The helpers copy the item's registration fields and read price, margin and
 * wholesale columns whose names come from caller-supplied maps. They also divide entry totals by
 * the stock-entry quantity and work out ICMS and PIS/COFINS. listaPorItem instead takes the latest
 * entry per store and loads the item row separately through buscaItem. Every SQLException is
 * printed and rethrown as a DAOException.
 */
package br.com.cytarex.formacao.preco;

import br.com.cytarex.dao.FamiliaPrecoProdutoDAO;
import br.com.cytarex.dao.StDAO;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemFormacaoDAOJDBC implements ItemFormacaoDAO {

	/**
	 * Every query runs on this one connection, which is only stored here. This class never opens,
	 * commits or closes it.
	 */
	private Connection conDB;
	private StDAO stDAO;
	private FamiliaPrecoProdutoDAO familiaPrecoProdutoDAO;

	/**
	 * Column list shared by lista and both listaPorNota overloads. i.* brings every itens column
	 * into the row, so the dynamic price, margin and wholesale column names can be found by label.
	 * The cp.* and c.* columns are the ones preencheDadosItensEEntrada reads.
	 */
	private final String colunasSql = "i.* , " + "c.codFornec, " + "c.nomeFornec, " + "c.nLoja, " + "c.nNota, "
			+ "c.nCompra, " + "c.movimentacao, " + "cp.nReg, " + "cp.dataentrada, " + "cp.custo, " + "cp.preco, "
			+ "cp.valoripi, " + "cp.qtd, " +
			"cp.qtdemb, " +
			"cp.qtdEntradaEstoque as qtdEntradaEstoque, " + "cp.alqicms, " + "cp.valoricmsst, " + "cp.valorfrete, "
			+ "cp.valorseguro, " + "cp.valordespesa";

	public ItemFormacaoDAOJDBC(Connection conDB, StDAO stDAO, FamiliaPrecoProdutoDAO familiaPrecoProdutoDAO) {
		this.conDB = conDB;
		this.stDAO = stDAO;
		this.familiaPrecoProdutoDAO = familiaPrecoProdutoDAO;
	}

	/**
	 * Runs one query per store in nLojas, in array order, and builds at most one item per store,
	 * because the query keeps only the latest entry. For example, with nLojas {1, 3} and entries
	 * only in store 3, the list holds one item with nLoja 3. An empty nLojas returns an empty list
	 * without touching the database.
	 */
	@Override
	public List<ItemFormacao> listaPorItem(String codigoBarras, int[] nLojas, Map<Integer, String> colunasPreco,
			Map<Integer, String> colunasMargem, Map<Integer, String> colunasQtdAtacado,
			Map<Integer, String> colunasPrecoAtacado) throws DAOException {
		List<ItemFormacao> itens = new ArrayList<>();

		for (int nLoja : nLojas) {

			PreparedStatement stmt = null;
			ResultSet rs = null;

			try {
				// Only entry columns are selected, because the item columns come from buscaItem.
				// The c.nloja = ? condition drops entry lines that have no matching compras row.
				// ORDER BY dataentrada DESC with LIMIT 1 picks the most recent qualifying entry
				// for this store.
				String sql = "SELECT " + "c.codFornec, " + "c.nomeFornec, " + "c.nLoja, " + "c.nNota, " + "c.nCompra, "
						+ "c.movimentacao, " + "cp.nReg, " + "cp.dataentrada, " + "cp.custo, " + "cp.preco, "
						+ "cp.valoripi, " + "cp.qtd, " +
						"cp.qtdemb, " +
						"cp.qtdEntradaEstoque as qtdEntradaEstoque, " + "cp.alqicms, " + "cp.valoricmsst, "
						+ "cp.valorfrete, " + "cp.valorseguro, " + "cp.valordespesa "
						+ "FROM compraprodutos cp LEFT JOIN compras c " + "ON c.nnota = cp.nnota AND "
						+ "c.ncompra = cp.ncompra AND " + "c.nloja = cp.nloja " + "WHERE cp.codigobarra = ? AND "
						+ "(cp.cfop like '1%' OR cp.cfop like '2%') AND " + "c.nloja = ? " + "ORDER BY "
						+ "cp.dataentrada DESC " + "LIMIT 1;";

				stmt = conDB.prepareStatement(sql);
				stmt.setString(1, codigoBarras);
				stmt.setInt(2, nLoja);

				// Writes the statement text to standard output once per store. What it shows
				// depends on the driver's toString.
				System.out.println(stmt.toString());

				rs = stmt.executeQuery();

				// Because of LIMIT 1, this loop runs at most once per store.
				while (rs.next()) {
					// The item row is fetched again for every store in nLojas, so the same product
					// appears once per store that has an entry. If the barcode is missing from
					// itens, buscaItem returns null and the entry is skipped.
					ItemFormacao item = buscaItem(codigoBarras, colunasPreco, colunasMargem, colunasQtdAtacado,
							colunasPrecoAtacado);
					if (item == null) {
						continue;
					}
					// This call must come after buscaItem: it reads getSt() and
					// getCodPisCofinsSaida(), which only the item fill sets.
					preencheDadosultimaEntrada(item, rs);

					itens.add(item);
				}

			} catch (SQLException exception) {
				// Throwing here leaves the loop, so later stores are not queried and the items
				// already gathered are not returned.
				exception.printStackTrace();
				throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
						ExceptionUtils.getStackTraceAsString(exception), null);
			} finally {
				// The finally block runs on every loop pass, so each store's statement is released
				// before the next one is prepared. Close errors, including when rs or stmt was
				// never assigned, are only printed to stderr and never reach the caller.
				try {
					rs.close();
				} catch (Exception exception) {
					System.err.println("Erro no fechamento do ResultSet em " + getClass());
				}
				try {
					stmt.close();
				} catch (Exception exception) {
					System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
				}
			}

		}

		return itens;
	}

	// Usada na listaPorItem
	private ItemFormacao buscaItem(String codigoBarras, Map<Integer, String> colunasPreco,
			Map<Integer, String> colunasMargem, Map<Integer, String> colunasQtdAtacado,
			Map<Integer, String> colunasPrecoAtacado) throws DAOException {
		// Returns the first itens row with this barcode, filled through preencheApenasDadosItem,
		// or null when no row matches. It calls stDAO.mapeiaComSt again on every call, so
		// listaPorItem reloads the St map once for each store that has an entry.
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Recebe os Sts dos itens
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			// Only itens is queried, with the alias i, so the i.-qualified labels in
			// preencheApenasDadosItem resolve against this result.
			sql = "SELECT * FROM itens i WHERE i.codigoBarra = ?;";

			stmt = conDB.prepareStatement(sql);
			stmt.setString(1, codigoBarras);

			System.out.println(stmt.toString());

			rs = stmt.executeQuery();

			ItemFormacao item = null;

			// The if reads only the first row. If several itens rows share the barcode, the rest
			// are ignored.
			if (rs.next()) {
				item = preencheApenasDadosItem(rs, colunasPreco, colunasMargem, colunasQtdAtacado, colunasPrecoAtacado,
						mapSts);
			}

			return item;

		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * Returns one ItemFormacao per entry line in the date range whose formacaopreco flag is 0, for
	 * the stores in nLojas. The same product can therefore appear several times, once per
	 * qualifying entry line. The store numbers are written into the SQL text through
	 * GeneralUtils.separaPorVirgulas and are not bound parameters.
	 */
	@Override
	public List<ItemFormacao> lista(Date dataInicial, Date dataFinal, int[] nLojas, Map<Integer, String> colunasPreco,
			Map<Integer, String> colunasMargem, Map<Integer, String> colunasQtdAtacado,
			Map<Integer, String> colunasPrecoAtacado) throws DAOException {

		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// With the RIGHT JOINs, an entry line that has no matching itens row still comes back,
			// but every i. column is NULL. The check on i.nInterno inside the loop filters these
			// rows out.
			sql = "SELECT " + this.colunasSql + " " + "FROM itens i RIGHT JOIN compraprodutos cp "
					+ "ON i.codigobarra = cp.codigobarra " + "RIGHT JOIN compras c " + "ON c.ncompra = cp.ncompra AND "
					+ "c.nnota = cp.nnota AND " + "c.nloja = cp.nloja " + "WHERE cp.dataentrada BETWEEN ? AND ? AND "
					+ "cp.formacaopreco = 0 AND " + "(cp.cfop like '1%' OR cp.cfop like '2%') AND " + "c.nloja in ("
					+ GeneralUtils.separaPorVirgulas(nLojas) + ");";

			stmt = conDB.prepareStatement(sql);

			// Dates are bound as yyyy-MM-dd strings, so the time of day is dropped and BETWEEN
			// compares whole days, with both ends inclusive.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			stmt.setString(1, sdf.format(dataInicial));
			stmt.setString(2, sdf.format(dataFinal));

			System.out.println(stmt.toString());

			rs = stmt.executeQuery();

			List<ItemFormacao> itens = new ArrayList<>();
			ItemFormacao item;

			// Recebe os Sts dos itens
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			// By the JDBC contract, getInt returns 0 for SQL NULL. So an entry line with no itens
			// match reads nInterno as 0 and is skipped.
			while (rs.next()) {
				// Certifica que a entrada tem um item vinculado
				if (rs.getInt("i.nInterno") != 0) {
					item = preencheDadosItensEEntrada(rs, colunasPreco, colunasMargem, colunasQtdAtacado,
							colunasPrecoAtacado, mapSts);
					itens.add(item);
				}
			}

			return itens;

		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * Same row handling as lista, but filtered by invoice number nNota as well as the date range,
	 * and without the formacaopreco condition. The joins start from compraprodutos with LEFT
	 * JOINs. The c.nNota = ? condition still drops lines that have no compras header.
	 */
	@Override
	public List<ItemFormacao> listaPorNota(Date dataInicial, Date dataFinal, int nNota, int[] nLojas,
			Map<Integer, String> colunasPreco, Map<Integer, String> colunasMargem,
			Map<Integer, String> colunasQtdAtacado, Map<Integer, String> colunasPrecoAtacado) throws DAOException {

		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sql = "SELECT " + this.colunasSql + " " + "FROM compraprodutos cp LEFT JOIN compras c "
					+ "ON c.ncompra = cp.ncompra AND " + "c.nnota = cp.nnota AND " + "c.nloja = cp.nloja "
					+ "LEFT JOIN itens i "
					+ "ON i.codigobarra = cp.codigobarra "
					+ "WHERE c.nNota = ? AND cp.dataentrada BETWEEN ? AND ?  AND "
					+ "(cp.cfop like '1%' OR cp.cfop like '2%') AND " + "c.nloja in ("
					+ GeneralUtils.separaPorVirgulas(nLojas) + ");";

			stmt = conDB.prepareStatement(sql);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Parameter indexes follow the placeholder order in the SQL: nNota first, then the two
			// dates.
			stmt.setInt(1, nNota);
			stmt.setString(2, sdf.format(dataInicial));
			stmt.setString(3, sdf.format(dataFinal));

			System.out.println(stmt.toString());

			rs = stmt.executeQuery();

			List<ItemFormacao> itens = new ArrayList<>();
			ItemFormacao item;

			// Recebe os Sts dos itens
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			// As in lista, rows whose i.nInterno reads as 0 (no itens match) are not turned into
			// items.
			while (rs.next()) {
				// Certifica que a entrada tem um item vinculado
				if (rs.getInt("i.nInterno") != 0) {
					item = preencheDadosItensEEntrada(rs, colunasPreco, colunasMargem, colunasQtdAtacado,
							colunasPrecoAtacado, mapSts);
					itens.add(item);
				}
			}

			return itens;

		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}
	}

	/**
	 * The same query as the dated listaPorNota but with no date condition, so it returns every
	 * qualifying line of invoice nNota across all dates, in the listed stores.
	 */
	@Override
	public List<ItemFormacao> listaPorNota(int nNota, int[] nLojas, Map<Integer, String> colunasPreco,
			Map<Integer, String> colunasMargem, Map<Integer, String> colunasQtdAtacado,
			Map<Integer, String> colunasPrecoAtacado) throws DAOException {

		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sql = "SELECT " + this.colunasSql + " " + "FROM compraprodutos cp LEFT JOIN compras c "
					+ "ON c.ncompra = cp.ncompra AND " + "c.nnota = cp.nnota AND " + "c.nloja = cp.nloja "
					+ "LEFT JOIN itens i "
					+ "ON i.codigobarra = cp.codigobarra " + "WHERE c.nNota = ? AND "
					+ "(cp.cfop like '1%' OR cp.cfop like '2%') AND " + "c.nloja in ("
					+ GeneralUtils.separaPorVirgulas(nLojas) + ");";

			stmt = conDB.prepareStatement(sql);
			// nNota is the only bound parameter. The store list is already in the SQL text.
			stmt.setInt(1, nNota);

			System.out.println(stmt.toString());

			rs = stmt.executeQuery();

			List<ItemFormacao> itens = new ArrayList<>();
			ItemFormacao item;

			// Recebe os Sts dos itens
			Map<String, St> mapSts = stDAO.mapeiaComSt();

			while (rs.next()) {
				// Certifica que a entrada tem um item vinculado
				if (rs.getInt("i.nInterno") != 0) {
					item = preencheDadosItensEEntrada(rs, colunasPreco, colunasMargem, colunasQtdAtacado,
							colunasPrecoAtacado, mapSts);
					itens.add(item);
				}
			}

			return itens;

		} catch (SQLException exception) {
			exception.printStackTrace();
			throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO,
					ExceptionUtils.getStackTraceAsString(exception), null);
		} finally {
			try {
				rs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do ResultSet em " + getClass());
			}
			try {
				stmt.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento do PreparedStatement em " + getClass());
			}
		}

	}

	/**
	 * Passa alguns dados da última entrada para o objeto formação<br>
	 * Apenas no método <code>listaPorItem</code>
	 * 
	 * @param item
	 * @param rs
	 * @throws SQLException
	 * @throws DAOException
	 */
	private void preencheDadosultimaEntrada(ItemFormacao item, ResultSet rs) throws SQLException, DAOException {

		// Dados de COMPRAS/COMPRAPRODUTOS
		item.setCodFornecedor(rs.getInt("c.codFornec"));
		// Text columns go through GeneralUtils.badStringToDouble instead of getDouble. custo is
		// kept as stored and is not divided by the entry quantity, unlike the values further down.
		item.setCusto(GeneralUtils.badStringToDouble(rs.getString("cp.custo")));
		item.setPreco(GeneralUtils.badStringToDouble(rs.getString("cp.preco")));
		item.setDataEntrada(rs.getDate("cp.dataEntrada"));
		item.setnCompra(rs.getInt("c.nCompra"));
		item.setnNota(rs.getInt("c.nNota"));
		item.setNomeFornecedor(rs.getString("c.nomeFornec"));
		item.setnLoja(rs.getInt("c.nLoja"));
		item.setQtdEmbCompra(GeneralUtils.badStringToDouble(rs.getString("cp.qtdEmb")));
		item.setQtd(GeneralUtils.badStringToDouble(rs.getString("cp.qtd")));
		// This quantity is the divisor that turns entry-line totals into per-unit values for IPI,
		// ICMS-ST, freight, insurance and expenses. For example, valoripi 12.00 with
		// qtdEntradaEstoque 24 gives valorIpi 0.50.
		double qtdEntradaEstoque = GeneralUtils.badStringToDouble(rs.getString("cp.qtdEntradaEstoque"));
		item.setQtdEntradaEstoque(qtdEntradaEstoque);
		item.setnReg(rs.getInt("cp.nReg"));

		// Dados de cálculo
		item.setValorIpi(GeneralUtils.badStringToDouble(rs.getString("cp.valoripi")) / qtdEntradaEstoque);

		// Calcula o ICMS
		String alqIcmsEmCompraprodutos = rs.getString("cp.alqicms");
		// The ICMS rate comes from the entry line when cp.alqicms holds text. When it is blank,
		// the rate falls back to the value of the item's St object, which the item fill looked up
		// in mapSts by the i.st code.
		double alqIcms = 0.00;

		if (alqIcmsEmCompraprodutos.trim().isEmpty()) {
			alqIcms = item.getSt().getValor();
		} else {
			alqIcms = GeneralUtils.badStringToDouble(alqIcmsEmCompraprodutos);
		}

		// The ICMS value is derived from custo and the chosen rate through
		// GeneralUtils.calculaValorDaPorcentagem. The rate itself is stored separately with
		// setAlqIcms.
		item.setValorIcms(GeneralUtils.calculaValorDaPorcentagem(item.getCusto(), alqIcms));
		item.setAlqIcms(alqIcms);

		// Calcula o PisCofins
		if (item.getCodPisCofinsSaida().equals("01")) {
			// PIS/COFINS is filled only when codPisCofinsSaida is exactly "01", using a fixed 9.25
			// rate on custo. For any other code, valorPisCofins keeps whatever ItemFormacao starts
			// with.
			double percPisCofins = 9.25;
			item.setValorPisCofins(GeneralUtils.calculaValorDaPorcentagem(item.getCusto(), percPisCofins));
		}

		// ICMS-ST, freight, insurance and expenses are entry-line totals, divided here by the same
		// qtdEntradaEstoque as IPI.
		item.setValorIcmsSt(GeneralUtils.badStringToDouble(rs.getString("cp.valoricmsst")) / qtdEntradaEstoque);
		item.setValorFrete(GeneralUtils.badStringToDouble(rs.getString("cp.valorfrete")) / qtdEntradaEstoque);
		item.setValorSeguro(GeneralUtils.badStringToDouble(rs.getString("cp.valorseguro")) / qtdEntradaEstoque);
		item.setValorDespesa(GeneralUtils.badStringToDouble(rs.getString("cp.valordespesa")) / qtdEntradaEstoque);

		// Código das famílias
		item.setCodsFamiliasPrecos(familiaPrecoProdutoDAO.listaFamiliasDistintasDoItem(item.getCodigoBarra()));

		// movimentacao is read by its bare label, unlike the other entry columns. The family
		// lookup just above costs one extra DAO query per item.
		item.setMovimentacao(rs.getString("movimentacao"));

	}

	/**
	 * Preenche apenas os dados do item no objeto <code>item</code><br>
	 * Apenas no método <code>buscaItem</code>
	 * 
	 * @param rs
	 * @param colunasPreco
	 * @param colunasMargem
	 * @param colunasQtdAtacado
	 * @param colunasPrecoAtacado
	 * @param mapSts
	 * @return Objeto <code>ItemFormacao</code> com os dados do item
	 * @throws SQLException
	 * @throws DAOException
	 */
	private ItemFormacao preencheApenasDadosItem(ResultSet rs, Map<Integer, String> colunasPreco,
			Map<Integer, String> colunasMargem, Map<Integer, String> colunasQtdAtacado,
			Map<Integer, String> colunasPrecoAtacado, Map<String, St> mapSts) throws SQLException, DAOException {
		// Fills only itens fields and the configurable maps, with no entry data.
		// getCodPisCofinsSaida and getSt are ready for preencheDadosultimaEntrada afterwards. This
		// block matches the first half of preencheDadosItensEEntrada, so a change here needs the
		// same change there.
		ItemFormacao item = new ItemFormacao();

		// Dados de ITENS
		item.setnInterno(rs.getInt("i.nInterno"));
		item.setCodigoBarra(rs.getString("i.codigoBarra"));
		item.setDescricao(rs.getString("i.descricao"));
		item.setAbreviacao(rs.getString("i.abreviacao"));
		item.setStCadastro(rs.getString("i.st"));
		item.setQtdEmb(rs.getDouble("i.qtdEmb"));
		item.setCodGrupo(rs.getInt("i.codGrupo"));
		item.setCodGrupoSub(rs.getInt("i.codGrupoSub"));
		item.setCodGrupoMarca(rs.getInt("i.codGrupoMarca"));
		item.setDesativado(rs.getBoolean("i.coddesativado"));
		item.setUltimoCusto(GeneralUtils.badStringToDouble(rs.getString("i.ultimoCusto")));
		item.setCodigoNcm(rs.getString("i.codigoNcm"));
		item.setCodPisCofinsSaida(rs.getString("i.codPisCofinsSaida"));
		item.setBaseCreditoPis(rs.getString("i.baseCreditoPis"));

		// Puxa os dados de ST
		item.setSt(mapSts.get(item.getStCadastro()));

		// Puxa o código da tabela
		item.setCodTabela(rs.getInt("i.codTabela"));

		// Preenche o Map dos preços
		Map<Integer, Double> mapPrecos = new HashMap<>();
		// Each map value is a column label to read from the current row, and its integer key
		// becomes the key in precosVenda. For example, colunasPreco {1: "preco1"} yields {1: value
		// of preco1}. Every label must exist in the result set.
		for (Map.Entry<Integer, String> entry : colunasPreco.entrySet()) {
			mapPrecos.put(entry.getKey(), GeneralUtils.badStringToDouble(rs.getString(entry.getValue())));
		}
		item.setPrecosVenda(mapPrecos);

		// Preenche o Map das margens
		Map<Integer, Double> mapMargens = new HashMap<>();
		for (Map.Entry<Integer, String> entry : colunasMargem.entrySet()) {
			// Margins are read with getDouble, so a NULL column comes back as 0.0 under the JDBC
			// contract. The price maps are parsed from text instead.
			mapMargens.put(entry.getKey(), rs.getDouble(entry.getValue()));
		}
		item.setMargensCadastro(mapMargens);

		// Preenche o Map das quantidades atacado
		Map<Integer, Integer> mapQtdsAtacado = new HashMap<>();
		for (Map.Entry<Integer, String> entry : colunasQtdAtacado.entrySet()) {
			// Wholesale quantities are parsed from text into integers with
			// GeneralUtils.badStringToInt.
			mapQtdsAtacado.put(entry.getKey(), GeneralUtils.badStringToInt(rs.getString(entry.getValue())));
		}
		item.setQtdsAtacado(mapQtdsAtacado);

		// Preenche o Map dos preços atacado
		Map<Integer, Double> mapPrecosAtacado = new HashMap<>();
		// Wholesale prices follow the same key-to-column rule as the retail prices, parsed from
		// text as doubles.
		for (Map.Entry<Integer, String> entry : colunasPrecoAtacado.entrySet()) {
			mapPrecosAtacado.put(entry.getKey(), GeneralUtils.badStringToDouble(rs.getString(entry.getValue())));
		}
		item.setPrecosAtacado(mapPrecosAtacado);

		return item;

	}

	/**
	 * Preenche os dados da entrada e do item no objeto <code>item</code><br>
	 * Usado nos métodos <code>lista</code> e <code>listaPorNota</code>
	 * 
	 * @param rs
	 * @param colunasPreco
	 * @param colunasMargem
	 * @param colunasQtdAtacado
	 * @param colunasPrecoAtacado
	 * @param mapSts
	 * @return Objeto <code>ItemFormacao</code> com os dados do item e da entrada
	 * @throws SQLException
	 * @throws DAOException
	 */
	private ItemFormacao preencheDadosItensEEntrada(ResultSet rs, Map<Integer, String> colunasPreco,
			Map<Integer, String> colunasMargem, Map<Integer, String> colunasQtdAtacado,
			Map<Integer, String> colunasPrecoAtacado, Map<String, St> mapSts) throws SQLException, DAOException {
		// Fills a single object from one joined row in two stages: first the itens fields and
		// configurable maps, then the entry fields and derived per-unit values. The entry stage
		// reads getSt() and getCodPisCofinsSaida(), so it must stay after the item stage. Both
		// stages match preencheApenasDadosItem and preencheDadosultimaEntrada line for line.
		ItemFormacao item = new ItemFormacao();

		// Dados de ITENS
		item.setnInterno(rs.getInt("i.nInterno"));
		item.setCodigoBarra(rs.getString("i.codigoBarra"));
		item.setDescricao(rs.getString("i.descricao"));
		item.setAbreviacao(rs.getString("i.abreviacao"));
		item.setStCadastro(rs.getString("i.st"));
		item.setQtdEmb(rs.getDouble("i.qtdEmb"));
		item.setCodGrupo(rs.getInt("i.codGrupo"));
		item.setCodGrupoSub(rs.getInt("i.codGrupoSub"));
		item.setCodGrupoMarca(rs.getInt("i.codGrupoMarca"));
		item.setDesativado(rs.getBoolean("i.coddesativado"));
		item.setUltimoCusto(GeneralUtils.badStringToDouble(rs.getString("i.ultimoCusto")));
		item.setCodigoNcm(rs.getString("i.codigoNcm"));
		item.setCodPisCofinsSaida(rs.getString("i.codPisCofinsSaida"));
		item.setBaseCreditoPis(rs.getString("i.baseCreditoPis"));

		// Puxa os dados de ST
		item.setSt(mapSts.get(item.getStCadastro()));

		// Puxa o código da tabela
		item.setCodTabela(rs.getInt("i.codTabela"));

		// Preenche o Map dos preços
		Map<Integer, Double> mapPrecos = new HashMap<>();
		// The dynamic price labels resolve because colunasSql selects i.*.
		for (Map.Entry<Integer, String> entry : colunasPreco.entrySet()) {
			mapPrecos.put(entry.getKey(), GeneralUtils.badStringToDouble(rs.getString(entry.getValue())));
		}
		item.setPrecosVenda(mapPrecos);

		// Preenche o Map das margens
		Map<Integer, Double> mapMargens = new HashMap<>();
		for (Map.Entry<Integer, String> entry : colunasMargem.entrySet()) {
			mapMargens.put(entry.getKey(), rs.getDouble(entry.getValue()));
		}
		item.setMargensCadastro(mapMargens);

		// Preenche o Map das quantidades atacado
		Map<Integer, Integer> mapQtdsAtacado = new HashMap<>();
		for (Map.Entry<Integer, String> entry : colunasQtdAtacado.entrySet()) {
			mapQtdsAtacado.put(entry.getKey(), GeneralUtils.badStringToInt(rs.getString(entry.getValue())));
		}
		item.setQtdsAtacado(mapQtdsAtacado);

		// Preenche o Map dos preços atacado
		Map<Integer, Double> mapPrecosAtacado = new HashMap<>();
		for (Map.Entry<Integer, String> entry : colunasPrecoAtacado.entrySet()) {
			mapPrecosAtacado.put(entry.getKey(), GeneralUtils.badStringToDouble(rs.getString(entry.getValue())));
		}
		item.setPrecosAtacado(mapPrecosAtacado);

		// Dados de COMPRAS/COMPRAPRODUTOS
		item.setCodFornecedor(rs.getInt("c.codFornec"));
		item.setCusto(GeneralUtils.badStringToDouble(rs.getString("cp.custo")));
		item.setPreco(GeneralUtils.badStringToDouble(rs.getString("cp.preco")));
		item.setDataEntrada(rs.getDate("cp.dataEntrada"));
		item.setnCompra(rs.getInt("c.nCompra"));
		item.setnNota(rs.getInt("c.nNota"));
		item.setNomeFornecedor(rs.getString("c.nomeFornec"));
		item.setnLoja(rs.getInt("c.nLoja"));
		item.setQtdEmbCompra(GeneralUtils.badStringToDouble(rs.getString("cp.qtdEmb")));
		item.setQtd(GeneralUtils.badStringToDouble(rs.getString("cp.qtd")));
		// As in preencheDadosultimaEntrada, this entry quantity divides the IPI, ICMS-ST, freight,
		// insurance and expense totals below.
		double qtdEntradaEstoque = GeneralUtils.badStringToDouble(rs.getString("cp.qtdEntradaEstoque"));
		item.setQtdEntradaEstoque(qtdEntradaEstoque);
		item.setnReg(rs.getInt("cp.nReg"));

		// Dados de cálculo
		item.setValorIpi(GeneralUtils.badStringToDouble(rs.getString("cp.valoripi")) / qtdEntradaEstoque);

		// Calcula o ICMS
		String alqIcmsEmCompraprodutos = rs.getString("cp.alqicms");
		double alqIcms = 0.00;

		if (alqIcmsEmCompraprodutos.trim().isEmpty()) {
			// A blank cp.alqicms falls back to the St value looked up from i.st earlier in this
			// method.
			alqIcms = item.getSt().getValor();
		} else {
			alqIcms = GeneralUtils.badStringToDouble(alqIcmsEmCompraprodutos);
		}

		item.setValorIcms(GeneralUtils.calculaValorDaPorcentagem(item.getCusto(), alqIcms));
		item.setAlqIcms(alqIcms);

		// Calcula o PisCofins
		if (item.getCodPisCofinsSaida().equals("01")) {
			// The fixed 9.25 PIS/COFINS rate applies only when codPisCofinsSaida is "01".
			double percPisCofins = 9.25;
			item.setValorPisCofins(GeneralUtils.calculaValorDaPorcentagem(item.getCusto(), percPisCofins));
		}

		item.setValorIcmsSt(GeneralUtils.badStringToDouble(rs.getString("cp.valoricmsst")) / qtdEntradaEstoque);
		item.setValorFrete(GeneralUtils.badStringToDouble(rs.getString("cp.valorfrete")) / qtdEntradaEstoque);
		item.setValorSeguro(GeneralUtils.badStringToDouble(rs.getString("cp.valorseguro")) / qtdEntradaEstoque);
		item.setValorDespesa(GeneralUtils.badStringToDouble(rs.getString("cp.valordespesa")) / qtdEntradaEstoque);

		// Código das famílias
		item.setCodsFamiliasPrecos(familiaPrecoProdutoDAO.listaFamiliasDistintasDoItem(item.getCodigoBarra()));

		// movimentacao is read by its bare label here as well. Each call also queries the family
		// DAO once, just above.
		item.setMovimentacao(rs.getString("movimentacao"));

		return item;
	}

}
