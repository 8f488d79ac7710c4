/*
 * Builds a JSON report of sales totals by payment form, for each requested store and each month of
 * a date range, and then across all stores. The service method first makes one object per store,
 * then attaches the month periods with their day bounds, and then fills each period's vendas from
 * the database. Only after that does it derive forma totals per store and overall, period totals,
 * store totals and percentages. Each step reads keys written by the steps before it, so their
 * order matters. All state is held in the JSON tree under retornoJson, whose lojas array is the
 * same array object the helpers change.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.controle.ControlePeriodoRelatorioVendas;
import br.com.cytarex.dao.LojaDao;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.modelo.LojaAntiga;
import br.com.cytarex.modelo.MesAno;
import br.com.cytarex.modelo.VendaAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servlet implementation class sRelatorioVendasGeral
 */
@WebServlet("/restrict/relatorios/relatoriovendasgeral")
public class sRelatorioVendasGeral extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Expects data1 and data2 as dd/MM/yyyy and nLojas as a JSON array of store numbers. Any
	 * exception along the way, including the date-order check, is turned into a 400 response
	 * carrying the exception message.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			response.addHeader("Access-Control-Allow-Origin", "*");
			SessionObject so = (SessionObject) request.getSession().getAttribute("sessionObject");
			String data1String = request.getParameter("data1");
			String data2String = request.getParameter("data2");
			JSONArray nLojasJSONArray = new JSONArray(request.getParameter("nLojas"));
			// Days, months and years are read from fixed character positions (day 0-2, month 3-5,
			// year 6-10), so both dates must be zero-padded dd/MM/yyyy.
			String diaInicio = data1String.substring(0, 2);
			String diaFim = data2String.substring(0, 2);

			response.setContentType("application/json");
			JSONArray arrayJSONPrincipal = criaJSONArrayDeLojas(nLojasJSONArray, so);
			JSONObject retornoJson = new JSONObject();
			// retornoJson holds the same array object that the helpers below change, so every
			// field they add later appears under "lojas" in the output.
			retornoJson.put("lojas", arrayJSONPrincipal);

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// Only a data1 strictly after data2 is rejected; equal dates form a one-day range.
			if (sdf.parse(data1String).after(sdf.parse(data2String))) {
				throw new Exception("Data 1 não pode ser maior que Data 2!");
			}

			List<MesAno> periodoRelatorio = new ControlePeriodoRelatorioVendas().geraListaDeDatasParaRelatorio(
					Integer.valueOf(data1String.substring(3, 5)), Integer.valueOf(data1String.substring(6, 10)),
					Integer.valueOf(data2String.substring(3, 5)), Integer.valueOf(data2String.substring(6, 10)));
			// The JSON periods are built from the MesAno getters before the list is cleared on the
			// next line, so clearing it does not affect them.
			setarPeriodoRelatorio(arrayJSONPrincipal, periodoRelatorio, diaInicio, diaFim);
			periodoRelatorio.clear();

			// Must run after setarPeriodoRelatorio because it reads mes, ano, diaInicio and diaFim
			// from each period object.
			setarVendasParaCadaLojaECadaPeriodo(so, arrayJSONPrincipal);

			// Gathers the forma of every sale in every store and period, with repeats; the repeats
			// are removed before the global totals are computed.
			List<String> formasTodasAsLojas = new ArrayList<>();
			for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
				// agora, por loja, pegar todas as formas utilizadas em um intervalo
				// e calcular o total de cada forma no intervalo.
				JSONObject lojaJson = arrayJSONPrincipal.getJSONObject(i);
				List<String> formasPorLoja = new ArrayList<>();
				for (int j = 0; j < lojaJson.getJSONArray("periodo").length(); j++) {
					JSONObject mesAnoJson = lojaJson.getJSONArray("periodo").getJSONObject(j);
					for (int k = 0; k < mesAnoJson.getJSONArray("vendas").length(); k++) {
						JSONObject vendaJson = mesAnoJson.getJSONArray("vendas").getJSONObject(k);
						formasPorLoja.add(vendaJson.getString("forma"));
						formasTodasAsLojas.add(vendaJson.getString("forma"));
					}
				}
				// LinkedHashSet drops repeated formas but keeps first-seen order, so the store's
				// formas array follows the order in which sales were met.
				formasPorLoja = new ArrayList<>(new LinkedHashSet<>(formasPorLoja));
				separarFormasECalcularTotaisPorLoja(lojaJson, formasPorLoja);
				formasPorLoja.clear();
			}

			formasTodasAsLojas = new ArrayList<>(new LinkedHashSet<>(formasTodasAsLojas));
			separarFormasECalcularTotaisTodasAsLojas(retornoJson, formasTodasAsLojas);
			formasTodasAsLojas.clear();

			// calcular o total geral de cada período
			// do total geral de cada período (por loja), calcular a
			// porcentagem de cada venda
			for (int i = 0; i < retornoJson.getJSONArray("lojas").length(); i++) {
				JSONObject lojaJson = retornoJson.getJSONArray("lojas").getJSONObject(i);
				// Afterwards each period has totalGeral and each venda has porcentagem; the store
				// totals below sum those period totalGeral values.
				calcularTotalGeralDeCadaPeriodoComPorcentagemDeVenda(lojaJson);
			}

			// agora totalizar cada loja e a porcentagem de cada forma na loja
			for (int i = 0; i < retornoJson.getJSONArray("lojas").length(); i++) {
				JSONObject lojaJson = retornoJson.getJSONArray("lojas").getJSONObject(i);
				double total = 0.0;
				for (int j = 0; j < lojaJson.getJSONArray("periodo").length(); j++) {
					JSONObject mesAnoJson = lojaJson.getJSONArray("periodo").getJSONObject(j);
					total += mesAnoJson.getDouble("totalGeral");
				}
				lojaJson.put("totalGeral", total);

				for (int j = 0; j < lojaJson.getJSONArray("formas").length(); j++) {
					JSONObject formaJson = lojaJson.getJSONArray("formas").getJSONObject(j);
					// The guard avoids dividing by zero; a store with no sales gets 0.0 for every
					// forma.
					if (lojaJson.getDouble("totalGeral") > 0) {
						formaJson.put("porcentagem",
								(formaJson.getDouble("total") * 100 / lojaJson.getDouble("totalGeral")));
					} else {
						formaJson.put("porcentagem", 0.0);
					}
				}
			}

			// agora preciso totalizar todas as lojas
			double totalGeral = 0.0;
			for (int i = 0; i < retornoJson.getJSONArray("lojas").length(); i++) {
				JSONObject lojaJson = retornoJson.getJSONArray("lojas").getJSONObject(i);
				totalGeral += lojaJson.getDouble("totalGeral");
			}
			// Example: store totals of 200 and 300 give 500, and a forma whose total is 100 gets
			// porcentagem 20.
			retornoJson.put("totalGeral", totalGeral);
			for (int j = 0; j < retornoJson.getJSONArray("formas").length(); j++) {
				JSONObject vendaJson = retornoJson.getJSONArray("formas").getJSONObject(j);
				if (retornoJson.getDouble("totalGeral") > 0) {
					vendaJson.put("porcentagem",
							(vendaJson.getDouble("total") * 100 / retornoJson.getDouble("totalGeral")));
				} else {
					vendaJson.put("porcentagem", 0.0);
				}
			}
			response.getWriter().write(retornoJson.toString());
		} catch (Exception e) {
			System.err.println("Erro na classe sRelatorioVendasGeral");
			e.printStackTrace();
			// sendError cannot be used once the response is committed, so the error is only logged
			// in that case.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			}
		}

	}

	/**
	 * Example: sales of 30 and 70 in a period give totalGeral 100 and percentages 30 and 70. A
	 * valor that cannot be read as a number adds nothing to the sum, and percentages are set to
	 * 0.0 when the period total is not positive.
	 */
	private void calcularTotalGeralDeCadaPeriodoComPorcentagemDeVenda(JSONObject lojaJson) throws JSONException {
		for (int j = 0; j < lojaJson.getJSONArray("periodo").length(); j++) {
			JSONObject mesAnoJson = lojaJson.getJSONArray("periodo").getJSONObject(j);
			double total = 0.0;
			for (int k = 0; k < mesAnoJson.getJSONArray("vendas").length(); k++) {
				JSONObject vendaJson = mesAnoJson.getJSONArray("vendas").getJSONObject(k);
				try {
					total += vendaJson.getDouble("valor");
				} catch (Exception e) {
					System.err.println("Erro na soma de total com " + vendaJson.toString());
					total += 0.0;
				}
			}
			// obtive o total de cada período
			for (int i = 0; i < mesAnoJson.getJSONArray("vendas").length(); i++) {
				JSONObject vendaJson = mesAnoJson.getJSONArray("vendas").getJSONObject(i);
				if (total > 0) {
					System.out.println("VENDA: " + vendaJson.toString());
					vendaJson.put("porcentagem", vendaJson.getDouble("valor") * 100 / total);
				} else {
					vendaJson.put("porcentagem", 0.0);
				}
			}
			mesAnoJson.put("totalGeral", total);
		}
	}

	/**
	 * Works like the per-store version but scans every period of every store. It must run after
	 * every store has its periodo and vendas filled, and it writes the rounded "total" of each
	 * forma under retornoJson's "formas".
	 */
	private void separarFormasECalcularTotaisTodasAsLojas(JSONObject retornoJson, List<String> formasTodasAsLojas)
			throws JSONException {
		JSONArray formasJson = new JSONArray();
		for (String forma : formasTodasAsLojas) {
			JSONObject formaJson = new JSONObject();
			formaJson.put("forma", forma);
			formasJson.put(formaJson);
		}
		retornoJson.put("formas", formasJson);
		double totalForma = 0.0;
		for (int i = 0; i < retornoJson.getJSONArray("formas").length(); i++) {
			JSONObject formaJson = retornoJson.getJSONArray("formas").getJSONObject(i);
			totalForma = 0.0;
			for (int j = 0; j < retornoJson.getJSONArray("lojas").length(); j++) {
				JSONObject lojaJson = retornoJson.getJSONArray("lojas").getJSONObject(j);
				for (int k = 0; k < lojaJson.getJSONArray("periodo").length(); k++) {
					JSONObject mesAnoJson = lojaJson.getJSONArray("periodo").getJSONObject(k);
					for (int l = 0; l < mesAnoJson.getJSONArray("vendas").length(); l++) {
						JSONObject vendaJson = mesAnoJson.getJSONArray("vendas").getJSONObject(l);
						if (formaJson.getString("forma").equals(vendaJson.getString("forma"))) {
							try {
								totalForma += vendaJson.getDouble("valor");
							} catch (Exception e) {
								System.err.println("Erro na soma com " + vendaJson.toString());
								totalForma += 0.0;
							}
						}
					}
				}
			}
			// DecimalFormat follows the default locale, which may use a comma as the decimal
			// separator; the replace lets Double.valueOf parse it. Example: 10.456 becomes "10,46"
			// or "10.46", then 10.46.
			formaJson.put("total", Double.valueOf(new DecimalFormat("0.00").format(totalForma).replace(",", ".")));
		}

	}

	/**
	 * Adds a "formas" array to the store, one entry per distinct forma in the given order, each
	 * holding the sum of that forma's valor over all of the store's periods, rounded to two
	 * decimals.
	 */
	private void separarFormasECalcularTotaisPorLoja(JSONObject lojaJson, List<String> formasPorLoja)
			throws JSONException {
		// pegando cada forma de pagamento da loja
		JSONArray formasJson = new JSONArray();
		for (String forma : formasPorLoja) {
			JSONObject formaJson = new JSONObject();
			formaJson.put("forma", forma);
			formasJson.put(formaJson);
		}
		lojaJson.put("formas", formasJson);

		// totalizando cada forma de pagamento
		double totalForma = 0.0;
		for (int j = 0; j < lojaJson.getJSONArray("formas").length(); j++) {
			JSONObject formaJson = lojaJson.getJSONArray("formas").getJSONObject(j);
			totalForma = 0.0;
			// primeiro loop pega o período
			for (int k = 0; k < lojaJson.getJSONArray("periodo").length(); k++) {
				JSONObject mesAnoJson = lojaJson.getJSONArray("periodo").getJSONObject(k);
				// segundo loop pega as vendas do período
				for (int l = 0; l < mesAnoJson.getJSONArray("vendas").length(); l++) {
					JSONObject vendaJson = mesAnoJson.getJSONArray("vendas").getJSONObject(l);
					if (formaJson.getString("forma").equals(vendaJson.getString("forma"))) {
						try {
							totalForma += vendaJson.getDouble("valor");
						} catch (Exception e) {
							System.err.println(
									"Erro no cálculo de totalVendido em cada período! " + vendaJson.toString());
							totalForma += 0.0;
						}
					}
				}
			}
			formaJson.put("total", Double.valueOf(new DecimalFormat("0.00").format(totalForma).replace(",", ".")));
		}
	}

	/**
	 * One connection, chosen from the session's empresa and "vendas", serves every store and
	 * period query and is closed in finally.
	 */
	private void setarVendasParaCadaLojaECadaPeriodo(SessionObject so, JSONArray arrayJSONPrincipal)
			throws ConnectionException {
		Connection conMysql = null;
		try {
			conMysql = (Connection) ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(so.getEmpresa(), "vendas"));
			for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
				JSONObject lojaJSON = arrayJSONPrincipal.getJSONObject(i);
				for (int j = 0; j < lojaJSON.getJSONArray("periodo").length(); j++) {
					JSONObject periodoJson = lojaJSON.getJSONArray("periodo").getJSONObject(j);
					List<VendaAntigo> vendas = buscaTotaisVendasDoMes(lojaJSON.getInt("nLoja"),
							periodoJson.getInt("mes"), periodoJson.getInt("ano"), periodoJson.getInt("diaInicio"),
							periodoJson.getInt("diaFim"), conMysql);
					JSONArray vendasJSONArray = new JSONArray();
					for (VendaAntigo venda : vendas) {
						// SQL SUM over no matching rows yields NULL, so valor can be null; "00.00"
						// makes later getDouble calls read zero.
						if (venda.getValor() == null) {
							venda.setValor("00.00");
						}
						// The bean constructor builds keys from the VendaAntigo getters; the class
						// entry is dropped if present, leaving forma and valor.
						JSONObject vendaJSON = new JSONObject(venda);
						vendaJSON.remove("class");
						vendasJSONArray.put(vendaJSON);
					}
					vendas.clear();
					lojaJSON.getJSONArray("periodo").getJSONObject(j).put("vendas", vendasJSONArray);
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the servlet goes on with whatever
			// periods were filled.
			e.printStackTrace();
		} finally {
			try {
				conMysql.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Example: a range over three months gives the first month diaInicio to 31, the middle month
	 * 01 to 31 and the last month 01 to diaFim. A single-month range gets diaInicio to diaFim.
	 * Every store receives its own copy of the same periods.
	 */
	private void setarPeriodoRelatorio(JSONArray arrayJSONPrincipal, List<MesAno> periodoRelatorio, String diaInicio,
			String diaFim) throws JSONException {
		for (int i = 0; i < arrayJSONPrincipal.length(); i++) {
			JSONObject loja = arrayJSONPrincipal.getJSONObject(i);
			JSONArray arrayJSON = new JSONArray();
			for (int indice = 0; indice < periodoRelatorio.size(); indice++) {
				MesAno mesAno = periodoRelatorio.get(indice);
				JSONObject obj = new JSONObject(mesAno);
				obj.remove("class");
				if (indice == 0 || indice == periodoRelatorio.size() - 1) {
					// no primeiro e no último mês usam-se os dias informados;
					// será verificado se é o primeiro laço ou último
					if ((indice == 0) && (indice != (periodoRelatorio.size() - 1))) {
						obj.put("diaInicio", diaInicio);
						obj.put("diaFim", "31");
					} else if ((indice != 0) && (indice == (periodoRelatorio.size() - 1))) {
						obj.put("diaInicio", "01");
						obj.put("diaFim", diaFim);
					} else if ((indice == 0) && (indice == (periodoRelatorio.size() - 1))) {
						obj.put("diaInicio", diaInicio);
						obj.put("diaFim", diaFim);
					}
				} else {
					obj.put("diaInicio", "01");
					obj.put("diaFim", "31");
				}
				arrayJSON.put(obj);
			}
			loja.put("periodo", arrayJSON);
		}
	}

	/**
	 * Keeps the request order of store numbers and does one lookup per store. A missing store or a
	 * null fantasia both give the name "SEM NOME".
	 */
	private JSONArray criaJSONArrayDeLojas(JSONArray nLojasJSONArray, SessionObject so) throws JSONException {
		JSONArray arrayJSONPrincipal = new JSONArray();
		LojaDao lojaDao = new LojaDao();
		for (int indice = 0; indice < nLojasJSONArray.length(); indice++) {
			// para cada loja do laço será montado um JSONObject;
			JSONObject obj = new JSONObject();
			LojaAntiga loja = lojaDao.buscarPorNLoja(nLojasJSONArray.getInt(indice), so);
			if (loja == null) {
				obj.put("nome", "SEM NOME");
			} else {
				obj.put("nome", loja.getFantasia() == null ? "SEM NOME" : loja.getFantasia());
			}
			obj.put("nLoja", nLojasJSONArray.getInt(indice));
			arrayJSONPrincipal.put(obj);
		}
		return arrayJSONPrincipal;
	}

	/**
	 * Runs in two steps: it first finds the distinct Cartao values used in the period, then runs
	 * one sum query per forma. Each returned VendaAntigo carries the forma and the Total as text,
	 * which may be null.
	 */
	public List<VendaAntigo> buscaTotaisVendasDoMes(int nLoja, int mes, int ano, int diaInicio, int diaFim,
			Connection conMysql) throws SQLException {
		// Rows whose tipo1 equals this value are left out of every query below.
		int suprimento = 76;
		// o número da loja compõe o nome da tabela e é passado como parâmetro
		String sqlMysql = "select distinct Cartao as Forma from vendas.relatoriofecl?"
				+ " where vendas.relatoriofecl?.Data between ? and ? AND tipo1 != " + suprimento + ";";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		// The store number fills the table-name placeholder, which appears twice in this query, so
		// it is bound twice.
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setInt(2, nLoja);
		// Dates are built from ints without zero padding, so month 3 and day 5 produce year-3-5.
		stmtMysql.setString(3, ano + "-" + mes + "-" + diaInicio);
		stmtMysql.setString(4, ano + "-" + mes + "-" + diaFim);
		List<VendaAntigo> lista = new ArrayList<>();
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		while (rsMysql.next()) {
			VendaAntigo venda = new VendaAntigo();
			venda.setForma(rsMysql.getString("Forma"));
			lista.add(venda);
		}

		for (VendaAntigo venda : lista) {
			// Matched after trimming and ignoring case, so " Dinheiro " also takes this branch.
			if (venda.getForma().trim().equalsIgnoreCase("dinheiro")) {
				// dinheiro considera apenas os tipos 98 e 99
				sqlMysql = "select sum(cast(replace(replace(valor,'.',''),',','.') as decimal(10, 2))) as Total "
						+ "from vendas.relatoriofecl? relatorio where relatorio.indcancel=0 "
						+ "and (relatorio.tipo1=98 or relatorio.tipo1=99) and relatorio.recarga=0 "
						+ "and relatorio.cartao=? and relatorio.tipo1 !=" + suprimento
						+ " and relatorio.Data between ? and ?;";
				stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				stmtMysql.setInt(1, nLoja);
				stmtMysql.setString(2, venda.getForma());
				stmtMysql.setString(3, ano + "-" + mes + "-" + diaInicio);
				stmtMysql.setString(4, ano + "-" + mes + "-" + diaFim);
				rsMysql = (ResultSet) stmtMysql.executeQuery();
				System.err.println("Query : " + stmtMysql.toString());
				while (rsMysql.next()) {
					// The aggregate returns a single row, so valor ends up as that row's Total.
					venda.setValor(rsMysql.getString("Total"));
				}
			} else {
				// Other formas take every tipo1 except the excluded one, still leaving out
				// cancelled rows (indcancel) and recarga rows.
				sqlMysql = "select sum(cast(replace(replace(valor,'.',''),',','.') as decimal(10, 2))) as Total "
						+ "from vendas.relatoriofecl? relatorio "
						+ "where relatorio.cartao=? and relatorio.indcancel=0 "
						+ "and relatorio.recarga=0 and relatorio.tipo1 !=" + suprimento
						+ " and relatorio.Data between ? and ?;";
				stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
				stmtMysql.setInt(1, nLoja);
				stmtMysql.setString(2, venda.getForma());
				stmtMysql.setString(3, ano + "-" + mes + "-" + diaInicio);
				stmtMysql.setString(4, ano + "-" + mes + "-" + diaFim);
				rsMysql = (ResultSet) stmtMysql.executeQuery();
				System.err.println("Query : " + stmtMysql.toString());
				while (rsMysql.next()) {
					venda.setValor(rsMysql.getString("Total"));
				}
			}
		}
		rsMysql.close();
		stmtMysql.close();
		return lista;
	}
}
