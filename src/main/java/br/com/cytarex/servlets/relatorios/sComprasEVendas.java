/*
 * Builds a JSON report that sets each product's sales in one store against its purchases over a
 * date range given as dd/MM/yyyy. Sales are read month by month from per-month coupon-item
 * schemas, through a fresh connection on each call. They are merged per barcode and then filtered
 * by group, tax rate or supplier. Purchases are summed once over the whole range from the purchase
 * tables, and stock comes from a shared helper. All three are joined by barcode into one JSON
 * object per item. The item list sits under a header that holds the range and the store. Any
 * failure is logged and answered with a generic JSON error.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.FornecedorDaoAntigo;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.ItemAntigo;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.GeneralUtils;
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
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet(value = "/restrict/relatorios/scompasevendas")
public class sComprasEVendas extends HttpServlet {
	private static final long serialVersionUID = -267897992584370341L;
	
	/**
	 * Valid values of the tipoItens parameter; the request value is checked against these two
	 * names before valueOf is called.
	 */
	private enum TIPO_ITEM {
		COM_ICMS, TODOS_OS_ITENS
	}
    	
	/**
	 * Parses and checks the request, collects sales per month, then applies the filters in this
	 * order: group, item or tax rate, supplier. It then sorts by description, attaches purchases
	 * and stock and writes the result; one connection serves every step except the sales queries.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("Testando servlet " + this.getClass());
		Connection conMysql = null;
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			String data1String = request.getParameter("data1");
		    String data2String = request.getParameter("data2");
		    // A missing or non-numeric loja throws NumberFormatException, which the outer catch
		    // turns into the generic error response.
		    int nLoja = Integer.valueOf(request.getParameter("loja"));
		    response.setContentType("application/json");
		    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// Both dates must be exactly 10 characters and the start must not be after the end;
			// equal dates are allowed and give a one-day report.
			if((data1String.length() != 10) || (data2String.length() != 10) || sdf.parse(data1String).after(sdf.parse(data2String))){
				System.err.println("Data inválida!");
				throw new Exception();
			}				
			
			String fornecedorDigitado = request.getParameter("fornecedor");
			// An empty JSON array in itens selects the all-coupons path below; a missing itens
			// parameter makes the JSONArray constructor throw, which ends in the generic error.
			String[] cods = getItens(request);
			
			String tipoItens = request.getParameter("tipoItens");
			// Boolean.valueOf gives false for null or any text other than true, so omitting the
			// parameter means all purchases.
			Boolean soComprasAssociadas = Boolean.valueOf(request.getParameter("soComprasAssociadas"));
			
			// TIPO_ITEM.valueOf further down depends on this check, because an unknown name would
			// otherwise throw there.
			if(!tipoItens.equals("COM_ICMS") && !tipoItens.equals("TODOS_OS_ITENS")) {
				System.err.println("Tipo de itens inválido!");
				throw new Exception();
			}
			
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			
			// The fixed dd/MM/yyyy layout lets month, year and day be cut by position: characters
			// 0-1 are the day, 3-4 the month and 6-9 the year.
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
			
			ItemDAO itemDAO = new ItemDAOJDBC(conMysql);
			
			// Gets the matching item once per month for each code, so the same item can appear
			// here several times; the placeholder step below handles that.
			List<Item> itensSelecionados = new ArrayList<>();
			
			for(int indice = 0; indice < listaMeses.size(); indice++){
				MesAno mesAno = listaMeses.get(indice);
				// The first month starts on the requested start day and the last month ends on the
				// requested end day. Months in between run from 01 to 31, and a single-month range
				// uses both requested days. For start day 15 in month 1 and end day 10 in month 3
				// this gives 15-31 of month 1, 01-31 of month 2 and 01-10 of month 3.
				if((indice == 0) || (indice == listaMeses.size() - 1)){
					if((indice == 0) && (indice == listaMeses.size() - 1)){
						dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					}
					else if((indice == 0) && (indice != listaMeses.size() - 1)){
						dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno());
					}
					else{
						dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					}
				}
				else{
					dataInicio = sdf.parse("01/" + mesAno.getMes() + "/" + mesAno.getAno());
					dataFim = sdf.parse("31/" + mesAno.getMes() + "/" + mesAno.getAno());
				}
				
				// With selected codes, sales are queried per code and only for codes that exist as
				// items; unknown codes are dropped without an error.
				if(cods.length > 0) {
					for(String codigoBarra : cods) {
						Item item = itemDAO.buscaPorCodigoBarra(codigoBarra);
						if(item != null) {
							listaZcupom.addAll(buscarTotalVendidoItemNoMes(sessionObject, dataInicio, dataFim, nLoja, codigoBarra));
							itensSelecionados.add(item);
						}
					}
				}else {
					listaZcupom.addAll(buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));
				}
			}
			
			// Each month returns its own row per barcode, so rows are grouped by barcode again and
			// summed into one per product. The grouping yields hash order, so the list is
			// re-sorted further down.
			listaZcupom = listaZcupom.stream().collect(Collectors.groupingBy(z -> z.getCodigoBarra())).entrySet().stream().map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2))).map(f -> f.get()).collect(Collectors.toList());
			
			// When codGrupo is missing or not a number, Integer.valueOf throws and the group
			// filter is skipped, not the whole request.
			try {
				Integer codGrupo = Integer.valueOf(request.getParameter("codGrupo"));
				listaZcupom.removeIf(c -> (c.getCodSetor() != codGrupo));
			}catch(Exception e) {
				System.out.println("NÃO SELECIONOU O GRUPO!");
			}
			
			TIPO_ITEM tipo = TIPO_ITEM.valueOf(tipoItens);
			// A selected item with no sales still gets a row, with only barcode and description
			// set. The count is taken again on each pass, so an item listed once per month gets
			// only one placeholder.
			if (cods.length > 0) {
				for(Item item : itensSelecionados) {
					long quantidadeDeProdutos = listaZcupom.stream().filter(z -> z.getCodigoBarra().equals(item.getCodigoBarra())).count();
					if(quantidadeDeProdutos <= 0) {
						ZCupomItemAntigo cupom = new ZCupomItemAntigo();
						cupom.setCodigoBarra(item.getCodigoBarra());
						cupom.setDescricao(item.getDescricao());
						listaZcupom.add(cupom);
					}
				}
			}else if (tipo.equals(TIPO_ITEM.COM_ICMS)){
				// The tax-rate filter applies only when no codes were selected; it keeps coupons
				// whose alq passes validarAlq.
				listaZcupom.removeIf(z -> {return validarAlq(z.getAlq()) == false;});
			}
			
			Integer codFornec = null;
			// A blank fornecedor skips the supplier filter; the supplier's code is also needed
			// further down when only associated purchases are requested.
			if (fornecedorDigitado.trim().length() > 0) {
				FornecedorDaoAntigo fornecedorDao = new FornecedorDaoAntigo();
				codFornec = fornecedorDao.buscaCodFornecedor(conMysql, fornecedorDigitado);
				// An unknown supplier ends the request with its own error message; the finally
				// block still closes the connection.
				if(codFornec == null) {
					response.getWriter().write(JsonUtils.getJsonError("Fornecedor não encontrado!").toString());
					return;
				}
				HashMap<String, ItemAntigo> mapItensAssociados = buscaItensAssociados(conMysql, codFornec, nLoja);
				// The predicate is true when the barcode is not among the supplier's items, so
				// this keeps only products linked to that supplier.
				listaZcupom.removeIf(cupom -> verificaSeCupomEDoItemAssociado(cupom, mapItensAssociados));
			}
			
			Collections.sort(listaZcupom, new Comparator<ZCupomItemAntigo>() {
				@Override
				public int compare(ZCupomItemAntigo o1, ZCupomItemAntigo o2) {
					return o1.getDescricao().compareTo(o2.getDescricao());
				}
			});
			
			HashMap<String, JSONObject> mapCompras = new HashMap<>();
			// Purchases limited to the supplier need both a supplier and soComprasAssociadas; in
			// every other case all purchases of the store in the range are used.
			if(fornecedorDigitado.trim().length() > 0 && soComprasAssociadas) {
				mapCompras = buscarComprasAssociadas(nLoja, data1String, data2String, conMysql, codFornec);
			}else {
				mapCompras = buscarCompras(nLoja, data1String, data2String, conMysql);
			}
			
			HashMap<String, Double> mapEstoque = GeneralUtils.mapeiaEstoque(conMysql, nLoja);
			
			JSONArray itensJson = new JSONArray();
			for(ZCupomItemAntigo z : listaZcupom) {
				try {
					JSONObject itemJson = new JSONObject();
					itemJson.put("codigoBarra", z.getCodigoBarra());
					itemJson.put("descricao", z.getDescricao());
					// A barcode with no stock entry reports a stock of 0.
					itemJson.put("estoque",  mapEstoque.get(z.getCodigoBarra()) != null ? mapEstoque.get(z.getCodigoBarra()).doubleValue() : 0);
					
					JSONObject vendaJson = new JSONObject();
					vendaJson.put("qtd", z.getQtd());
					vendaJson.put("valorTotal", z.getValorTotal());
					// The average sale price is total divided by quantity, for example 30.00 over
					// 4 units gives 7.5. It is 0 when the total is not positive, which also keeps
					// placeholder rows from dividing by zero.
					vendaJson.put("precoMedioVenda", z.getValorTotal() > 0 ? (z.getValorTotal() / z.getQtd()) : 0);
					itemJson.put("venda", vendaJson);
					
					// Products with sales but no purchases in the range get a purchase block of
					// zeros, so the differences below can always be read.
					JSONObject compraJson = mapCompras.get(z.getCodigoBarra());
					if(compraJson == null) {
						compraJson = new JSONObject();
						compraJson.put("qtdEntrada", 0.0);
						compraJson.put("qtdEntradaEstoque", 0.0);
						compraJson.put("valorTotal", 0.0d);
						compraJson.put("custoUnitarioMedio", 0.0d);
					}
					itemJson.put("compra", compraJson);
					
					// Positive values mean more entered into stock than sold; for example 12
					// entered and 4 sold gives 8.
					itemJson.put("diferencaQtd", itemJson.getJSONObject("compra").getDouble("qtdEntradaEstoque") - itemJson.getJSONObject("venda").getDouble("qtd"));
					itemJson.put("diferencaTotal", itemJson.getJSONObject("compra").getDouble("valorTotal") - itemJson.getJSONObject("venda").getDouble("valorTotal"));
					
					itensJson.put(itemJson);
				}catch (Exception e) {
					// Any failure building one item aborts the whole report; the outer catch
					// writes the generic error.
					throw new RuntimeException();
				}
				
			}
			
			JSONObject dadosJson = new JSONObject();
			dadosJson.put("itens", itensJson);
			
			JSONObject cabecalhoJson = new JSONObject();
			cabecalhoJson.put("data1", data1String);
			cabecalhoJson.put("data2", data2String);
			cabecalhoJson.put("loja", new LojaUtils().buscarLojaJson(Integer.valueOf(nLoja), sessionObject));
			dadosJson.put("cabecalho", cabecalhoJson);
			
			response.getWriter().write(JsonUtils.getJsonSuccess(dadosJson).toString());
		}catch(Exception e) {
			e.printStackTrace();
			try{
				response.getWriter().write(JsonUtils.getJsonError("Ocorreu uma falha, tente novamente mais tarde!").toString());
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}finally{
			try {
				// A failure while closing is only logged, so it never replaces a response already
				// written.
				conMysql.close();
			}catch(Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());			
			}
		}
	}

	/**
	 * Reads the itens parameter as a JSON array of barcodes and copies it into an array in the
	 * same order; a non-string element makes getString throw.
	 */
	public String[] getItens(HttpServletRequest request) throws JSONException {
		JSONArray itensJson = new JSONArray(request.getParameter("itens"));
		int tamanho = itensJson.length();
		String[] cods = new String[tamanho];
		for(int i = 0; i < tamanho; i++) {
			cods[i] = itensJson.getString(i);
		}
		return cods;
	}

	/**
	 * Returns true when the coupon's barcode is absent from the map, which marks it for removal in
	 * the caller's removeIf.
	 */
	private boolean verificaSeCupomEDoItemAssociado(ZCupomItemAntigo cupom, HashMap<String, ItemAntigo> mapItensAssociados) {
		boolean invalido = false;
		if (mapItensAssociados.get(cupom.getCodigoBarra()) == null) {
			invalido = true;
		}
		return invalido;
	}
	
	/**
	 * Maps each barcode the supplier has to an item with description and sale price taken from the
	 * store's price column; the query groups by barcode, so each barcode gives one entry.
	 */
	private HashMap<String, ItemAntigo> buscaItensAssociados(Connection conMysql, Integer codFornec, int nLoja) throws SQLException {
		// the store number completes the price column name (i.p<loja>)
		String sql = "SELECT fi.codFornecedor as fornecedor, fi.codigoBarra as codigobarra, i.descricao as descricao, i.p? as precoVenda FROM central.fornecedoritens fi left join central.itens i on i.codigobarra like fi.codigobarra "
				+ "WHERE fi.CodFornecedor = ? group by (fi.codigobarra);";		
		
		PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement(sql);
		stmt.setInt(1, nLoja);
		stmt.setInt(2, codFornec);
		ResultSet rsMysql = (ResultSet) stmt.executeQuery();
		HashMap<String, ItemAntigo> map = new HashMap<>();
		while(rsMysql.next()) {
			ItemAntigo item = new ItemAntigo();
			item.setCodigoBarra(rsMysql.getString("codigobarra"));
			item.setDescricao(rsMysql.getString("descricao"));
			// The price is stored as text with '.' grouping and ',' decimals, so "1.234,56"
			// becomes "1234,56" and then 1234.56; a missing price becomes 0.
			item.setPreco(rsMysql.getString("precovenda") != null ? Double.valueOf(rsMysql.getString("precovenda").replace(".", "").replace(",", ".")).doubleValue() : 0.0d);
			map.put(item.getCodigoBarra(), item);
		}
		rsMysql.close();
		stmt.close();
		return map;
	}

	/**
	 * Sums one barcode's non-cancelled coupon lines between the two dates in the month table of
	 * dataInicio. It returns at most one merged row, or an empty list when nothing was sold.
	 */
	private List<ZCupomItemAntigo> buscarTotalVendidoItemNoMes(SessionObject sessionObject, Date dataInicio, Date dataFim, int nLoja, String codigoBarra)throws SQLException, ParseException, ConnectionException {
		// the schema name is built from the store number and the two digits of the month (ln<loja>mes<MM>)
		String sqlMysql = "select codigo, descricao, cast(replace(replace(qtd,'.',''),',','.') as decimal(10, 3)) as qtd, "
		  		+ "cast(replace(replace(valorTotal,'.',''),',','.') as decimal(10, 2)) as total, alq, codsetor from ln?mes??.zcupomitens z "
		  		+ "where codigo like ? and indCancel = 'N' and data between ? and ?;";
		// Opens its own connection on each call and closes it in finally, so the caller's
		// connection is not shared here.
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		try {
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dataStringAmericana = sdf.format(dataInicio);
		stmtMysql.setInt(1, nLoja);
		// yyyy-MM-dd puts the month digits at positions 5 and 6; for month 03 the two parameters
		// are 0 and 3.
		stmtMysql.setInt(2, Integer.valueOf(dataStringAmericana.substring(5, 6)));
		stmtMysql.setInt(3, Integer.valueOf(dataStringAmericana.substring(6, 7)));
		stmtMysql.setString(4, codigoBarra);
		stmtMysql.setDate(5, new java.sql.Date(dataInicio.getTime()));
		stmtMysql.setDate(6, new java.sql.Date(dataFim.getTime()));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
		while(rsMysql.next()){
			ZCupomItemAntigo ZCupom = new ZCupomItemAntigo();
			ZCupom.setCodigoBarra(rsMysql.getString("codigo"));
			ZCupom.setDescricao(rsMysql.getString("descricao"));
			ZCupom.setQtd(rsMysql.getDouble("qtd"));
			ZCupom.setValorTotal(rsMysql.getDouble("total"));
			ZCupom.setAlq(rsMysql.getString("alq"));
			ZCupom.setCodSetor(rsMysql.getInt("codsetor"));
			lista.add(ZCupom);
		}
		
		// Merges all lines of the barcode into one row; the caller merges the months afterwards.
		lista = lista.stream().collect(Collectors.groupingBy(z -> z.getCodigoBarra())).entrySet().stream().map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2))).map(f -> f.get()).collect(Collectors.toList());

		Collections.sort(lista, new Comparator<ZCupomItemAntigo>() {
		    @Override
		    public int compare(final ZCupomItemAntigo z1, final ZCupomItemAntigo z2) {
		        return z1.getDescricao().compareTo(z2.getDescricao());
		    }
		});
		
		rsMysql.close();
		stmtMysql.close();
		
		return lista;
		} finally {
			conMysql.close();
		}
	}
	
	/**
	 * Same query as the per-item version but without the barcode filter, returning one merged row
	 * per barcode sold in the month, sorted by description.
	 */
	public List<ZCupomItemAntigo> buscarTotalVendidoCuponsNoMes(SessionObject sessionObject, Date dataInicio, Date dataFim, int nLoja)throws SQLException, ParseException, ConnectionException {
		// the schema name is built from the store number and the two digits of the month (ln<loja>mes<MM>)
		String sqlMysql = "select codigo, descricao, cast(replace(replace(qtd,'.',''),',','.') as decimal(10, 3)) as qtd, "
		  		+ "cast(replace(replace(valorTotal,'.',''),',','.') as decimal(10, 2)) as total, alq, codsetor from ln?mes??.zcupomitens z "
		  		+ "where indCancel = 'N' and data between ? and ?;";
		Connection conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
		try {
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dataStringAmericana = sdf.format(dataInicio);
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setInt(2, Integer.valueOf(dataStringAmericana.substring(5, 6)));
		stmtMysql.setInt(3, Integer.valueOf(dataStringAmericana.substring(6, 7)));
		stmtMysql.setDate(4, new java.sql.Date(dataInicio.getTime()));
		stmtMysql.setDate(5, new java.sql.Date(dataFim.getTime()));
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		List<ZCupomItemAntigo> lista = new ArrayList<ZCupomItemAntigo>();
		while(rsMysql.next()){
			ZCupomItemAntigo ZCupom = new ZCupomItemAntigo();
			ZCupom.setCodigoBarra(rsMysql.getString("codigo"));
			ZCupom.setDescricao(rsMysql.getString("descricao"));
			ZCupom.setQtd(rsMysql.getDouble("qtd"));
			ZCupom.setValorTotal(rsMysql.getDouble("total"));
			ZCupom.setAlq(rsMysql.getString("alq"));
			ZCupom.setCodSetor(rsMysql.getInt("codsetor"));
			lista.add(ZCupom);
		}
		
		// Collapses the many coupon lines of each barcode into one summed row.
		lista = lista.stream().collect(Collectors.groupingBy(z -> z.getCodigoBarra())).entrySet().stream().map(e -> e.getValue().stream().reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2))).map(f -> f.get()).collect(Collectors.toList());

		Collections.sort(lista, new Comparator<ZCupomItemAntigo>() {
		    @Override
		    public int compare(final ZCupomItemAntigo z1, final ZCupomItemAntigo z2) {
		        return z1.getDescricao().compareTo(z2.getDescricao());
		    }
		});
		
		rsMysql.close();
		stmtMysql.close();
		
		return lista;
		} finally {
			conMysql.close();
		}
	}
	
	/**
	 * Sums purchase quantity, stock entry and total per barcode for one supplier. Only movements
	 * of type COMPRA dated within the range in the given store count, joined on purchase and
	 * invoice number.
	 */
	private HashMap<String, JSONObject> buscarComprasAssociadas(int nLoja, String data1, String data2, Connection conMysql, Integer codFornec) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Quantities and totals are text with ',' decimals and are cast to decimal before
			// summing, as in the sales queries.
			String sql = "select cp.codigoBarra as codigobarra, sum(cast(replace(replace(cp.qtd, '.', ''), ',', '.') as decimal(10,2))) as qtd, "
					+ "sum(cast(replace(replace(cp.qtdEntradaEstoque, '.', ''), ',', '.') as decimal(10,2))) as entradaEstoque, "
					+ "sum(cast(replace(replace(cp.total, '.', ''), ',', '.') as decimal(10,2))) as valorTotal from compras c "
					+ "inner join compraprodutos cp on c.ncompra = cp.ncompra and c.nnota = cp.nnota where c.nloja = ? "
					+ "and cp.nloja = ? and cp.dataEntrada between ? and ? and c.movimentacao like 'COMPRA' and c.codFornec = ? group by cp.codigobarra;";
			stmt = (PreparedStatement) conMysql.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			stmt.setDate(3, new java.sql.Date(sdf.parse(data1).getTime()));
			stmt.setDate(4, new java.sql.Date(sdf.parse(data2).getTime()));
			stmt.setInt(5, codFornec);
			rs = (ResultSet) stmt.executeQuery();
			HashMap<String, JSONObject> mapCompras = new HashMap<>();
			while(rs.next()) {
				JSONObject compraJson = new JSONObject();
				compraJson.put("qtdEntrada",  rs.getDouble("qtd"));
				compraJson.put("qtdEntradaEstoque",  rs.getDouble("entradaEstoque"));
				compraJson.put("valorTotal", rs.getDouble("valorTotal"));
				// Average unit cost is the total over the stock entry, for example 50.00 over 20
				// units gives 2.5; it is 0 when nothing entered stock.
				compraJson.put("custoUnitarioMedio", rs.getDouble("entradaEstoque") > 0 ? rs.getDouble("valorTotal") / rs.getDouble("entradaEstoque") : 0);
				mapCompras.put(rs.getString("codigoBarra"), compraJson);
			}
			return mapCompras;
		}catch(Exception e) {
			// The cause is not carried; the caller sees a bare Exception and answers with the
			// generic error.
			throw new Exception();
		}finally {
			// rs or stmt can still be null when preparing failed; the resulting exception is
			// caught and only logged.
			try{rs.close();}catch (Exception e) { System.err.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch (Exception e) {	System.err.println("Erro no fechamento do PreparedStatement em "+this.getClass()); }
		}
	}
	
	/**
	 * Same aggregation as buscarComprasAssociadas without the supplier condition, covering every
	 * purchase of the store in the range.
	 */
	private HashMap<String, JSONObject> buscarCompras(int nLoja, String data1, String data2, Connection conMysql) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select cp.codigoBarra as codigobarra, sum(cast(replace(replace(cp.qtd, '.', ''), ',', '.') as decimal(10,2))) as qtd, "
					+ "sum(cast(replace(replace(cp.qtdEntradaEstoque, '.', ''), ',', '.') as decimal(10,2))) as entradaEstoque, "
					+ "sum(cast(replace(replace(cp.total, '.', ''), ',', '.') as decimal(10,2))) as valorTotal from compras c "
					+ "inner join compraprodutos cp on c.ncompra = cp.ncompra and c.nnota = cp.nnota where c.nloja = ? "
					+ "and cp.nloja = ? and cp.dataEntrada between ? and ? and c.movimentacao like 'COMPRA' group by cp.codigobarra;";
			stmt = (PreparedStatement) conMysql.prepareStatement(sql);
			stmt.setInt(1, nLoja);
			stmt.setInt(2, nLoja);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			stmt.setDate(3, new java.sql.Date(sdf.parse(data1).getTime()));
			stmt.setDate(4, new java.sql.Date(sdf.parse(data2).getTime()));
			rs = (ResultSet) stmt.executeQuery();
			HashMap<String, JSONObject> mapCompras = new HashMap<>();
			while(rs.next()) {
				JSONObject compraJson = new JSONObject();
				compraJson.put("qtdEntrada",  rs.getDouble("qtd"));
				compraJson.put("qtdEntradaEstoque",  rs.getDouble("entradaEstoque"));
				compraJson.put("valorTotal", rs.getDouble("valorTotal"));
				compraJson.put("custoUnitarioMedio", rs.getDouble("entradaEstoque") > 0 ? rs.getDouble("valorTotal") / rs.getDouble("entradaEstoque") : 0);
				mapCompras.put(rs.getString("codigoBarra"), compraJson);
			}
			return mapCompras;
		}catch(Exception e) {
			throw new Exception();
		}finally {
			try{rs.close();}catch (Exception e) { System.err.println("Erro no fechamento do ResultSet em "+this.getClass());}
			try{stmt.close();}catch (Exception e) {	System.err.println("Erro no fechamento do PreparedStatement em "+this.getClass()); }
		}
	}
	
	/**
	 * Accepts an alq whose trimmed length is at least 6 characters and rejects shorter ones.
	 */
	private boolean validarAlq(String alq) {
		if(alq.trim().length() < 6) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reduction step for the grouping streams: it adds quantity, total and cost, and keeps
	 * barcode, description, alq and sector from the first coupon. It builds a new object, so
	 * neither input is changed.
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2)  {
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
	    cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
	    cupomRetorno.setDescricao(f1.getDescricao());
	    cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
	    cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
	    cupomRetorno.setCusto(f1.getCusto() + f2.getCusto());
	    cupomRetorno.setAlq(f1.getAlq());
	    cupomRetorno.setCodSetor(f1.getCodSetor());
	    return cupomRetorno;
	}
}
