/*
 * Builds a JSON report of stock-entry purchase lines for one store over a date range, searched by
 * supplier, by item, or by both. service reads the request parameters, opens a connection to the
 * company's "central" database from the session, and calls one of three query methods depending on
 * which search texts are filled. Each query method turns the typed names into codes through the
 * DAO helpers, queries purchases of type 'PNF' joined to their product lines, keeps rows whose
 * CFOP begins with 1 or 2, and parses the amounts from text. The supplier and item searches also
 * group the kept rows, by barcode or by supplier code. On success service adds store and period
 * data before writing the JSON; lookup failures return sucesso false with a message, and any
 * exception returns a generic error JSON.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.FornecedorDaoAntigo;
import br.com.cytarex.dao.ItemDaoAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mapped under /restrict; the class keeps no per-request state in fields, so one instance serves
 * concurrent requests with only local variables.
 */
@WebServlet("/restrict/relatorios/entradaemestoque")
public class sEntradaEmEstoque extends HttpServlet {
	private static final long serialVersionUID = 5578988655302040303L;

	/**
	 * Overrides service, not doGet or doPost, so every HTTP method reaches this same handler.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Starts as null so the finally block can try to close it; if the connection was never
		// opened, close throws a NullPointerException that the inner catch swallows.
		Connection conMysql = null;
		try {
			resp.setContentType("application/json");
			// Lets a page from any origin read the JSON response.
			resp.addHeader("Access-Control-Allow-Origin", "*");
			JSONObject retornoJson;
			String fornecedorDigitado = req.getParameter("fornecedorDigitado");
			String itemDigitado = req.getParameter("itemDigitado");
			// Both dates use dd/MM/yyyy and a lenient parser, so an out-of-range day such as 32
			// rolls into the next month instead of failing; a missing or malformed date throws and
			// ends in the generic error JSON.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date data1 = sdf.parse(req.getParameter("data1"));
			Date data2 = sdf.parse(req.getParameter("data2"));
			// A non-numeric or missing store number throws NumberFormatException, which the outer
			// catch turns into the error JSON.
			Integer nLoja = Integer.valueOf(req.getParameter("radioLojaSelecionado"));
			// The session must already hold sessionObject; without it getEmpresa throws and the
			// request fails with the generic error.
			SessionObject sessionObject = (SessionObject) req.getSession().getAttribute("sessionObject");
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// The checks use > 1 and < 1, so a one-character text matches no branch: fornecedor
			// "A" with an empty item fails all three tests and falls to the error message, as do
			// two empty texts. A missing parameter throws on length() instead.
			if (fornecedorDigitado.length() > 1 && itemDigitado.length() > 1) { // COMPRAS DE UM ITEM DE UM FORNECEDOR
				retornoJson = buscarEntradasItemFornecedor(nLoja, itemDigitado, fornecedorDigitado, data1, data2, conMysql);
			} else if (fornecedorDigitado.length() < 1 && itemDigitado.length() > 1) { // COMPRAS DE UM ITEM DE TODOS OS FORNECEDORES
				retornoJson = buscarEntradasItem(nLoja, itemDigitado, data1, data2, conMysql);
			} else if (fornecedorDigitado.length() > 1 && itemDigitado.length() < 1) { // TODAS AS COMPRAS DE UM FORNECEDOR
				retornoJson = buscarEntradasFornecedor(nLoja, fornecedorDigitado, data1, data2, conMysql);
			} else { // FALHA
				retornoJson = new JSONObject();
				retornoJson.put("sucesso", false);
				retornoJson.put("mensagem", "A busca deverá ser feita por fornecedor, fornecedor e item ou item!");
			}

			// Only the success payloads carry "dados", so store and period data are added there
			// alone; the period echoes the parsed dates, reformatted as dd/MM/yyyy.
			if (retornoJson.getBoolean("sucesso")) {
				retornoJson.getJSONObject("dados").put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
				JSONObject periodoJson = new JSONObject();
				periodoJson.put("de", sdf.format(data1));
				periodoJson.put("ate", sdf.format(data2));
				retornoJson.getJSONObject("dados").put("periodo", periodoJson);
			}
			// No status is set, so failures written here and in the catch still go out with the
			// default success status; clients must read "sucesso".
			resp.getWriter().write(retornoJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
			resp.getWriter().write(JsonUtils.getJsonError("Erro ao processar a consulta!").toString());
		} finally {
			try {
				// Runs on both success and error paths, so each request releases its connection.
				conMysql.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}

	/**
	 * Supplier search: resolves the supplier code, lists its stock-entry lines for the store and
	 * period, and groups them by barcode with per-item and supplier-wide totals.
	 */
	private JSONObject buscarEntradasFornecedor(Integer nLoja, String fornecedorDigitado, Date data1, Date data2, Connection conMysql) throws Exception {
		Integer codFornec = new FornecedorDaoAntigo().buscaCodFornecedor(conMysql, fornecedorDigitado);
		if (codFornec != null) {
			// Store number is bound for both purchase and product tables. Because the WHERE clause
			// tests cp columns, purchases with no matching product line are excluded. Rows come in
			// entry-date order, which each item's entry list keeps.
			String sqlMysql = "select c.ncompra as nCompra, c.nnota as nNota, c.movimentacao as movimentacao, cp.codigobarra as codigobarra, cp.unid as unidade, cp.qtdemb as qtdEmb, cp.qtdentradaestoque as entradaEstoque, cp.qtd as qtd, cp.custo as custo, cp.total as total, cp.dataentrada as dataEntrada, cp.cfop as cfop from compras c left outer join compraprodutos cp on c.ncompra like cp.ncompra and c.nnota like cp.nnota left outer join itens i on cp.codigobarra like i.codigobarra where c.nloja = ? and cp.nloja = ? and c.codfornec = ? and dataentrada between ? and ? and c.tipo = 'PNF' order by cp.dataentrada;";
			PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			stmt.setInt(3, codFornec);
			// BETWEEN includes both bounds, so entries on data1 and data2 themselves are counted.
			stmt.setDate(4, new java.sql.Date(data1.getTime()));
			stmt.setDate(5, new java.sql.Date(data2.getTime()));

			ResultSet rs = (ResultSet) stmt.executeQuery();
			JSONArray comprasJson = new JSONArray();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			double custoTotal = 0;
			double totalEntradas = 0;

			// Collects each distinct barcode among the kept rows; a HashSet has no fixed order, so
			// item order in the output may vary between runs.
			Set<String> codigosBarras = new HashSet<>();

			while (rs.next()) {
				String cfop = rs.getString("cfop");
				// Rows whose CFOP begins with any other digit are skipped entirely and add nothing
				// to the totals; a NULL CFOP throws and fails the whole request.
				if (cfop.startsWith("1") || cfop.startsWith("2")) {
					JSONObject compraProduto = new JSONObject();
					compraProduto.put("nCompra", rs.getInt("nCompra"));
					compraProduto.put("nNota", rs.getString("nNota"));
					compraProduto.put("movimentacao", rs.getString("movimentacao"));
					compraProduto.put("codigoBarra", rs.getString("codigoBarra"));
					compraProduto.put("unidade", rs.getString("unidade"));
					compraProduto.put("qtdEmb", rs.getString("qtdEmb"));
					// Amounts arrive as text with dots between thousands and a comma before
					// decimals: "1.234,50" trims to itself, drops dots to "1234,50", becomes
					// "1234.50" and parses to 1234.5. A NULL column throws here.
					compraProduto.put("entradaEstoque", Double.valueOf(rs.getString("entradaEstoque").trim().replace(".", "").replace(",", ".")));
					compraProduto.put("qtd", rs.getString("qtd"));
					compraProduto.put("custo", Double.valueOf(rs.getString("custo").trim().replace(".", "").replace(",", ".")));
					compraProduto.put("total", Double.valueOf(rs.getString("total").trim().replace(".", "").replace(",", ".")));
					compraProduto.put("dataEntrada", sdf.format(rs.getDate("dataEntrada")));
					// Totals add the parsed values already stored in the row's JSON, so they match
					// what the client receives.
					custoTotal = custoTotal + compraProduto.getDouble("total");
					totalEntradas = totalEntradas + compraProduto.getDouble("entradaEstoque");
					comprasJson.put(compraProduto);
					codigosBarras.add(compraProduto.getString("codigoBarra"));
				}
			}
			rs.close();
			stmt.close();

			// Loads the barcode-to-description map once, rather than querying per item.
			Map<String, String> mapaDescricoes = new ItemDaoAntigo().mapearDescricoes(conMysql);

			Iterator<String> itCodigosBarras = codigosBarras.iterator();
			JSONArray itensJson = new JSONArray();
			int totalItensDistintos = 0;

			// For each barcode, scans every kept row; each row matches exactly one barcode, so the
			// per-item totals together cover every row counted in the supplier totals.
			while (itCodigosBarras.hasNext()) {
				String codigoBarra = itCodigosBarras.next();
				JSONObject itemJson = new JSONObject();
				itemJson.put("codigoBarra", codigoBarra);
				// Barcodes absent from the description map are labelled "NÃO CADASTRADO" instead
				// of left null.
				itemJson.put("descricao", (mapaDescricoes.get(codigoBarra) != null) ? mapaDescricoes.get(codigoBarra) : "NÃO CADASTRADO");
				itemJson.put("entradas", new JSONArray());
				double custoTotalItem = 0;
				double totalEntradasItem = 0;

				for (int i = 0; i < comprasJson.length(); i++) {
					JSONObject compraJson = comprasJson.getJSONObject(i);
					if (itemJson.getString("codigoBarra").equals(compraJson.getString("codigoBarra"))) {
						itemJson.getJSONArray("entradas").put(compraJson);
						custoTotalItem = custoTotalItem + compraJson.getDouble("total");
						totalEntradasItem = totalEntradasItem + compraJson.getDouble("entradaEstoque");
					}
				}
				itemJson.put("custoTotal", custoTotalItem);
				itemJson.put("totalEntradas", totalEntradasItem);
				itensJson.put(itemJson);
				// Ends equal to the size of the barcode set.
				totalItensDistintos++;
			}

			JSONObject retornoJson = new JSONObject();
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("tipoConsulta", "buscaFornecedor");
			JSONObject fornecedorJson = new JSONObject();
			// This search uses the key "codFornecedor"; the item-and-supplier search uses
			// "codFornec", so clients must read each by its own name. The name is the typed text,
			// not a stored name.
			fornecedorJson.put("codFornecedor", codFornec);
			fornecedorJson.put("nome", fornecedorDigitado);
			fornecedorJson.put("custoTotal", custoTotal);
			fornecedorJson.put("totalItensDistintos", totalItensDistintos);
			fornecedorJson.put("totalEntradas", totalEntradas);
			dadosJson.put("fornecedor", fornecedorJson);
			dadosJson.put("itens", itensJson);
			retornoJson.put("dados", dadosJson);
			retornoJson.put("sucesso", true);
			return retornoJson;
		} else {
			// Reached when the typed supplier name resolves to no code; no query runs.
			JSONObject retornoJson = new JSONObject();
			retornoJson.put("sucesso", false);
			retornoJson.put("mensagem", "Não foi possível localizar o fornecedor " + fornecedorDigitado + "!");
			return retornoJson;
		}
	}

