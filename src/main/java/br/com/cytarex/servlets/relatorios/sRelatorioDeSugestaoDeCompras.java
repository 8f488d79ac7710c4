/*
 * Builds a purchase-suggestion report as JSON for one supplier and one store, over the sales
 * period given by two dd/MM/yyyy dates. The supplier's items, with their latest purchase and
 * latest bonus entries, are loaded first. Sales for the period are gathered month by month and
 * summed per barcode, and current stock is loaded from the store's stock table. Each item with a
 * purchase then gets its daily sales rate, a suggested quantity rounded up to whole packages, and
 * a margin. When a seller id is given, only the items that seller handles are returned.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.FornecedorDAO;
import br.com.cytarex.dao.FornecedorDAOJDBC;
import br.com.cytarex.dao.VendedorDAO;
import br.com.cytarex.dao.VendedorDAOJDBC;
import br.com.cytarex.dao.VendedorProdutoDAO;
import br.com.cytarex.dao.VendedorProdutoDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.Vendedor;
import br.com.cytarex.modelo.VendedorProduto;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.JacksonJsonUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class sRelatorioDeSugestaoDeCompras
 */
@SuppressWarnings({"unused"})
@WebServlet("/restrict/relatorios/relatoriosugestaodecompras")
public class sRelatorioDeSugestaoDeCompras extends HttpServlet {
	private static final long serialVersionUID = 8134287944133967298L;

	public sRelatorioDeSugestaoDeCompras() {
		super();
	}

	// Overriding service means every HTTP method runs this report. Every failure, including
	// missing or malformed parameters, is caught below and answered with one generic JSON error.
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Connection conMysql = null;

		try {
			// Lets a page served from any origin read the JSON answer.
			response.addHeader("Access-Control-Allow-Origin", "*");
			response.setContentType("application/json");
			// Parâmetros
			boolean estoque = Boolean.valueOf(request.getParameter("estoque"));
			// A missing or non-numeric supplier, store, replenishment or seller parameter throws
			// here and ends in the generic error. A missing boolean flag simply reads as false.
			int codFornec = Integer.valueOf(request.getParameter("fornecedor"));
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String data1String = request.getParameter("data1");
			String data2String = request.getParameter("data2");
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			boolean soTributados = Boolean.valueOf(request.getParameter("soTributados"));
			Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
			int reposicao = Integer.valueOf(request.getParameter("reposicao"));
			Long idVendedor = Long.valueOf(request.getParameter("idVendedor"));
			int qtdDiasGiro = 0;
			Vendedor vendedor = null;
			
			// Equal dates pass this check and give a one-day period.
			if (data1.after(data2)) {
				response.getWriter().write(JsonUtils.getJsonError("Datas inválidas!").toString());
				return;
			}

			// A missing session object causes a NullPointerException, which the outer catch
			// reports as the generic error.
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
	        conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
	        // Lidar com o vendedor_____________
			if (idVendedor != null && idVendedor > 0) {
				VendedorDAO vendedorDAO = new VendedorDAOJDBC(conMysql);
				vendedor = vendedorDAO.buscaPorId(idVendedor);
				
				// A seller id that is not found, or that belongs to another supplier, stops the
				// report here.
				if(vendedor == null || vendedor.getCodFornecedor().intValue() != codFornec) {
					response.getWriter().write(JsonUtils.getJsonError("Este vendedor não pertence a este fornecedor!").toString());
					return;
				}
			}

			// Dias para o giro
			qtdDiasGiro = diasEntre(data1, data2) + 1;

			// A replenishment horizon of zero or less falls back to the length of the sales period
			// in days.
			if (reposicao <= 0) {
				reposicao = qtdDiasGiro;
			}

			// Buscar e validar o fornecedor
			FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(conMysql);
			Fornecedor fornecedor = fornecedorDAO.buscaPorCodFornecedor(codFornec);
			
			if (fornecedor == null) {
				response.getWriter().write(JsonUtils.getJsonError("Fornecedor não cadastrado!").toString());
				return;
			}


			// Buscar os itens associados ao fornecedor e suas últimas entradas
			JSONArray itensAssociados = buscaItensAcossiadosEUltimasEntradas(codFornec, conMysql, nLoja, soTributados);

			// Gerar lista de meses e anos
		    int mesInicio = Integer.valueOf(data1String.substring(3, 5));
			int mesFim = Integer.valueOf(data2String.substring(3, 5));
			int anoInicio = Integer.valueOf(data1String.substring(6, 10));
			int anoFim = Integer.valueOf(data2String.substring(6, 10));
			List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);

