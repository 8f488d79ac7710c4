/*
 * Serves a JSON item-sales report for one store over a dd/MM/yyyy date range, in one of three
 * modes chosen from the request. A non-empty codsBarras array returns those registered items with
 * stock and their summed quantity and value sold (tipo 2). Otherwise qtd1 = qtd2 = 0 lists
 * registered items with no sale in the period (tipo 1), and any other pair lists sold items whose
 * summed quantity lies within qtd1..qtd2 (tipo 2). These two older modes query month by month and
 * merge the rows per barcode. All modes add per-store stock and store data, and share one
 * connection to the company's "central" database, closed in finally.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.ItemDaoAntigo;
import br.com.cytarex.dao.ZCupomItemAntigoDao;
import br.com.cytarex.dao.ZCupomItemDAO;
import br.com.cytarex.dao.ZCupomItemDAOJDBC;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.ItemAntigo;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/analisaritens")
public class sAnaliseItens extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Overriding service means every HTTP method reaches this handler. qtd1, qtd2, loja, data1,
	 * data2 and codsBarras are all read before any branch, so a missing or malformed one throws in
	 * every mode.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Stays null if a parameter fails before the connection opens; close in finally then
		// throws, and only the error message is printed.
		Connection conDB = null;

		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			response.setContentType("application/json");

			int qtd1 = Integer.valueOf(request.getParameter("qtd1"));
			int qtd2 = Integer.valueOf(request.getParameter("qtd2"));
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			String dataString1 = request.getParameter("data1");
			String dataString2 = request.getParameter("data2");

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date dataInicio = null;
			Date dataFim = null;

			// Day, month and year are cut at fixed positions, so both dates must be exactly
			// dd/MM/yyyy; a single-digit day or month would shift every slice.
			int diaInicio = Integer.valueOf(dataString1.substring(0, 2));
			int diaFim = Integer.valueOf(dataString2.substring(0, 2));

			int mesInicio = Integer.valueOf(dataString1.substring(3, 5));
			int mesFim = Integer.valueOf(dataString2.substring(3, 5));

			int anoInicio = Integer.valueOf(dataString1.substring(6, 10));
			int anoFim = Integer.valueOf(dataString2.substring(6, 10));

			// Holds one MesAno per calendar month from the start month to the end month; the older
			// modes run one query per entry.
			List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);

			ItemDaoAntigo daoItem = new ItemDaoAntigo();
			ZCupomItemAntigoDao daoCupom = new ZCupomItemAntigoDao();

			JSONObject jsonRetorno = new JSONObject();
			jsonRetorno.put("itens", new JSONArray());

			conDB = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			String[] codsBarras = getCodsBarras(request);

			// In barcode mode the full dates are parsed once, and a single query per barcode spans
			// every schema the period and store map to.
			if (codsBarras.length > 0) {
				dataInicio = sdf.parse(dataString1);
				dataFim = sdf.parse(dataString2);
				ItemDAO itemDAO = new ItemDAOJDBC(conDB);
				// Only registered barcodes become keys, and this map drives the output loop, so a
				// sold but unregistered barcode produces no row.
				Map<String, Item> mapItensCadastro = itemDAO.mapeiaComCodigoBarra(codsBarras);

				List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicio, dataFim, nLoja);
				ZCupomItemDAO zCupomItemDAO = new ZCupomItemDAOJDBC(conDB);
				List<ZCupomItem> itensVendasList = new ArrayList<>();
				// A barcode's rows, possibly one per schema, are grouped and folded with
				// retornoAgrupagemtoCupons, so rows of 2 and 3 units become one row of 5.
				for(String codigoBarra : codsBarras) {
					List<ZCupomItem> vendasItem = zCupomItemDAO.lista(codigoBarra, dataInicio, dataFim, schemas.toArray(new String[0]));
					vendasItem = vendasItem.stream()
							.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
							.entrySet().stream()
							.map(e -> e.getValue().stream()
									.reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2)))
							.map(f -> f.get())
							.collect(Collectors.toList());
					itensVendasList.addAll(vendasItem);
				}
				// toMap throws IllegalStateException on a repeated key, so a barcode listed twice
				// in codsBarras ends in the catch block.
				Map<String, ZCupomItem> vendasMap = itensVendasList.stream().collect(Collectors.toMap(ZCupomItem::getCodigoBarra, z -> z));
				itensVendasList.clear();
				HashMap<String, Double> mapEstoque = GeneralUtils.mapeiaEstoque(conDB, nLoja);

				for(Item item : mapItensCadastro.values()) {
					JSONObject json = new JSONObject();
					json.put("codigoBarra", item.getCodigoBarra());
					json.put("descricao", item.getDescricao());
					Double qtdEstoque = mapEstoque.get(item.getCodigoBarra());
					// Items missing from the stock map report 0 instead of null; items with no
					// sales likewise report qtd and valorTotal as 0.
					json.put("estoque", qtdEstoque != null ? qtdEstoque : 0d);
					ZCupomItem venda = vendasMap.get(item.getCodigoBarra());
					if (venda == null) {
						json.put("qtd", 0d);
						json.put("valorTotal", 0d);
					} else {
						json.put("qtd", venda.getQtd());
						json.put("valorTotal", venda.getValorTotal());
					}
					jsonRetorno.getJSONArray("itens").put(json);
				}
				jsonRetorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
				jsonRetorno.put("tipo", 2);
				response.getWriter().write(jsonRetorno.toString());

				// Returning skips the shared tail that adds loja and writes, so both are done just
				// above; finally still closes the connection.
				return;
			}

			if (qtd1 == 0 && qtd2 == 0) {
				List<ItemAntigo> listaItens = daoItem.buscaItens(sessionObject, nLoja);
				List<ZCupomItemAntigo> listaVendidos = new ArrayList<>();
				for (int i = 0; i < listaMeses.size(); i++) {
					MesAno mesAno = listaMeses.get(i);

					// The first month starts on diaInicio and the last ends on diaFim, middle
					// months run from 01 to 31, and a single-month range uses both given days.
					// SimpleDateFormat is lenient by default, so "31" in a shorter month rolls
					// into the first days of the next month.
					if (i == 0 ) {
						if (i == (listaMeses.size() - 1)) {
							dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
							dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						} else {
							dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
							dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						}
					} else if (i != listaMeses.size() -1 ) {
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					} else {
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					}

					listaVendidos.addAll(daoCupom.itensVendidosNoPeriodo(sessionObject, dataInicio, dataFim, nLoja));	
				}
				listaMeses.clear();
				// Here only whether a barcode sold matters, so duplicate rows are collapsed by
				// keeping the first.
				listaVendidos = listaVendidos.stream()
						.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
						.entrySet().stream()
						.map(e -> e.getValue().stream()
								.reduce((f1, f2) -> f1))
						.map(f -> f.get())
						.collect(Collectors.toList());

				//RETIRA ITENS NÃO VENDIDOS DA LISTA
				List<ItemAntigo> listaRetorno = new ArrayList<>();
				jsonRetorno.put("tipo", 1);
				// Each item is compared with every sold barcode; only items with no match are
				// kept.
				for (ItemAntigo item : listaItens) {
					boolean comparacao = false;
					for (int i = 0; !comparacao && i < listaVendidos.size(); i++) {
						ZCupomItemAntigo cupom = listaVendidos.get(i);
						if (item.getCodigoBarra().equals(cupom.getCodigoBarra())) {
							comparacao = true;
						}
					}

					if (!comparacao) {
						listaRetorno.add(item);
					}
				}
				listaItens.clear();
				listaVendidos.clear();

				// Orders by description with String.compareTo, which is case-sensitive, so
				// uppercase initials sort before lowercase ones.
				Collections.sort(listaRetorno, new Comparator<ItemAntigo>() {
					@Override
					public int compare(ItemAntigo o1, ItemAntigo o2) {
						return o1.getDescricao().compareTo(o2.getDescricao());
					}
				});
				HashMap<String, Double> mapEstoque = GeneralUtils.mapeiaEstoque(conDB, nLoja);

				for (ItemAntigo item : listaRetorno) {
					// JSONObject(bean) builds its keys from the getters, and "class" is removed so
					// only item data is sent; the codigoBarra key read next comes from
					// getCodigoBarra.
					JSONObject json = new JSONObject(item);
					json.remove("class");
					Double qtdEstoque = mapEstoque.get(json.getString("codigoBarra"));
					json.put("estoque", qtdEstoque != null ? qtdEstoque : 0d);
					jsonRetorno.getJSONArray("itens").put(json);
				}
				listaRetorno.clear();
			} else {
				List<ItemAntigo> listaItens = daoItem.buscaItens(sessionObject, nLoja);

				List<ZCupomItemAntigo> listaVendidos = new ArrayList<>();
				for (int i = 0; i < listaMeses.size(); i++) {
					MesAno mesAno = listaMeses.get(i);

					if (i == 0 ) {
						if (i == (listaMeses.size() - 1)) {
							dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
							dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						} else {
							dataInicio = sdf.parse(diaInicio + "/" + mesAno.getMes() + "/" + mesAno.getAno());
							dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						}
					} else if (i != listaMeses.size() -1 ) {
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse("31" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					} else {
						dataInicio = sdf.parse("01" + "/" + mesAno.getMes() + "/" + mesAno.getAno());
						dataFim = sdf.parse(diaFim + "/" + mesAno.getMes() + "/" + mesAno.getAno());
					}

					// Each call returns totals for one month window, so one barcode can appear
					// once per month.
					listaVendidos.addAll(daoCupom.buscarTotalVendidoCuponsNoMes(sessionObject, dataInicio, dataFim, nLoja));			
				}
				listaMeses.clear();
				// Unlike the unsold mode, rows are summed here, so monthly totals of 3 and 4 units
				// merge into 7 before the range test.
				listaVendidos = listaVendidos.stream()
						.collect(Collectors.groupingBy(z -> z.getCodigoBarra()))
						.entrySet().stream()
						.map(e -> e.getValue().stream()
								.reduce((f1, f2) -> retornoAgrupagemtoCupons(f1, f2)))
						.map(f -> f.get())
						.collect(Collectors.toList());

				//RETIRA ITENS NÃO VENDIDOS DA LISTA
				List<ZCupomItemAntigo> listaRetorno = new ArrayList<>();
				jsonRetorno.put("tipo", 2);
				for (ZCupomItemAntigo cupom : listaVendidos) {
					boolean comparacao = false;
					for (int i = 0; !comparacao && i < listaItens.size(); i++) {
						ItemAntigo item = listaItens.get(i);
						if (cupom.getCodigoBarra().equals(item.getCodigoBarra())) {
							comparacao = true;
						}
					}
					// A sold barcode is kept only if it is also in listaItens and its summed
					// quantity lies within both inclusive bounds; with qtd1=5 and qtd2=10, 7
					// passes and 11 does not.
					if (comparacao && (cupom.getQtd() >= qtd1 && cupom.getQtd() <= qtd2)) {
						listaRetorno.add(cupom);
					}
				}
				listaItens.clear();
				listaVendidos.clear();

				Collections.sort(listaRetorno, new Comparator<ZCupomItemAntigo>() {
					@Override
					public int compare(ZCupomItemAntigo o1, ZCupomItemAntigo o2) {
						return o1.getDescricao().compareTo(o2.getDescricao());
					}
				});

				HashMap<String, Double> mapEstoque = GeneralUtils.mapeiaEstoque(conDB, nLoja);

				for (ZCupomItemAntigo cupom : listaRetorno) {
					JSONObject json = new JSONObject(cupom);
					json.remove("class");
					Double qtdEstoque = mapEstoque.get(cupom.getCodigoBarra());
					json.put("estoque", qtdEstoque != null ? qtdEstoque : 0d );

					jsonRetorno.getJSONArray("itens").put(json);
				}
				listaRetorno.clear();
			} 

			// Shared tail for both older modes; barcode mode has already written and returned.
			jsonRetorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject)); 

			response.getWriter().write(jsonRetorno.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conDB.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
		}
	}

	/**
	 * Returns a new object and leaves both inputs unchanged. Barcode and description come from f1,
	 * quantity and total are summed, and no other field is copied.
	 */
	private ZCupomItem retornoAgrupagemtoCupons(ZCupomItem f1, ZCupomItem f2) {
		ZCupomItem cupomRetorno = new ZCupomItem();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
		cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
		return cupomRetorno;
	}

	/**
	 * Same merge for the older row type, which also keeps f1's sector code.
	 */
	private ZCupomItemAntigo retornoAgrupagemtoCupons(ZCupomItemAntigo f1, ZCupomItemAntigo f2) {
		ZCupomItemAntigo cupomRetorno = new ZCupomItemAntigo();
		cupomRetorno.setCodigoBarra(f1.getCodigoBarra());
		cupomRetorno.setDescricao(f1.getDescricao());
		cupomRetorno.setQtd(f1.getQtd() + f2.getQtd());
		cupomRetorno.setValorTotal(f1.getValorTotal() + f2.getValorTotal());
		cupomRetorno.setCodSetor(f1.getCodSetor());
		return cupomRetorno;
	}

	/**
	 * Reads codsBarras as a JSON array of strings; a missing or malformed parameter throws out to
	 * service, and "[]" gives an empty array, which selects the older modes.
	 */
	private String[] getCodsBarras(HttpServletRequest request) throws JSONException {
		JSONArray codsBarrasJson = new JSONArray(request.getParameter("codsBarras"));
		String[] codsBarras = new String[codsBarrasJson.length()];
		for (int i = 0; i < codsBarras.length; i++) {
			codsBarras[i] = codsBarrasJson.getString(i);
		}
		return codsBarras;
	}
}
