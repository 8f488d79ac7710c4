/*
 * Builds a JSON report of one store's sales split by hour of day, then by sector and subsector,
 * for a date range given as two dd/MM/yyyy parameters. The request handler queries one item table
 * per month of the range and folds each month's rows into shared hour buckets. Two more passes
 * then attach sector and subsector totals, fetching each name from the database only the first
 * time its code appears in that pass. A final pass counts distinct receipts per hour for averages
 * and percentages, puts the hours in order, and merges each subsector's items by barcode with
 * figures from the store cost map. The steps must run in this order, since each pass reads arrays
 * and fields that the previous one built.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.ZCupomItemAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides service rather than doGet or doPost, so every HTTP method sent to this path gets the
 * same report, and every response carries a wildcard CORS origin header.
 */
@WebServlet("/restrict/relatorios/vendasporhora")
public class sVendasPorHora extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public sVendasPorHora() {
		super();
	}
	
	/**
	 * Expects data and data2 as dd/MM/yyyy with the first not after the second, and loja as the
	 * store number. The session must hold a SessionObject whose company selects the database. Any
	 * failure, including a bad parameter, is only printed to the log, and the response body is
	 * left empty.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// Declared outside the try so the finally block can close it; it is still null if the
		// failure happens before the connection opens, and the exception raised on close is then
		// caught and printed.
		Connection conMysql = null;
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			response.setContentType("application/json");

			String data1String = request.getParameter("data");
			String data2String = request.getParameter("data2");
			// A missing or non-numeric loja throws here and ends in the outer catch.
			int nLoja = Integer.valueOf(request.getParameter("loja"));
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// Throwing here sends control to the outer catch, so an invalid or reversed range
			// yields an empty response. The fixed positions below rely on the exact ten-character
			// layout checked here: characters 0-1 are the day, 3-4 the month and 6-9 the year.
			if (data1String.length() != 10 || data2String.length() != 10 || sdf.parse(data1String).after(sdf.parse(data2String))) throw new Exception();

			int mesInicio, mesFim, anoInicio, anoFim;
			mesInicio = Integer.valueOf(data1String.substring(3, 5));
			mesFim = Integer.valueOf(data2String.substring(3, 5));
			anoInicio = Integer.valueOf(data1String.substring(6, 10));
			anoFim = Integer.valueOf(data2String.substring(6, 10));

			// Holds one MesAno per calendar month the range touches; its size and each index
			// decide in geraSql whether a month is queried whole or cut at the start or end day.
			List<MesAno> listaMeses = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(mesInicio, anoInicio, mesFim, anoFim);

			// The cast assumes the factory returns a MySQL driver connection. The central database
			// of the session's company serves the item rows, the sector names and the store costs
			// alike.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			int diaInicio = Integer.valueOf(data1String.substring(0, 2));
			int diaFim = Integer.valueOf(data2String.substring(0, 2));

			String sqlMysql = "";
			com.mysql.jdbc.PreparedStatement stmtMysql = null;
			com.mysql.jdbc.ResultSet rsMysql = null;
			List<ZCupomItemAntigo> listaCupons = new ArrayList<ZCupomItemAntigo>();

			JSONObject relatorio = new JSONObject();
			relatorio.put("horarios", new JSONArray());

			for (int i = 0; i < listaMeses.size(); i++) {
				MesAno mesAno = listaMeses.get(i);

				sqlMysql = geraSql(listaMeses.size(), diaInicio, diaFim, i, mesAno);

				// The three placeholders sit inside the schema name, not in the WHERE clause: the
				// store number, then the tens digit and the units digit of the month. For store 3
				// and month 07 the parameters are 3, 0 and 7.
				stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				stmtMysql.setInt(1, nLoja);
				stmtMysql.setInt(2, Integer.valueOf(mesAno.getMesDoisDigitos().substring(0, 1)));
				stmtMysql.setInt(3, Integer.valueOf(mesAno.getMesDoisDigitos().substring(1, 2)));

				rsMysql = (ResultSet) stmtMysql.executeQuery();
				while (rsMysql.next()) {
					ZCupomItemAntigo cupom = new ZCupomItemAntigo();
					
					cupom.setCoo(rsMysql.getInt("coo"));
					cupom.setCcf(rsMysql.getInt("ccf"));
					// Amounts arrive as text in Brazilian notation; dropping the thousands dots
					// and turning the decimal comma into a dot turns 1.234,56 into 1234.56 before
					// parsing.
					cupom.setValorTotal(Double.valueOf(rsMysql.getString("valorTotal").replace(".", "").replace(",", ".")));
					cupom.setValorUnitario(Double.valueOf(rsMysql.getString("valorUnitario").replace(".", "").replace(",", ".")));
					cupom.setQtd(Double.valueOf(rsMysql.getString("qtd").replace(".", "").replace(",", ".")));
					cupom.setDescricao(rsMysql.getString("descricao"));
					cupom.setCodigoBarra(rsMysql.getString("codigo"));
					cupom.setCusto(rsMysql.getDouble("custoNota"));
					cupom.setHora(rsMysql.getString("hora"));
					cupom.setCodSetor(rsMysql.getInt("codSetor"));
					cupom.setCodSubSetor(rsMysql.getInt("codSubSetor"));

					listaCupons.add(cupom);
				}
				rsMysql.close();
				stmtMysql.close();

				// Merges this month's rows into the shared hour buckets, so one hour collects
				// sales from every month of the range; the method empties the list as it goes, and
				// clear repeats that.
				separaTotaisPorHora(listaCupons, relatorio);
				listaCupons.clear();
			}

			// Must run after all months are merged and before the subsector pass, which finds
			// sectors in each hour's setores array built here.
			separaTotaisDaHoraPorSetor(conMysql, relatorio);

			separaTotaisDaHoraDoSetorPorSubSetor(conMysql, relatorio);

			// DecimalFormat uses the default locale, which may write a decimal comma; each use
			// below swaps it for a dot before Double.valueOf reads the rounded text back, so
			// 15.833 formats to 15,83 and becomes 15.83.
			DecimalFormat df = new DecimalFormat("0.00");
			List<Integer[]> cuponsDistintos = null;

			relatorio.put("totalGeralCupons", 0);
			relatorio.put("totalGeralVendido", 0);

			// Receipts are counted from ccf and coo here, while the hour items still carry those
			// fields; the grouping pass near the end removes them from the items it keeps.
			for (int i = 0; i < relatorio.getJSONArray("horarios").length(); i++) {
				JSONObject horarioJson = relatorio.getJSONArray("horarios").getJSONObject(i);
				cuponsDistintos = new ArrayList<>();

				for (int j = 0; j < horarioJson.getJSONArray("cupons").length(); j++) {
					JSONObject cupomJson = horarioJson.getJSONArray("cupons").getJSONObject(j);
					contaCuponsPorHorario(cuponsDistintos, cupomJson);
				}

				relatorio.put("totalGeralVendido", Double.valueOf(df.format(relatorio.getDouble("totalGeralVendido") + horarioJson.getDouble("totalVendido")).replace(",", ".")));

				relatorio.put("totalGeralCupons", relatorio.getInt("totalGeralCupons") + cuponsDistintos.size());

				horarioJson.put("totalCupons", cuponsDistintos.size());

				// The divisor is at least 1 because a bucket exists only once an item has landed
				// in it; 600.00 sold over 4 distinct receipts gives a ticket of 150.0.
				horarioJson.put("ticketMedio", Double.valueOf(df.format(horarioJson.getDouble("totalVendido") / cuponsDistintos.size()).replace(",", ".")));

				cuponsDistintos.clear();

				// The hour-level item list is not part of the output; the items reach the output
				// only through the subsector arrays.
				horarioJson.remove("cupons");
			}

			// With no items at all the division is 0/0; either parsing the formatted result or
			// putting a non-finite number into the JSON fails, and the catch records 0 instead.
			try {
				relatorio.put("mediaGeral", Double.valueOf(df.format(relatorio.getDouble("totalGeralVendido") / relatorio.getInt("totalGeralCupons")).replace(",", ".")));
			} catch (Exception e) {
				relatorio.put("mediaGeral", 0);
			}

			for (int i = 0; i < relatorio.getJSONArray("horarios").length(); i++) {
				JSONObject horarioJson = relatorio.getJSONArray("horarios").getJSONObject(i);

				// Share of the overall total in percent: an hour that sold 150 out of 600 overall
				// gets 25.0.
				horarioJson.put("porcentagem", Double.valueOf(df.format((horarioJson.getDouble("totalVendido") * 100) / relatorio.getDouble("totalGeralVendido")).replace(",", ".")));
			}
			
			JSONObject relatorioOrdenado = new JSONObject();
			relatorioOrdenado.put("horarios", new JSONArray());
			
			relatorioOrdenado.put("totalGeralVendido", relatorio.getDouble("totalGeralVendido"));
			relatorioOrdenado.put("mediaGeral", relatorio.getDouble("mediaGeral"));
			relatorioOrdenado.put("totalGeralCupons", relatorio.getInt("totalGeralCupons"));
			
			// Rebuilds the hours in order from 0 to 23 by matching on de. An hour with no sales
			// never gets a setores key and is skipped, so the output lists only hours that sold,
			// in ascending order. A bucket whose hour falls outside 0-23 is left out.
			for (int i = 0; i < 24; i++) {
				JSONObject horarioJson = new JSONObject();
				horarioJson.put("de", i);
				horarioJson.put("ate", i + 1);
				
				for (int j = 0; j < relatorio.getJSONArray("horarios").length(); j++) {
					JSONObject horarioJsonAux = relatorio.getJSONArray("horarios").getJSONObject(j);
					if (horarioJson.getInt("de") == horarioJsonAux.getInt("de")) {
						horarioJson.put("totalVendido", horarioJsonAux.getDouble("totalVendido"));
						horarioJson.put("totalCupons", horarioJsonAux.getInt("totalCupons"));
						horarioJson.put("porcentagem", horarioJsonAux.getDouble("porcentagem"));
						horarioJson.put("setores", horarioJsonAux.getJSONArray("setores"));
						horarioJson.put("ticketMedio", horarioJsonAux.getDouble("ticketMedio"));	
					}
				}
				
				if (!horarioJson.has("setores")) continue;
				
				relatorioOrdenado.getJSONArray("horarios").put(horarioJson);
			}
			
			relatorio = new JSONObject();
			
			CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conMysql);
			// Costs for this store are read once here and looked up by barcode for every merged
			// item below.
			Map<String, CustoLoja> custosLoja = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
			for (int i = 0; i < relatorioOrdenado.getJSONArray("horarios").length(); i++) {
				JSONObject horarioJson = relatorioOrdenado.getJSONArray("horarios").getJSONObject(i);
				
				if (!horarioJson.has("setores")) continue;
				
				for (int j = 0; j < horarioJson.getJSONArray("setores").length(); j++) {
					JSONObject setorJson = horarioJson.getJSONArray("setores").getJSONObject(j);
					
					for (int k = 0; k < setorJson.getJSONArray("subSetores").length(); k++) {
						JSONObject subSetorJson = setorJson.getJSONArray("subSetores").getJSONObject(k);
						
						// Items of one subsector are merged by barcode. The first item seen for a
						// barcode becomes the group entry and later ones add into it, so two sales
						// of one barcode with quantities 1.5 and 2 leave one entry with qtd 3.5
						// and with valorTotal and custo summed.
						JSONArray cuponsAgrupados = new JSONArray();
						
						for (int l = 0; l < subSetorJson.getJSONArray("cupons").length(); l++) {
							JSONObject cupomJson = subSetorJson.getJSONArray("cupons").getJSONObject(l);
							
							boolean achouItem = false;
							// The search stops at the first entry with the same barcode, and
							// barcodes are compared as exact strings.
							for (int m = 0; m < cuponsAgrupados.length() && !achouItem; m++) {
								JSONObject cupomAgrupadoJson = cuponsAgrupados.getJSONObject(m);
								
								if (cupomJson.getString("codigoBarra").equals(cupomAgrupadoJson.getString("codigoBarra"))) {
									achouItem = true;
									// Only the merged quantity is rounded to two decimals;
									// valorTotal and custo are summed without rounding.
									Double qtd = Double.valueOf(df.format(cupomAgrupadoJson.getDouble("qtd") + cupomJson.getDouble("qtd")).replace(",", "."));
									cupomAgrupadoJson.put("qtd", qtd);
									cupomAgrupadoJson.put("valorTotal", cupomAgrupadoJson.getDouble("valorTotal") + cupomJson.getDouble("valorTotal"));
									cupomAgrupadoJson.put("custo", cupomAgrupadoJson.getDouble("custo") + cupomJson.getDouble("custo"));
									
									CustoLoja custoLoja = custosLoja.get(cupomAgrupadoJson.getString("codigoBarra"));
									// custoUltimoCusto is the store's cost from the map times the
									// summed quantity, or 0 when the barcode has no entry. It is
									// first set when the group is created and recomputed each
									// time a later item merges into it.
									cupomAgrupadoJson.put("custoUltimoCusto", custoLoja != null ? custoLoja.getCusto() * qtd : 0);
								}
							}
							
							if (!achouItem) {
								// The first item of a barcode becomes the group entry after
								// dropping its per-receipt and sector fields; its qtd, valorTotal
								// and custo start the sums.
								cupomJson.remove("valorUnitario");
								cupomJson.remove("ccf");
								cupomJson.remove("coo");
								cupomJson.remove("codSetor");
								cupomJson.remove("codSubSetor");
								CustoLoja custoLoja = custosLoja.get(cupomJson.getString("codigoBarra"));
								cupomJson.put("custoUltimoCusto", custoLoja != null ? custoLoja.getCusto() * cupomJson.getDouble("qtd") : 0);
								cuponsAgrupados.put(cupomJson);
							}
						}
						
						// Replaces the subsector's raw item list with the merged entries.
						subSetorJson.put("cupons", cuponsAgrupados);
					}
				}
			}
			
			LojaUtils lojaUtils = new LojaUtils();
			// The store details are fetched with the session and attached just before the whole
			// report is written out as one JSON string.
			JSONObject lojaJson = lojaUtils.buscarLojaJson(nLoja, sessionObject);
				
			relatorioOrdenado.put("loja", lojaJson);
			response.getWriter().write(relatorioOrdenado.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conMysql.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Builds the query for the month at position indice among tamanhoLista months. A middle month
	 * spans day 01 to day 31, the first month starts at diaInicio, the last month ends at diaFim,
	 * and a range inside one month uses both days, so a three-month range produces the first,
	 * middle and last cases in turn. Days are appended as plain integers, so day 5 is written as
	 * 5, not 05. Only the schema name keeps placeholders; the dates are written into the text
	 * itself.
	 */
	private String geraSql(int tamanhoLista, int diaInicio, int diaFim, int indice, MesAno mesAno) {
		String sqlMysql = "select z.nreg as nreg, z.codigo as codigo, z.descricao as descricao, "
			+ "z.necf as necf, z.ccf as ccf, z.coo as coo, z.nitem as nitem, z.qtd as qtd, "
			+ "z.unidade as unidade, z.valorUnitario as valorUnitario, z.valorTotal as valorTotal, "
			+ "z.alq as alq, z.indCancel as indCancel, z.hora as hora, z.codSetor as codSetor, z.codSubSetor as codSubSetor, "
			+ "z.data as data, z.custo as custoNota " + "from ln?mes??.zcupomitens z where data between ";

		if (indice != 0 && indice != tamanhoLista - 1) {
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01 ' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31';";
		} else if (indice == 0 && indice != tamanhoLista - 1) {
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaInicio + "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-31';";
		} else if (indice != 0 && indice == tamanhoLista - 1) {
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-01' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "';";
		} else if (indice == 0 && indice == tamanhoLista - 1) {
			sqlMysql = sqlMysql + "'" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaInicio + "' and '" + mesAno.getAno() + "-" + mesAno.getMesDoisDigitos() + "-" + diaFim + "';";
		}

		return sqlMysql;
	}

	/**
	 * Adds the item's ccf and coo pair to lista unless that pair is already there, so lista ends
	 * with one entry per distinct receipt; items (10, 200), (10, 200) and (11, 201) leave two
	 * entries. Each call scans the whole list.
	 */
	private void contaCuponsPorHorario(List<Integer[]> lista, JSONObject cupomJson) throws JSONException {
		boolean controleCupons = false;
		for (Integer[] aux : lista) {
			if (aux[0] == cupomJson.getInt("ccf") && aux[1] == cupomJson.getInt("coo")) controleCupons = true;
		}

		if (!controleCupons) {
			Integer[] aux = { cupomJson.getInt("ccf"), cupomJson.getInt("coo") };
			lista.add(aux);
		}
	}

	/**
	 * Files each hour item under its sector's subsector, adds its valorTotal to the subsector
	 * total rounded to two decimals, and appends the item. A missing subsector is created with the
	 * item's value as its total. Names are cached in subSetoresAux by the pair of sector and
	 * subsector codes for the whole call, so gruposub is queried once per pair, even across hours.
	 * Items whose sector has no entry in the hour are skipped, so separaTotaisDaHoraPorSetor must
	 * run first.
	 */
	private void separaTotaisDaHoraDoSetorPorSubSetor(Connection conMysql, JSONObject relatorio) throws JSONException, SQLException {
		DecimalFormat df = new DecimalFormat("0.00");
		boolean controleSubSetor = false;
		JSONArray subSetoresAux = new JSONArray();
		boolean controleSubSetorAux = false;

		for (int i = 0; i < relatorio.getJSONArray("horarios").length(); i++) {
			JSONObject horarioJson = relatorio.getJSONArray("horarios").getJSONObject(i);

			for (int j = 0; j < horarioJson.getJSONArray("cupons").length(); j++) {
				JSONObject cupomJson = horarioJson.getJSONArray("cupons").getJSONObject(j);

				for (int k = 0; k < horarioJson.getJSONArray("setores").length(); k++) {
					JSONObject setorJson = horarioJson.getJSONArray("setores").getJSONObject(k);

					if (cupomJson.getInt("codSetor") == setorJson.getInt("codSetor")) {
						// Reset for each matching sector entry, since the item is checked against
						// every sector entry of the hour.
						controleSubSetor = false;
						for (int l = 0; l < setorJson.getJSONArray("subSetores").length(); l++) {
							JSONObject subSetorJson = setorJson.getJSONArray("subSetores").getJSONObject(l);

							if (cupomJson.getInt("codSubSetor") == subSetorJson.getInt("codSubSetor")) {
								controleSubSetor = true;
								subSetorJson.put("totalVendido", Double.valueOf(df.format(subSetorJson.getDouble("totalVendido") + cupomJson.getDouble("valorTotal")).replace(",", ".")));
								subSetorJson.getJSONArray("cupons").put(cupomJson);
							}
						}

						if (!controleSubSetor) {
							JSONObject subSetorJson = new JSONObject();
							subSetorJson.put("codSubSetor", cupomJson.getInt("codSubSetor"));
							subSetorJson.put("totalVendido", cupomJson.getDouble("valorTotal"));

							subSetorJson.put("cupons", new JSONArray());
							subSetorJson.getJSONArray("cupons").put(cupomJson);

							setorJson.getJSONArray("subSetores").put(subSetorJson);

							controleSubSetorAux = false;
							for (int m = 0; m < subSetoresAux.length(); m++) {
								JSONObject subSetorAux = subSetoresAux.getJSONObject(m);
								
								if (subSetorJson.getInt("codSubSetor") == subSetorAux.getInt("codSubSetor") && setorJson.getInt("codSetor") == subSetorAux.getInt("codSetor")) {
									controleSubSetorAux = true;
									subSetorJson.put("nomeSubSetor", subSetorAux.getString("nomeSubSetor"));
								}
							}
							
							if (!controleSubSetorAux) {
								JSONObject subSetorAux = new JSONObject();
								subSetorAux.put("codSubSetor", subSetorJson.getInt("codSubSetor"));
								subSetorAux.put("codSetor", setorJson.getInt("codSetor"));
								subSetorAux.put("nomeSubSetor", buscaNomeSubSetor(conMysql, setorJson.getInt("codSetor"), subSetorJson.getInt("codSubSetor")));
								subSetoresAux.put(subSetorAux);
								
								subSetorJson.put("nomeSubSetor", subSetorAux.getString("nomeSubSetor"));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds each hour item's valorTotal to the entry for its codSetor in that hour's setores array,
	 * creating the entry with an empty subSetores array when the code is new for that hour. Names
	 * come from setoresAux, a cache kept for the whole call, so grupo is queried at most once per
	 * sector code across all hours.
	 */
	private void separaTotaisDaHoraPorSetor(Connection conMysql, JSONObject relatorio) throws Exception {
		DecimalFormat df = new DecimalFormat("0.00");
		boolean controleSetor = false;
		JSONArray setoresAux = new JSONArray();
		boolean controleSetorAux = false;
		for (int i = 0; i < relatorio.getJSONArray("horarios").length(); i++) {
			JSONObject horarioJson = relatorio.getJSONArray("horarios").getJSONObject(i);

			for (int j = 0; j < horarioJson.getJSONArray("cupons").length(); j++) {
				JSONObject cupomJson = horarioJson.getJSONArray("cupons").getJSONObject(j);
				// Reset for each item; the flag records whether the hour already has an entry for
				// this item's sector.
				controleSetor = false;

				for (int k = 0; k < horarioJson.getJSONArray("setores").length(); k++) {
					JSONObject setorJson = horarioJson.getJSONArray("setores").getJSONObject(k);

					if (cupomJson.getInt("codSetor") == setorJson.getInt("codSetor")) {
						controleSetor = true;
						setorJson.put("totalVendido", Double.valueOf(df.format(setorJson.getDouble("totalVendido") + cupomJson.getDouble("valorTotal")).replace(",", ".")));
					}
				}

				if (!controleSetor) {
					JSONObject setorJson = new JSONObject();
					setorJson.put("codSetor", cupomJson.getInt("codSetor"));
					setorJson.put("totalVendido", cupomJson.getDouble("valorTotal"));
					setorJson.put("subSetores", new JSONArray());
					
					controleSetorAux = false;
					for (int l = 0; l < setoresAux.length(); l++) {
						JSONObject setorAux = setoresAux.getJSONObject(l);
						if (setorJson.getInt("codSetor") == setorAux.getInt("codSetor")) {
							controleSetorAux = true;
							setorJson.put("nomeSetor", setorAux.getString("nomeSetor"));
						}
					}
					
					if (!controleSetorAux) {
						JSONObject setorAux = new JSONObject();
						setorAux.put("codSetor", setorJson.getInt("codSetor"));
						setorAux.put("nomeSetor", buscaNomeSetor(conMysql, setorJson.getInt("codSetor")));
						setorJson.put("nomeSetor", setorAux.getString("nomeSetor"));
						
						setoresAux.put(setorAux);
					}
					
					horarioJson.getJSONArray("setores").put(setorJson);
				}
			}
		}
	}

	/**
	 * Sorts each item into the bucket whose de equals the first two characters of its hora read as
	 * an integer, so a hora starting with 14 lands in hour 14. A found bucket gets the item's
	 * value added to totalVendido, rounded to two decimals, plus a new JSON object holding the
	 * item's fields. Otherwise a new bucket is created with ate one above de, an empty setores
	 * array and the item as its first entry. Items are removed from listaCupons as they are
	 * processed, so the list is empty on return.
	 */
	private void separaTotaisPorHora(List<ZCupomItemAntigo> listaCupons, JSONObject relatorio) throws JSONException {
		DecimalFormat df = new DecimalFormat("0.00");
		boolean controleHorario = false;
		ListIterator<ZCupomItemAntigo> it = listaCupons.listIterator();
		int j = 0;
		ZCupomItemAntigo cupom;
		while (it.hasNext()) {
			cupom = it.next();
			controleHorario = false;

			for (j = 0; j < relatorio.getJSONArray("horarios").length(); j++) {
				// Ends the scan once the item is placed, so each item goes into at most one
				// bucket.
				if (controleHorario) break;

				JSONObject horarioJson = relatorio.getJSONArray("horarios").getJSONObject(j);
				if (Integer.valueOf(cupom.getHora().substring(0, 2)) == horarioJson.getInt("de")) {
					controleHorario = true;
					horarioJson.put("totalVendido", Double.valueOf(df.format(horarioJson.getDouble("totalVendido") + cupom.getValorTotal()).replace(",", ".")));

					JSONObject cupomJson = new JSONObject();
					cupomJson.put("codSetor", cupom.getCodSetor());
					cupomJson.put("codSubSetor", cupom.getCodSubSetor());
					cupomJson.put("valorTotal", cupom.getValorTotal());
					cupomJson.put("ccf", cupom.getCcf());
					cupomJson.put("coo", cupom.getCoo());
					cupomJson.put("codigoBarra", cupom.getCodigoBarra());
					cupomJson.put("descricao", cupom.getDescricao());
					cupomJson.put("qtd", cupom.getQtd());
					cupomJson.put("valorUnitario", cupom.getValorUnitario());
					cupomJson.put("custo", cupom.getCusto());
					horarioJson.getJSONArray("cupons").put(cupomJson);
				}
			}

			if (!controleHorario) {
				JSONObject horarioJson = new JSONObject();
				horarioJson.put("de", Integer.valueOf(cupom.getHora().substring(0, 2)));
				horarioJson.put("ate", Integer.valueOf(cupom.getHora().substring(0, 2)) + 1);
				horarioJson.put("cupons", new JSONArray());

				JSONObject cupomJson = new JSONObject();
				cupomJson.put("codSetor", cupom.getCodSetor());
				cupomJson.put("codSubSetor", cupom.getCodSubSetor());
				cupomJson.put("valorTotal", cupom.getValorTotal());
				cupomJson.put("ccf", cupom.getCcf());
				cupomJson.put("coo", cupom.getCoo());
				cupomJson.put("codigoBarra", cupom.getCodigoBarra());
				cupomJson.put("descricao", cupom.getDescricao());
				cupomJson.put("qtd", cupom.getQtd());
				cupomJson.put("valorUnitario", cupom.getValorUnitario());
				cupomJson.put("custo", cupom.getCusto());
				horarioJson.getJSONArray("cupons").put(cupomJson);

				horarioJson.put("totalVendido", cupom.getValorTotal());
				horarioJson.put("setores", new JSONArray());
				relatorio.getJSONArray("horarios").put(horarioJson);
			}
			// Removing through the iterator keeps the iteration valid while it empties the list.
			it.remove();
		}
	}

	/**
	 * Returns the Descricao of the grupo row whose CodGrupo equals codSetor, or the fixed
	 * not-registered text when no row matches; when several rows match, the last one read wins.
	 */
	public String buscaNomeSetor(Connection conMysql, int codSetor) throws Exception {
		String nomeSetor = "SETOR NÃO CADASTRADO";
		String sqlMysql = "select Descricao from grupo where CodGrupo = ?;";
		com.mysql.jdbc.PreparedStatement stmtMysql = null;
		com.mysql.jdbc.ResultSet rsMysql = null;

		stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, codSetor);

		rsMysql = (ResultSet) stmtMysql.executeQuery();
		while (rsMysql.next()) {
			nomeSetor = rsMysql.getString("Descricao");
		}

		rsMysql.close();
		stmtMysql.close();

		return nomeSetor;
	}

	/**
	 * Returns the Descricao of the gruposub row matching both the sector and the subsector code,
	 * or the fixed not-registered text when none matches; when several rows match, the last one
	 * read wins.
	 */
	public String buscaNomeSubSetor(Connection conMysql, int codSetor, int codSubSetor) throws SQLException {
		String nomeSubSetor = "SUBSETOR NÃO CADASTRADO";
		String sqlMysql = "select Descricao from gruposub where CodGrupo = ? and CodSubGrupo = ?;";
		com.mysql.jdbc.PreparedStatement stmtMysql = null;
		com.mysql.jdbc.ResultSet rsMysql = null;

		stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, codSetor);
		stmtMysql.setInt(2, codSubSetor);

		rsMysql = (ResultSet) stmtMysql.executeQuery();
		while (rsMysql.next()) {
			nomeSubSetor = rsMysql.getString("Descricao");
		}

		rsMysql.close();
		stmtMysql.close();

		return nomeSubSetor;
	}

}