	/**
	 * Item-and-supplier search: needs both a supplier code and a barcode to resolve, then returns
	 * a flat, date-ordered list of that item's entries from that supplier with their totals.
	 */
	private JSONObject buscarEntradasItemFornecedor(Integer nLoja, String itemDigitado, String fornecedorDigitado, Date data1, Date data2, Connection conMysql)
			throws Exception {
		Integer codFornec = new FornecedorDaoAntigo().buscaCodFornecedor(conMysql, fornecedorDigitado);
		if (codFornec != null) {
			String codigoBarra = new ItemDaoAntigo().buscarCodigoBarraPorDescricao(conMysql, itemDigitado);
			if (codigoBarra != null) {
				// The barcode is bound as a LIKE pattern, so any '%' or '_' inside it acts as a
				// wildcard. Here the store is filtered only on the product lines, not on the
				// purchase.
				String sqlMysql = "select c.ncompra as nCompra, c.nnota as nNota, c.movimentacao as movimentacao, cp.unid as unidade, cp.qtdemb as qtdEmb, cp.qtdentradaestoque as entradaEstoque, cp.qtd as qtd, cp.custo as custo, cp.total as total, cp.dataentrada as dataEntrada, cp.cfop as cfop from compras c left outer join compraprodutos cp on c.ncompra like cp.ncompra and c.nnota like cp.nnota left outer join itens i on cp.codigobarra like i.codigobarra where cp.codigoBarra like ? and cp.nloja = ? and c.codfornec = ? and dataentrada between ? and ? and c.tipo = 'PNF' order by cp.dataentrada;";
				PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				stmt.setString(1, codigoBarra);
				stmt.setInt(2, nLoja);
				stmt.setInt(3, codFornec);
				stmt.setDate(4, new java.sql.Date(data1.getTime()));
				stmt.setDate(5, new java.sql.Date(data2.getTime()));

				ResultSet rs = (ResultSet) stmt.executeQuery();
				JSONArray comprasJson = new JSONArray();
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				double custoTotal = 0;
				double totalEntradas = 0;

				while (rs.next()) {
					String cfop = rs.getString("cfop");
					if (cfop.startsWith("1") || cfop.startsWith("2")) {
						JSONObject compraProduto = new JSONObject();
						compraProduto.put("nCompra", rs.getInt("nCompra"));
						compraProduto.put("nNota", rs.getString("nNota"));
						compraProduto.put("movimentacao", rs.getString("movimentacao"));
						compraProduto.put("unidade", rs.getString("unidade"));
						compraProduto.put("qtdEmb", rs.getString("qtdEmb"));
						compraProduto.put("entradaEstoque", Double.valueOf(rs.getString("entradaEstoque").trim().replace(".", "").replace(",", ".")));
						compraProduto.put("qtd", rs.getString("qtd"));
						compraProduto.put("custo", Double.valueOf(rs.getString("custo").trim().replace(".", "").replace(",", ".")));
						compraProduto.put("total", Double.valueOf(rs.getString("total").trim().replace(".", "").replace(",", ".")));
						// A NULL entry date throws when formatted, failing the request.
						compraProduto.put("dataEntrada", sdf.format(rs.getDate("dataEntrada")));
						custoTotal = custoTotal + compraProduto.getDouble("total");
						totalEntradas = totalEntradas + compraProduto.getDouble("entradaEstoque");
						comprasJson.put(compraProduto);
					}
				}
				rs.close();
				stmt.close();

				JSONObject retorno = new JSONObject();
				JSONObject dados = new JSONObject();
				dados.put("tipoConsulta", "buscaItemFornecedor");
				JSONObject fornecedorJson = new JSONObject();
				fornecedorJson.put("codFornec", codFornec);
				fornecedorJson.put("nome", fornecedorDigitado);
				dados.put("fornecedor", fornecedorJson);
				JSONObject itemJson = new JSONObject();
				itemJson.put("codigoBarra", codigoBarra);
				// The description returned is the text the user typed, not the stored description.
				itemJson.put("descricao", itemDigitado);
				itemJson.put("custoTotal", custoTotal);
				itemJson.put("totalEntradas", totalEntradas);
				dados.put("item", itemJson);
				dados.put("entradas", comprasJson);
				retorno.put("dados", dados);
				retorno.put("sucesso", true);
				return retorno;
			} else {
				// Each lookup failure is both logged to stderr and returned as the message, with
				// the item checked only after the supplier resolves.
				System.err.println("Não foi possível encontrar o item " + itemDigitado + "!");
				JSONObject retorno = new JSONObject();
				retorno.put("sucesso", false);
				retorno.put("mensagem", "Não foi possível encontrar o item " + itemDigitado + "!");
				return retorno;
			}
		} else {
			System.err.println("Não foi possível encontrar o fornecedor " + fornecedorDigitado + "!");
			JSONObject retorno = new JSONObject();
			retorno.put("sucesso", false);
			retorno.put("mensagem", "Não foi possível encontrar o fornecedor " + fornecedorDigitado + "!");
			return retorno;
		}
	}