			int diaInicio = Integer.valueOf(data1String.substring(0, 2));
			int diaFim = Integer.valueOf(data2String.substring(0, 2));
			List<ZCupomItemAntigo> listaZcupom = new ArrayList<ZCupomItemAntigo>();
			Date dataInicio = null;
			Date dataFim = null;
			
			// Each month in the list is queried separately, because its sales live in a table
			// named after the store and the month.
			for (int i = 0; i < listaMeses.size(); i++) {

				MesAno mesAno = listaMeses.get(i);

				// O primeiro mês começa no dia inicial e o último termina no dia final
				if (i != 0 && i != listaMeses.size() - 1) {
					dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno());
				} else if (i == 0 && i != listaMeses.size() - 1) {
					dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno());
				} else if (i != 0 && i == listaMeses.size() - 1) {
					dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
				} else {
					dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
				}
				
				listaZcupom.addAll(buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
			}
			
			
			// Merges the per-month rows into one row per barcode across the whole period, summing
			// quantity and total value.
			listaZcupom = listaZcupom.stream()
		            .collect(Collectors.groupingBy(z->  z.getCodigoBarra()))
		            .entrySet().stream()
		            .map(e->  e.getValue().stream()
		                    .reduce((f1, f2)-> retornoAgrupagemtoCupons(f1, f2)))
		            .map(f-> f.get())
		            .collect(Collectors.toList());	
			
			// Orders the merged sales rows alphabetically by description.
			Collections.sort(listaZcupom, new Comparator<ZCupomItemAntigo>() {
		        @Override 
		        public int compare(ZCupomItemAntigo o1, ZCupomItemAntigo o2)
		        {
		            return o1.getDescricao().compareTo(o2.getDescricao());
		        }
		    });
			
			
			
			// Passar as vendas para um HashMap.
			HashMap<String, ZCupomItemAntigo> itensVendidosAgrupados = new HashMap<String, ZCupomItemAntigo>();
			
			// Keys the sales by barcode. The regrouping above leaves one row per barcode, so no
			// entry overwrites another.
			for (Iterator<ZCupomItemAntigo> iterator = listaZcupom.iterator(); iterator.hasNext(); ) {
				
				ZCupomItemAntigo itemAuxiliar = iterator.next();
				
				itensVendidosAgrupados.put(itemAuxiliar.getCodigoBarra(), itemAuxiliar);
			}

			// Preencher itens associados com dados das vendas.
			for (int i = 0; i < itensAssociados.length(); i++) {
				JSONObject itemAssociado = itensAssociados.getJSONObject(i);
				ZCupomItemAntigo itemAuxiliar = itensVendidosAgrupados.get(itemAssociado.getString("codigoBarra"));
				JSONObject itemJson = new JSONObject();
				
				if (itemAuxiliar == null) {
					itemJson.put("qtd", 0.0);
					itemJson.put("valorTotal", 0.0);
				} else {
					itemJson.put("qtd", itemAuxiliar.getQtd());
					itemJson.put("valorTotal", itemAuxiliar.getValorTotal());
				}

				itemJson.put("dataInicial", data1String);
				itemJson.put("dataFinal", data2String);
				itemAssociado.put("venda", itemJson);
			}

			// Clears the sales map before the stock table is loaded.
			itensVendidosAgrupados.clear();
			// Buscar o estoque de todos os produtos para um HashMap.
			HashMap<String, Double> estoqueItens = buscaEstoque(nLoja, conMysql);

			for (int i = 0; i < itensAssociados.length(); i++) {
				JSONObject itemAssociado = itensAssociados.getJSONObject(i);

				// Only items with a last purchase get stock, turnover and a suggestion. Items
				// known only from a bonus entry keep just their sales data.
				if (itemAssociado.has("ultimaEntrada")) {
					Double qtd = estoqueItens.get(itemAssociado.getString("codigoBarra"));
					JSONObject estoqueItem = new JSONObject();
					// A barcode missing from the stock table counts as zero stock.
					estoqueItem.put("qtd", qtd != null ? qtd.doubleValue() : 0);
					itemAssociado.put("estoque", estoqueItem);

					// Sugestão de compra
					JSONObject sugestaoCompraJson = new JSONObject();
					sugestaoCompraJson.put("reposicaoPara", reposicao);
					// Daily turnover is sold quantity divided by the inclusive day count. For
					// example, 30 units sold over 10 days gives 3 per day.
					double mediaVenda = itemAssociado.getJSONObject("venda").getDouble("qtd") / qtdDiasGiro;
					itemAssociado.getJSONObject("venda").put("giro", mediaVenda);

					// With the stock option on, current stock is subtracted from the projected
					// need, and negative stock counts as zero. For example, 3 per day over a
					// 15-day horizon needs 45; with 12 in stock, ceil(45 - 12) gives 33.
					if (estoque) {
						if (estoqueItem.getDouble("qtd") >= 0) {
							sugestaoCompraJson.put("sugestao", Math.ceil((mediaVenda * reposicao) - estoqueItem.getDouble("qtd")));
						} else {
							sugestaoCompraJson.put("sugestao", Math.ceil((mediaVenda * reposicao) - 0));
						}
					} else {
						sugestaoCompraJson.put("sugestao", Math.ceil(mediaVenda * reposicao));
					}

					// Ajustar a sugestão de compra de acordo com a embalagem da última compra
					double qtdEmb = itemAssociado.getJSONObject("ultimaEntrada").getDouble("qtdEmb");
					// Converts the suggested units into whole packages from the last purchase. For
					// example, 33 units with 12 per package gives ceil(2.75) = 3 packages.
					double sugestaoPorEmbalagem = Math.ceil(sugestaoCompraJson.getDouble("sugestao") / qtdEmb);

					// A package size of zero makes the division infinite or NaN. In that case the
					// suggestion key is dropped instead of stored.
					if (!Double.isInfinite(sugestaoPorEmbalagem) && !Double.isNaN(sugestaoPorEmbalagem)) {
						sugestaoCompraJson.put("sugestao", sugestaoPorEmbalagem);
					} else {
						sugestaoCompraJson.remove("sugestao");
					}

					itemAssociado.getJSONObject("ultimaEntrada").put("sugestaoCompra", sugestaoCompraJson);

					// Calcular a margem usando o preço de venda
					try {
						// Margin is sale price times 100 over cost, minus 100. The price arrives
						// as text with a decimal comma. For example, a price of 15,00 and a cost
						// of 10 gives 150 - 100 = 50.
						itemAssociado.getJSONObject("ultimaEntrada").put("margem",
								((Double.valueOf(itemAssociado.getString("precoVenda").replace(",", ".")) * 100)
										/ itemAssociado.getJSONObject("ultimaEntrada").getDouble("custo"))
								- 100);
					} catch (Exception e) {
						// Reached when the price text is null or unparseable, or when a zero cost
						// yields a non-finite number, which org.json refuses to store. In those
						// cases the margin is recorded as 100.
						itemAssociado.getJSONObject("ultimaEntrada").put("margem", 100);
						System.err.println("Não foi possível calcular a margem de " + itemAssociado.getString("codigoBarra"));
					}

				}
			}

			JSONObject dadosJson = new JSONObject();
			
			// Keeps only the items whose barcode appears in the seller's product list, checking
			// each item against the whole list.
			if (idVendedor != null && idVendedor > 0) {
				VendedorProdutoDAO vendedorProdutoDAO = new VendedorProdutoDAOJDBC(conMysql);
				List<VendedorProduto> produtosVendedor = vendedorProdutoDAO.listaPorVendedor(idVendedor);
				JSONArray itensAssociadosAoVendedor = new JSONArray();
				
				for(int i = 0; i < itensAssociados.length(); i++) {
					final JSONObject item = itensAssociados.getJSONObject(i);
					
					long count = produtosVendedor.stream().filter(p -> {
						try {
							return p.getCodigoBarras().equals(item.get("codigoBarra"));
						} catch (Exception e) {
							// Any failure while reading the item's barcode is rethrown unchecked
							// so it can leave the lambda, and the outer catch then reports it.
							throw new RuntimeException();
						}
					}).count();
					
					if(count > 0) itensAssociadosAoVendedor.put(item);
				}
				
				dadosJson.put("itens", itensAssociadosAoVendedor);
			} else {
				dadosJson.put("itens", itensAssociados);
			}
			dadosJson.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			dadosJson.put("dataInicioGiro", data1String);
			dadosJson.put("dataFimGiro", data2String);
			dadosJson.put("giroComBaseNoEstoque", estoque);
			dadosJson.put("reposicao", reposicao);
			dadosJson.put("fornecedor", fornecedor.getNome());
			dadosJson.put("codFornecedor", fornecedor.getCodFornecedor());
			// Counts all associated items of the supplier, taken before the seller filter is
			// applied.
			dadosJson.put("totalItens", itensAssociados.length());
			
			if(vendedor != null) {
				dadosJson.put("vendedor", new JSONObject(JacksonJsonUtils.objectToString(vendedor)));
			}
			
			response.getWriter().write(JsonUtils.getJsonSuccess(dadosJson).toString());
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write(JsonUtils.getJsonError("Erro ao gerar o relatório!").toString());
		} finally {
		    try {
		    	// The connection is still null when the request fails before it is opened. The
		    	// resulting NullPointerException is caught and only logged.
		    	conMysql.close();
		    } catch (Exception e) {
		        System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
		    }
		}
	}

	// Returns whole days between the two dates, with any remainder dropped. The caller adds one so
	// that both ends of the period count: day 1 to day 10 of a month gives 9, then 10.
	public int diasEntre(Date d1, Date d2) {
		return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}

	private HashMap<String, Double> buscaEstoque(Integer nLoja, Connection conMysql) throws SQLException {
		// Buscar todos os itens e quantidades do estoque
		String sql = "SELECT codigoBarra, qtd FROM estoquen?;";
		// The store number is bound to the placeholder attached to the table name, so each store's
		// stock table is selected by that number.
		PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement(sql);
		stmt.setInt(1, nLoja);
		ResultSet rs = (ResultSet) stmt.executeQuery();

		HashMap<String, Double> estoque = new HashMap<String, Double>();

		while (rs.next()) {
			// Maps each barcode to its stock quantity. If a barcode appears twice, the later row
			// wins.
			estoque.put(rs.getString("codigoBarra"), rs.getDouble("qtd"));
		}

		rs.close();
		stmt.close();

		return estoque;
	}

	// Returns one row per barcode for non-cancelled coupon items dated between the two dates. The
	// rows come from the month table of the store and of the month of the start date. This method
	// opens its own connection and closes it in the finally block, so each call from the month
	// loop uses a fresh connection.
	public List<ZCupomItemAntigo> buscarTotalVendidoCuponsNoMes(SessionObject sessionObject, Date dataInicio, Date dataFim, int nLoja) throws SQLException, ParseException, ConnectionException {
		
		// Quantity and value are stored as text with thousands dots and a decimal comma. The query
		// strips the dots and turns the comma into a point before casting, so "1.234,5" becomes
		// 1234.5.
		String sqlMysql = "select codigo, descricao, cast(replace(replace(qtd,'.',''),',','.') as decimal(10, 3)) as qtd, cast(replace(replace(valorTotal,'.',''),',','.') as decimal(10, 2)) as total, Alq as alq from ln?mes??.zcupomitens z where indCancel = 'N' and data between ? and ?;";
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		try {
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dataStringAmericana = sdf.format(dataInicio);
		
		// Os dois dígitos do mês formam o nome do banco do mês
		stmtMysql.setInt(1, nLoja);
		// In the yyyy-MM-dd text, positions 5 and 6 hold the two month digits, which form the end
		// of the table name. For a month written 07, the placeholders get 0 and 7.
		stmtMysql.setInt(2, Integer.valueOf(dataStringAmericana.substring(5, 6)));
		stmtMysql.setInt(3, Integer.valueOf(dataStringAmericana.substring(6, 7)));
		stmtMysql.setDate(4, new java.sql.Date(dataInicio.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(dataFim.getTime()));
		
		System.err.println("Query de buscarTotalVendidoCuponsNoMes : ZCupomItemDao = " + stmtMysql.toString());
		
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ZCupomItemAntigo> lista = new ArrayList<>();
		
		while(rsMysql.next()) {
			ZCupomItemAntigo ZCupom = new ZCupomItemAntigo();
			ZCupom.setCodigoBarra(rsMysql.getString("codigo"));
			ZCupom.setDescricao(rsMysql.getString("descricao"));
			ZCupom.setQtd(rsMysql.getDouble("qtd"));
			ZCupom.setValorTotal(rsMysql.getDouble("total"));
			ZCupom.setAlq(rsMysql.getString("alq"));
		    
			lista.add(ZCupom);
		}
		
		// Collapses repeated barcodes within this month. Each group has at least one row, so the
		// reduce result is always present for the get below.
		lista = lista.stream()
	            .collect(Collectors.groupingBy(z->  z.getCodigoBarra()))
	            .entrySet().stream()
	            .map(e->  e.getValue().stream()
	                    .reduce((f1, f2)-> retornoAgrupagemtoCupons(f1, f2)))
	            .map(f-> f.get())
	            .collect(Collectors.toList());
		
		rsMysql.close();
		stmtMysql.close();
		return lista;
		} finally {
			conMysql.close();
		}
	}
	
	// Combines two sale rows of the same barcode into a new object. Quantity and total value are
	// summed, while code, description and tax rate come from the first row.
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		cupomRetorno.setQtd(f1.getQtd()+f2.getQtd());
		cupomRetorno.setValorTotal(f1.getValorTotal()+f2.getValorTotal());
		cupomRetorno.setAlq(f1.getAlq());
		return cupomRetorno;
	}
	
	
	// Lists the supplier's items for one store, each with its latest purchase and latest bonus
	// entry. An item with neither entry is left out of the result. The store number also picks the
	// store's price column in the first query.
	public JSONArray buscaItensAcossiadosEUltimasEntradas(Integer codFornec, Connection conMysql, Integer nLoja, boolean soTributados) throws Exception {
		// Grouping by barcode keeps one row per supplier item even when the joins match several
		// rows.
		String sql = "SELECT fi.codFornecedor as fornecedor, fi.codigoBarra as codigobarra, i.descricao as descricao, i.p? as precoVenda, i.nInterno as codigoInterno, s.valor as valorImposto, i.st as st FROM central.fornecedoritens fi left join central.itens i on i.codigobarra like fi.codigobarra left join st s on i.st like s.st WHERE fi.CodFornecedor = ? group by (fi.codigobarra);";
		PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement(sql);
		stmt.setInt(1, nLoja);
		stmt.setInt(2, codFornec);
		ResultSet rs = (ResultSet) stmt.executeQuery();
		JSONArray itensAcossiadosJson = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// Query para as últimas compras
		String sql2 = "select c.nCompra as nCompra, c.nNota as nNota, cp.qtd as qtd, cp.unid as unidade, cp.qtdEmb as embalagem, cp.qtdEntradaEstoque as entradaEstoque, cp.custo as custo, cp.preco as preco, cp.total as total, cp.dataEntrada as dataEntrada, c.movimentacao as movimentacao from compras c inner join compraprodutos cp  on c.ncompra = cp.ncompra and c.nnota like cp.nnota and c.nloja = cp.nloja where c.codFornec = ? and cp.nloja = ? and cp.codigobarra like ? and c.movimentacao like ? order by cp.dataEntrada desc limit 1;";
		PreparedStatement stmt2 = (PreparedStatement) conMysql.prepareStatement(sql2);
		ResultSet rs2 = null;

		// Query para a última bonificação
		String sql3 = "select c.nCompra as nCompra, c.nNota as nNota, cp.qtd as qtd, cp.unid as unidade, cp.qtdEmb as embalagem, cp.qtdEntradaEstoque as entradaEstoque, cp.custo as custo, cp.preco as preco, cp.total as total, cp.dataEntrada as dataEntrada, c.movimentacao as movimentacao from compras c inner join compraprodutos cp  on c.ncompra = cp.ncompra and c.nnota like cp.nnota and c.nloja = cp.nloja where c.codFornec = ? and cp.nloja = ? and cp.codigobarra like ? and c.movimentacao like ? order by cp.dataEntrada desc limit 1;";
		PreparedStatement stmt3 = (PreparedStatement) conMysql.prepareStatement(sql3);
		ResultSet rs3 = null;

		// Percorrer os itens do fornecedor.
		while (rs.next()) {
			// With the taxed-only option, items whose tax value is zero or below are skipped. A
			// null tax value reads as 0 and is skipped as well.
			if (soTributados && rs.getDouble("valorImposto") <= 0) {
				continue;
			}

			JSONObject item = new JSONObject();
			item.put("codFornecedor", rs.getInt("fornecedor"));
			item.put("codigoBarra", rs.getString("codigoBarra"));
			item.put("codigoInterno", rs.getString("codigoInterno"));
			item.put("descricao", rs.getString("descricao"));
			item.put("precoVenda", rs.getString("precoVenda"));

			// Buscar última compra do item.
			stmt2.setInt(1, codFornec);
			stmt2.setInt(2, nLoja);
			stmt2.setString(3, rs.getString("codigoBarra"));
			stmt2.setString(4, "%COMPRA%");
			rs2 = (ResultSet) stmt2.executeQuery();

			if (rs2.next()) {
				JSONObject ultimaEntradaCompra = new JSONObject();
				// Quantities and prices are stored as text in the same dotted, comma-decimal form.
				// For example, "1.234,50" is parsed as 1234.5, and a null field counts as 0.
				double qtd = rs2.getString("qtd") != null ? Double.valueOf(rs2.getString("qtd").replace(".", "").replace(",", ".")) : 0;
				ultimaEntradaCompra.put("qtd", qtd);
				ultimaEntradaCompra.put("und", rs2.getString("unidade") != null ? rs2.getString("unidade") : "");
				double qtdEntradaEstoque = rs2.getString("entradaEstoque") != null ? Double.valueOf(rs2.getString("entradaEstoque").replace(".", "").replace(",", ".")) : 0;
				ultimaEntradaCompra.put("entradaEstoque", qtdEntradaEstoque);
				double embalagem = Double.valueOf(rs2.getString("embalagem").replace(".", "").replace(",", "."));
				// When no package size is recorded, it is derived as units entered into stock per
				// purchased unit. For example, 120 entered from 10 boxes gives 12, and a zero
				// purchased quantity gives 0.
				if (embalagem <= 0) {
					try {
						embalagem = qtd != 0 ? qtdEntradaEstoque / qtd : 0;
					} catch (Exception e) {
						embalagem = 0;
					}
				}
				ultimaEntradaCompra.put("qtdEmb", embalagem);
				ultimaEntradaCompra.put("und", rs2.getString("unidade") != null ? rs2.getString("unidade") : "");
				ultimaEntradaCompra.put("custo", rs2.getString("custo") != null ? Double.valueOf(rs2.getString("custo").replace(".", "").replace(",", ".")) : 0);
				ultimaEntradaCompra.put("preco", rs2.getString("preco") != null ? Double.valueOf(rs2.getString("preco").replace(".", "").replace(",", ".")) : 0);
				ultimaEntradaCompra.put("total", rs2.getString("total") != null ? Double.valueOf(rs2.getString("total").replace(".", "").replace(",", ".")) : 0);
				// The entry date is reformatted to dd/MM/yyyy, or left as an empty string when it
				// is null.
				ultimaEntradaCompra.put("dataEntrada", rs2.getString("dataEntrada") != null ? sdf.format(rs2.getDate("dataEntrada")) : "");
				ultimaEntradaCompra.put("nCompra", rs2.getInt("nCompra"));
				ultimaEntradaCompra.put("nNota", rs2.getInt("nNota"));
				item.put("ultimaEntrada", ultimaEntradaCompra);
			}
			
			// Each per-item result set is closed before the statement is reused for the next
			// barcode.
			rs2.close();
			
			// Buscar última bonificação
			stmt3.setInt(1, codFornec);
			stmt3.setInt(2, nLoja);
			stmt3.setString(3, rs.getString("codigoBarra"));
			stmt3.setString(4, "%BONIFICACAO%");
			rs3 = (ResultSet) stmt3.executeQuery();

			if (rs3.next()) {
				JSONObject ultimaBonificacao = new JSONObject();
				double qtd = rs3.getString("qtd") != null ? Double.valueOf(rs3.getString("qtd").replace(".", "").replace(",", ".")) : 0;
				ultimaBonificacao.put("qtd", qtd);
				ultimaBonificacao.put("und", rs3.getString("unidade") != null ? rs3.getString("unidade") : "");
				double qtdEntradaEstoque = rs3.getString("entradaEstoque") != null ? Double.valueOf(rs3.getString("entradaEstoque").replace(".", "").replace(",", ".")) : 0;
				ultimaBonificacao.put("entradaEstoque", qtdEntradaEstoque);
				double embalagem = Double.valueOf(rs3.getString("embalagem").replace(".", "").replace(",", "."));
				if (embalagem <= 0) {
					try {
						embalagem = qtdEntradaEstoque / qtd;
					} catch (Exception e) {
						embalagem = 0;
					}
				}
				ultimaBonificacao.put("qtdEmb", embalagem);
				ultimaBonificacao.put("und", rs3.getString("unidade") != null ? rs3.getString("unidade") : "");

				ultimaBonificacao.put("custo", rs3.getString("custo") != null ? Double.valueOf(rs3.getString("custo").replace(".", "").replace(",", ".")) : 0);
				ultimaBonificacao.put("preco", rs3.getString("preco") != null ? Double.valueOf(rs3.getString("preco").replace(".", "").replace(",", ".")) : 0);
				ultimaBonificacao.put("total", rs3.getString("total") != null ? Double.valueOf(rs3.getString("total").replace(".", "").replace(",", ".")) : 0);
				ultimaBonificacao.put("dataEntrada", rs3.getString("dataEntrada") != null ? sdf.format(rs3.getDate("dataEntrada")) : "");

				// Copies the latest purchase cost into the bonus entry, so both costs can be
				// compared in the report.
				if (item.has("ultimaEntrada")) {
					ultimaBonificacao.put("custoUltimaCompra", item.getJSONObject("ultimaEntrada").getDouble("custo"));
				}

				item.put("ultimaBonificacao", ultimaBonificacao);
			}
			
			rs3.close();

			// Adicionar o item no array.
			if (item.has("ultimaEntrada") || item.has("ultimaBonificacao")) itensAcossiadosJson.put(item);
		}

		stmt2.close();
		rs.close();
		stmt.close();
		return itensAcossiadosJson;
	}

}