	/**
	 * Item search across suppliers: resolves the barcode, lists its entries in the store and
	 * period, then groups them by supplier with per-supplier and overall totals.
	 */
	private JSONObject buscarEntradasItem(Integer nLoja, String itemDigitado, Date data1, Date data2, Connection conMysql) throws Exception {
		String codigoBarra = new ItemDaoAntigo().buscarCodigoBarraPorDescricao(conMysql, itemDigitado);
		if (codigoBarra != null) {
			// Adds c.codfornec so rows can be grouped by supplier; cp.cfop has no alias but is
			// still read by the label "cfop".
			String sqlMysql = "select c.ncompra as nCompra, c.nnota as nNota, c.codfornec as codFornecedor, c.movimentacao as movimentacao, cp.unid as unidade, cp.qtdemb as qtdEmb, cp.qtdentradaestoque as entradaEstoque, cp.qtd as qtd, cp.custo as custo, cp.total as total, cp.dataentrada as dataEntrada, cp.cfop from compras c left outer join compraprodutos cp on c.ncompra like cp.ncompra and c.nnota like cp.nnota left outer join itens i on cp.codigobarra like i.codigobarra where cp.codigoBarra like ? and cp.nloja = ? and dataentrada between ? and ? and c.tipo = 'PNF' order by cp.dataentrada;";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			stmtMysql.setString(1, codigoBarra);
			stmtMysql.setInt(2, nLoja);
			// Formats the entry dates of each row below; the query dates are bound from raw
			// milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			stmtMysql.setDate(3, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(4, new java.sql.Date(data2.getTime()));

			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			JSONArray entradasJson = new JSONArray();
			double custoTotal = 0;
			double totalEntradas = 0;
			Set<Integer> codsFornecedores = new HashSet<>();

			while (rsMysql.next()) {
				String cfop = rsMysql.getString("cfop");

				if (cfop.startsWith("1") || cfop.startsWith("2")) {
					JSONObject entradaJson = new JSONObject();
					entradaJson.put("nCompra", rsMysql.getInt("nCompra"));
					entradaJson.put("nNota", rsMysql.getString("nNota"));
					entradaJson.put("codFornecedor", rsMysql.getInt("codFornecedor"));
					entradaJson.put("movimentacao", rsMysql.getString("movimentacao"));
					entradaJson.put("unidade", rsMysql.getString("unidade"));
					entradaJson.put("qtdEmb", rsMysql.getString("qtdEmb"));
					entradaJson.put("entradaEstoque", Double.valueOf(rsMysql.getString("entradaEstoque").trim().replace(".", "").replace(",", ".")));
					entradaJson.put("qtd", rsMysql.getString("qtd"));
					entradaJson.put("custo", Double.valueOf(rsMysql.getString("custo").trim().replace(".", "").replace(",", ".")));
					entradaJson.put("total", Double.valueOf(rsMysql.getString("total").trim().replace(".", "").replace(",", ".")));
					entradaJson.put("dataEntrada", sdf.format(rsMysql.getDate("dataEntrada")));
					custoTotal = custoTotal + entradaJson.getDouble("total");
					totalEntradas = totalEntradas + entradaJson.getDouble("entradaEstoque");
					entradasJson.put(entradaJson);
					// getInt returns 0 for a NULL supplier code, so such rows gather under code 0,
					// labelled "NÃO CADASTRADO" unless a supplier 0 exists.
					codsFornecedores.add(rsMysql.getInt("codFornecedor"));
				}
			}
			rsMysql.close();
			stmtMysql.close();

			/* PREENCHE A LISTA COM OS NOMES DOS FORNECEDORES */

			sqlMysql = "select codFornec, nome from fornecedor;";
			// Reuses the statement and result-set variables after closing the first pair, loading
			// every supplier into a code-to-name map in one query.
			stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			rsMysql = (ResultSet) stmtMysql.executeQuery();
			HashMap<Integer, String> fornecedoresMap = new HashMap<>();

			while (rsMysql.next()) {
				// If a code appears twice, the later row's name replaces the earlier one.
				fornecedoresMap.put(rsMysql.getInt("codFornec"), rsMysql.getString("nome"));
			}
			rsMysql.close();
			stmtMysql.close();

			/*
			 * MONTAR ARRAY QUE AGRUPA AS ENTRADAS NOS FORNECEDORES
			 */

			JSONArray fornecedoresJson = new JSONArray();
			// Set iteration order is not fixed, so supplier order in the output may differ between
			// identical requests.
			Iterator<Integer> itCods = codsFornecedores.iterator();

			while (itCods.hasNext()) {
				JSONObject fornecedorJson = new JSONObject();
				fornecedorJson.put("codFornecedor", itCods.next());
				// Suppliers missing from the map are named "NÃO CADASTRADO".
				fornecedorJson.put("nome", (fornecedoresMap.get(fornecedorJson.getInt("codFornecedor")) != null)
						? fornecedoresMap.get(fornecedorJson.getInt("codFornecedor")) : "NÃO CADASTRADO");
				fornecedorJson.put("entradas", new JSONArray());
				double custoTotalFornecedor = 0;
				double totalEntradasFornecedor = 0;

				// Each entry matches exactly one supplier code, so summing the per-supplier totals
				// gives the item totals up to floating-point rounding.
				for (int i = 0; i < entradasJson.length(); i++) { // CÁLCULO DE ENTRADAS E CUSTO TOTAIS POR FORNECEDOR
					JSONObject entradaJson = entradasJson.getJSONObject(i);
					if (fornecedorJson.getInt("codFornecedor") == entradaJson.getInt("codFornecedor")) {
						fornecedorJson.getJSONArray("entradas").put(entradaJson);
						custoTotalFornecedor = custoTotalFornecedor + entradaJson.getDouble("total");
						totalEntradasFornecedor = totalEntradasFornecedor + entradaJson.getDouble("entradaEstoque");
					}
				}
				fornecedorJson.put("custoTotal", custoTotalFornecedor);
				fornecedorJson.put("totalEntradas", totalEntradasFornecedor);
				fornecedoresJson.put(fornecedorJson);
			}

			JSONObject retorno = new JSONObject();
			JSONObject dados = new JSONObject();
			dados.put("tipoConsulta", "buscaItem");
			JSONObject itemJson = new JSONObject();
			itemJson.put("codigoBarra", codigoBarra);
			// As in the item-and-supplier search, the description echoes the typed text.
			itemJson.put("descricao", itemDigitado);
			itemJson.put("custoTotal", custoTotal);
			itemJson.put("totalEntradas", totalEntradas);
			dados.put("item", itemJson);
			dados.put("fornecedores", fornecedoresJson);
			retorno.put("dados", dados);
			retorno.put("sucesso", true);
			return retorno;
		} else {
			// No query runs when the typed item resolves to no barcode; the message goes both to
			// stderr and to the client.
			System.err.println("Não foi possível localizar o item " + itemDigitado + "!");
			JSONObject retorno = new JSONObject();
			retorno.put("sucesso", false);
			retorno.put("mensagem", "Não foi possível localizar o item " + itemDigitado + "!");
			return retorno;
		}
	}
}
