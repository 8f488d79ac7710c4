/*
 * Serves a JSON ICMS apuração report for one store over a date range inside a single calendar
 * month, read from the company's central MySQL database. The period's purchases are split into
 * four slices and processed in parallel by ApuracaoIcmsSinteticoCompraProdutos tasks, each on its
 * own connection. Their per-CFOP rows are merged by code into entries (first digit 1 to 3) and
 * exits (first digit 5 to 7). Entries get state, other-state and exterior subtotals, while invoice
 * exits are first folded into six fixed CFOP groups and then subtotalled. ECF exits come from a
 * separate maparesumo query, and all three blocks feed the fourteen-line tax summary written as
 * the response body.
 */
package br.com.cytarex.servlets.relatorios;

import br.com.cytarex.concorrencia.ApuracaoIcmsSinteticoCompraProdutos;
import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.LojaUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overriding service rather than doGet or doPost means every HTTP method reaches the same report
 * code.
 */
@WebServlet(urlPatterns = { "/restrict/relatorios/apuracaoicms" })
public class sApuracaoIcms extends HttpServlet {

	private static final long serialVersionUID = 1L;

	// Reads data1 and data2 in dd/MM/yyyy form, nLoja, and the SessionObject from the session. Any
	// failure along the way, including bad parameters or an exception inside a worker, is caught
	// below and logged, and the JSON response is then left without a body.
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// One connection per worker; conMysql1 also serves the main thread's own queries. They are
		// declared outside the try so the finally block can close them.
		Connection conMysql1 = null, conMysql2 = null, conMysql3 = null, conMysql4 = null;
		// Held outside the try so the finally block can stop workers still running when an
		// exception cuts the request short.
		ExecutorService poolThreads = null;

		try {

			// Lets a page from any origin read the response.
			response.addHeader("Access-Control-Allow-Origin", "*");

			// The same pattern parses the request dates and formats them back into the periodo
			// field of the output.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls over
			// into the next month instead of failing. A missing parameter or a value in another
			// pattern throws and ends in the catch.
			Date data1 = sdf.parse(request.getParameter("data1"));
			Date data2 = sdf.parse(request.getParameter("data2"));
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric store
			// number.
			int nLoja = Integer.valueOf(request.getParameter("nLoja"));

			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");

			conMysql1 = (Connection) ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			response.setContentType("application/json");

			Calendar cal1 = Calendar.getInstance(), cal2 = Calendar.getInstance();

			cal1.setTime(data1);
			cal2.setTime(data2);

			// Both dates must fall in the same month of the same year. A range crossing a month
			// boundary throws here, which skips all report work and writes nothing.
			if ((cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) || (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) || (sessionObject == null)) {
				System.out.println("Datas Inválidas!");
				throw new Exception();
			}

			// Calculo compras
			JSONArray comprasJson = new JSONArray();

			// Selects the store's purchases whose datarecto lies in the inclusive range, keeping
			// only StatusProtocolo 1 and excluding tipo PED. The dates are bound as java.sql.Date,
			// so any time-of-day part is dropped.
			String sqlMysql = "select nCompra, nNota, tipo from compras where datarecto between ? and ? and nloja = ? and StatusProtocolo = 1 and tipo != 'PED';";
			PreparedStatement stmtMysql = (PreparedStatement) conMysql1.prepareStatement(sqlMysql);
			stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
			stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
			stmtMysql.setInt(3, nLoja);
			ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
			while (rsMysql.next()) {
				JSONObject compraJson = new JSONObject();
				compraJson.put("nCompra", rsMysql.getInt("nCompra"));
				compraJson.put("nNota", rsMysql.getInt("nNota"));

				// cfops starts empty. The merge loop further down reads it back from each worker's
				// result, so any entries it holds at that point come from the worker.
				compraJson.put("cfops", new JSONArray());
				comprasJson.put(compraJson);
			}

			rsMysql.close();
			stmtMysql.close();

			// Divide as compras em quatro partes, uma para cada thread
			JSONArray comprasThread1 = new JSONArray();
			JSONArray comprasThread2 = new JSONArray();
			JSONArray comprasThread3 = new JSONArray();
			JSONArray comprasThread4 = new JSONArray();
			// Integer division gives quarter = n/2/2 and half = n/2. With 10 purchases, quarter is
			// 2 and half is 5: indexes 0 to 1 go to thread 1, 2 to 4 to thread 2, 5 to 7 to thread
			// 3 (below 10 minus 2), and 8 to 9 to thread 4. With 3 purchases, quarter is 0, so
			// threads 1 and 4 get nothing and threads 2 and 3 get one and two. Each index lands in
			// exactly one slice.
			for (int i = 0; i < comprasJson.length(); i++) {
				JSONObject compraJson = comprasJson.getJSONObject(i);
				if (i < ((comprasJson.length() / 2) / 2)) {
					comprasThread1.put(compraJson);
				} else if (i >= ((comprasJson.length() / 2) / 2) && i < comprasJson.length() / 2) {
					comprasThread2.put(compraJson);
				} else if ((i >= comprasJson.length() / 2) && (i < (comprasJson.length() - ((comprasJson.length() / 2) / 2)))) {
					comprasThread3.put(compraJson);
				} else {
					comprasThread4.put(compraJson);
				}
			}

			System.out.println("Thread 1 vai processar : " + comprasThread1.length() + " registros de " + comprasJson.length());
			System.out.println("Thread 2 vai processar : " + comprasThread2.length() + " registros de " + comprasJson.length());
			System.out.println("Thread 3 vai processar : " + comprasThread3.length() + " registros de " + comprasJson.length());
			System.out.println("Thread 4 vai processar : " + comprasThread4.length() + " registros de " + comprasJson.length());

			conMysql2 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conMysql3 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			conMysql4 = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// Four threads for four tasks, so all slices run at the same time.
			poolThreads = Executors.newFixedThreadPool(4);

			// The first worker reuses conMysql1. The main thread touches it again only in
			// buscarSaidasEcf, after every future has been read, so their uses don't overlap.
			// Moving that call above the merge loop would break this.
			Callable<JSONArray> thread1 = new ApuracaoIcmsSinteticoCompraProdutos(comprasThread1, conMysql1, 1);
			Callable<JSONArray> thread2 = new ApuracaoIcmsSinteticoCompraProdutos(comprasThread2, conMysql2, 2);
			Callable<JSONArray> thread3 = new ApuracaoIcmsSinteticoCompraProdutos(comprasThread3, conMysql3, 3);
			Callable<JSONArray> thread4 = new ApuracaoIcmsSinteticoCompraProdutos(comprasThread4, conMysql4, 4);

			// A HashSet has no fixed iteration order, so results are merged in arbitrary order.
			// This affects the output only up to floating-point rounding, because adicionaCfop
			// sums rows by code and both lists are sorted afterwards.
			Set<Future<JSONArray>> set = new HashSet<Future<JSONArray>>();
			set.add(poolThreads.submit(thread1));
			set.add(poolThreads.submit(thread2));
			set.add(poolThreads.submit(thread3));
			set.add(poolThreads.submit(thread4));

			JSONArray entradasJson = new JSONArray();
			JSONArray saidasNotasFiscaisJson = new JSONArray();

			// future.get blocks until that worker finishes. An exception thrown inside a worker
			// arrives here wrapped in ExecutionException and ends the request in the catch.
			for (Future<JSONArray> future : set) {
				// Reparsing the worker's array from its string form gives the merge fresh objects,
				// so adicionaCfop can store and mutate them without touching the worker's own
				// copies.
				comprasJson = new JSONArray(future.get().toString());

				for (int i = 0; i < comprasJson.length(); i++) {
					JSONObject compraJson = comprasJson.getJSONObject(i);

					for (int j = 0; j < compraJson.getJSONArray("cfops").length(); j++) {
						JSONObject cfopJson = compraJson.getJSONArray("cfops").getJSONObject(j);

						// Only the first digit of the code decides the side: 1, 2 or 3 go to
						// entries, 5, 6 or 7 go to exits, and a code with any other leading digit
						// is left out of the report.
						if (cfopJson.getString("cfop").startsWith("1") || cfopJson.getString("cfop").startsWith("2") || cfopJson.getString("cfop").startsWith("3")) { // Entradas
							adicionaCfop(entradasJson, cfopJson);
						} else if (cfopJson.getString("cfop").startsWith("5") || cfopJson.getString("cfop").startsWith("6") || cfopJson.getString("cfop").startsWith("7")) { // Saídas
							adicionaCfop(saidasNotasFiscaisJson, cfopJson);
						}
					}
				}

			}
			// Every future has completed by this point, so shutdown only releases the idle
			// threads.
			poolThreads.shutdown();

			// ordernarCfops builds and returns a new array, so its result must be reassigned.
			entradasJson = ordernarCfops(entradasJson);

			saidasNotasFiscaisJson = ordernarCfops(saidasNotasFiscaisJson);

			JSONObject entradaJson = new JSONObject();
			entradaJson.put("entradas", entradasJson);
			// Adds subTotais and totais next to entradas; the per-CFOP entradas list stays in the
			// output.
			separarSubTotaisEntradasETotais(entradaJson);

			JSONObject saidaNotasFiscaisJson = new JSONObject();
			saidaNotasFiscaisJson.put("saidas", saidasNotasFiscaisJson);
			// The order of these two calls matters. agruparCfopsSaidasNotasFiscais renames each
			// exit row's impostoCred to impostoDeb, and the subtotal pass reads impostoDeb, so
			// swapping them would throw JSONException.
			agruparCfopsSaidasNotasFiscais(saidaNotasFiscaisJson);
			separarSubTotaisSaidasNotasFiscaisETotais(saidaNotasFiscaisJson);
			// The per-CFOP exit detail is removed once it has been grouped and subtotalled, so
			// only saidasAgrupadas, subTotais and totais reach the response.
			saidaNotasFiscaisJson.remove("saidas");

			JSONObject saidaEcfJson = new JSONObject();
			// Fills saidaEcfJson with two saidasAgrupadas rows; both the totals loop below and the
			// tax summary read that array.
			buscarSaidasEcf(conMysql1, data1, data2, nLoja, saidaEcfJson);

			JSONObject totaisJson = new JSONObject();
			// ECF totals are the column-wise sum of its two grouped rows, starting from zero.
			totaisJson.put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
			for (int i = 0; i < saidaEcfJson.getJSONArray("saidasAgrupadas").length(); i++) {
				JSONObject cfopJson = saidaEcfJson.getJSONArray("saidasAgrupadas").getJSONObject(i);
				totaisJson.put("valorContabil", totaisJson.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));
				totaisJson.put("baseCalc", totaisJson.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));
				totaisJson.put("impostoDeb", totaisJson.getDouble("impostoDeb") + cfopJson.getDouble("impostoDeb"));
				totaisJson.put("IIouNN", totaisJson.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));
				totaisJson.put("outros", totaisJson.getDouble("outros") + cfopJson.getDouble("outros"));
			}

			saidaEcfJson.put("totais", totaisJson);

			JSONObject retorno = new JSONObject();
			retorno.put("cliente", sessionObject.getEmpresa().getRazaoSocial());
			retorno.put("periodo", sdf.format(data1) + " ATÉ " + sdf.format(data2));
			retorno.put("loja", new LojaUtils().buscarLojaJson(nLoja, sessionObject));
			retorno.put("entrada", entradaJson);
			retorno.put("saidaNotasFiscais", saidaNotasFiscaisJson);
			retorno.put("saidaEcf", saidaEcfJson);
			// Needs the totais of the invoice exits and the saidasAgrupadas of the ECF block, so
			// it runs after both have been built.
			retorno.put("resumoApuracaoImposto", setarResumoApuracaoImposto(entradaJson, saidaNotasFiscaisJson, saidaEcfJson));
			response.getWriter().write(retorno.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// On the normal path shutdown has already been called. Here shutdownNow also
			// interrupts any worker still running after an early exception.
			if (poolThreads != null) {
				poolThreads.shutdownNow();
			}
			try {
				conMysql1.close();
				conMysql2.close();
				conMysql3.close();
				conMysql4.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// Sums the maparesumo rows for the store and range into two rows, 5405 and Venda 5102, and
	// stores them under saidasAgrupadas in saidaEcfJson. It uses the caller's connection and does
	// not close it.
	public void buscarSaidasEcf(Connection conMysql1, Date data1, Date data2, int nLoja, JSONObject saidaEcfJson) throws SQLException, JSONException {

		// Each amount column is converted from the 1.234,56 style: dots are removed, then the
		// comma becomes a dot, giving 1234.56, which is cast to decimal(10,2).
		String sqlMysql = "select cast(replace(replace(substTrib, '.', ''), ',', '.') as decimal(10, 2)) as substTrib, cast(replace(replace(s17, '.', ''), ',', '.') as decimal(10, 2)) as s17, "
				+ "cast(replace(replace(s18, '.', ''), ',', '.') as decimal(10, 2)) as s18, cast(replace(replace(s25, '.', ''), ',', '.') as decimal(10, 2)) as s25, "
				+ "cast(replace(replace(s27, '.', ''), ',', '.') as decimal(10, 2)) as s27, cast(replace(replace(s12, '.', ''), ',', '.') as decimal(10, 2)) as s12, "
				+ "cast(replace(replace(s7, '.', ''), ',', '.') as decimal(10, 2)) as s7, cast(replace(replace(s1239, '.', ''), ',', '.') as decimal(10, 2)) as s1239, "
				+ "cast(replace(replace(s880, '.', ''), ',', '.') as decimal(10, 2)) as s880, cast(replace(replace(s1076, '.', ''), ',', '.') as decimal(10, 2)) as s1076, "
				+ "cast(replace(replace(s1559, '.', ''), ',', '.') as decimal(10, 2)) as s1559, cast(replace(replace(s560, '.', ''), ',', '.') as decimal(10, 2)) as s560, "
				+ "cast(replace(replace(s996, '.', ''), ',', '.') as decimal(10, 2)) as s996, cast(replace(replace(s1248, '.', ''), ',', '.') as decimal(10, 2)) as s1248, "
				+ "cast(replace(replace(isento, '.', ''), ',', '.') as decimal(10, 2)) as isento, cast(replace(replace(naotrib, '.', ''), ',', '.') as decimal(10, 2)) as naotrib, "
				+ "cast(replace(replace(totalicms, '.', ''), ',', '.') as decimal(10, 2)) as totalicms "
				+ "from maparesumo where data between ? and ? and statusconferencia = ? and nloja = ?;";

		PreparedStatement stmtMysql = (PreparedStatement) conMysql1.prepareStatement(sqlMysql);
		stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
		// Only rows whose statusconferencia is 1 are counted.
		stmtMysql.setInt(3, 1);
		stmtMysql.setInt(4, nLoja);

		System.err.println("SQL : " + stmtMysql.toString());

		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		// Both rows start at zero, so a range with no maparesumo rows still yields two rows of
		// zeros.
		JSONObject json5405 = new JSONObject().put("cfop", "5405").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		JSONObject json5102 = new JSONObject().put("cfop", "Venda 5102").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);

		// ResultSet.getDouble returns 0 for SQL NULL, so a null column adds nothing to the sums.
		while (rsMysql.next()) {
			// substTrib goes into both valorContabil and outros of the 5405 row; that row's
			// baseCalc, impostoDeb and IIouNN stay zero.
			json5405.put("valorContabil", json5405.getDouble("valorContabil") + rsMysql.getDouble("substTrib"));
			json5405.put("outros", json5405.getDouble("outros") + rsMysql.getDouble("substTrib"));

			// valorContabil adds every s column plus isento and naotrib. baseCalc below leaves
			// those two out, and IIouNN holds just those two, so for each row valorContabil equals
			// baseCalc plus IIouNN. For example, s17 at 100, isento at 20 and naotrib at 5 give
			// valorContabil 125, baseCalc 100 and IIouNN 25.
			json5102.put("valorContabil", json5102.getDouble("valorContabil") + rsMysql.getDouble("s17") + rsMysql.getDouble("s18") + rsMysql.getDouble("s25") + rsMysql.getDouble("s27") + rsMysql.getDouble("s12") + rsMysql.getDouble("s7") + rsMysql.getDouble("s1239") + rsMysql.getDouble("s880") + rsMysql.getDouble("s1076") + rsMysql.getDouble("s1559") + rsMysql.getDouble("s560") + rsMysql.getDouble("s996") + rsMysql.getDouble("s1248") + rsMysql.getDouble("isento") + rsMysql.getDouble("naotrib"));
			json5102.put("baseCalc", json5102.getDouble("baseCalc") + rsMysql.getDouble("s17") + rsMysql.getDouble("s18") + rsMysql.getDouble("s25") + rsMysql.getDouble("s27") + rsMysql.getDouble("s12") + rsMysql.getDouble("s7") + rsMysql.getDouble("s1239") + rsMysql.getDouble("s880") + rsMysql.getDouble("s1076") + rsMysql.getDouble("s1559") + rsMysql.getDouble("s560") + rsMysql.getDouble("s996") + rsMysql.getDouble("s1248"));
			json5102.put("impostoDeb", json5102.getDouble("impostoDeb") + rsMysql.getDouble("totalicms"));
			json5102.put("IIouNN", json5102.getDouble("IIouNN") + rsMysql.getDouble("naotrib") + rsMysql.getDouble("isento"));
		}

		rsMysql.close();
		stmtMysql.close();

		// Replaces any saidasAgrupadas already present. The insertion order, 5405 then Venda 5102,
		// is the order seen in the output.
		saidaEcfJson.put("saidasAgrupadas", new JSONArray());
		saidaEcfJson.getJSONArray("saidasAgrupadas").put(json5405);
		saidaEcfJson.getJSONArray("saidasAgrupadas").put(json5102);

		System.out.println("----- VALORES -----");
		System.out.println(json5102.toString());
		System.out.println(json5405.toString());
		System.out.println("----- ----- -----");

	}

	// Builds lines 001 to 014 of the tax summary. Lines 002, 003, 006, 007, 009 and 012 are fixed
	// at zero.
	private JSONObject setarResumoApuracaoImposto(JSONObject entradaJson, JSONObject saidaNotasFiscaisJson, JSONObject saidaEcfJson) throws JSONException {

		// ****** BLOCOS
		JSONObject resumoApuracaoImposto = new JSONObject();

		// ****** DEBITO IMPOSTOS
		JSONObject debitoImposto = new JSONObject();
		debitoImposto.put("nome", "DÉBITO DO IMPOSTO");

		// POR SAIDAS
		JSONObject porSaidas = new JSONObject();
		porSaidas.put("nome", "001-POR SAIDAS/PRESTAÇÕES COM DÉBITO DO IMPOSTO:");
		double totalSaidas = saidaNotasFiscaisJson.getJSONObject("totais").getDouble("impostoDeb");
		for (int i = 0; i < saidaEcfJson.getJSONArray("saidasAgrupadas").length(); i++) {
			JSONObject saidaAgrupada = saidaEcfJson.getJSONArray("saidasAgrupadas").getJSONObject(i);
			totalSaidas += saidaAgrupada.getDouble("impostoDeb");
		}
		porSaidas.put("total", totalSaidas);
		debitoImposto.put("porSaidas", porSaidas);

		JSONObject outros = new JSONObject();
		outros.put("nome", "002-OUTROS DÉBITOS:");
		outros.put("total", 0d);
		debitoImposto.put("outros", outros);

		JSONObject estornoCreditos = new JSONObject();
		estornoCreditos.put("nome", "003-ESTORNO DE CRÉDITOS:");
		estornoCreditos.put("total", 0d);
		debitoImposto.put("estornoCreditos", estornoCreditos);

		JSONObject subTotalDebito = new JSONObject();
		subTotalDebito.put("nome", "004-SUBTOTAL:");
		subTotalDebito.put("total", porSaidas.getDouble("total") + outros.getDouble("total") + estornoCreditos.getDouble("total"));
		debitoImposto.put("subTotalDebito", subTotalDebito);

		resumoApuracaoImposto.put("debitoImposto", debitoImposto);

		// ****** CREDITO IMPOSTOS
		JSONObject creditoImposto = new JSONObject();
		creditoImposto.put("nome", "CRÉDITO DO IMPOSTO");
		// POR ENTRADAS
		JSONObject porEntradas = new JSONObject();
		porEntradas.put("nome", "005-POR ENTRADAS/AQUISIÇÕES COM CRÉDITO DO IMPOSTO:");
		double totalEntradas = 0d;
		for (int i = 0; i < entradaJson.getJSONArray("entradas").length(); i++) {
			JSONObject cfopJSONJsonObject = entradaJson.getJSONArray("entradas").getJSONObject(i);
			totalEntradas += cfopJSONJsonObject.getDouble("impostoCred");
		}
		porEntradas.put("total", totalEntradas);
		creditoImposto.put("porEntradas", porEntradas);

		JSONObject icmsFronteira = new JSONObject();
		icmsFronteira.put("nome", "006-ICMS DE FRONTEIRA:");
		icmsFronteira.put("total", 0d);
		creditoImposto.put("icmsFronteira", icmsFronteira);

		JSONObject estornoDebitos = new JSONObject();
		estornoDebitos.put("nome", "007-ESTORNO DE DÉBITOS:");
		estornoDebitos.put("total", 0d);
		creditoImposto.put("estornoDebitos", estornoDebitos);

		JSONObject subTotalCredito = new JSONObject();
		subTotalCredito.put("nome", "008-SUBTOTAL:");
		subTotalCredito.put("total", porEntradas.getDouble("total") + icmsFronteira.getDouble("total") + estornoDebitos.getDouble("total"));
		creditoImposto.put("subTotalCredito", subTotalCredito);

		JSONObject saldoCredor = new JSONObject();
		saldoCredor.put("nome", "009-SALDO CREDOR DO PERÍODO ANTERIOR:");
		saldoCredor.put("total", 0d);
		creditoImposto.put("saldoCredor", saldoCredor);

		JSONObject totalCredito = new JSONObject();
		totalCredito.put("nome", "010-TOTAL:");
		totalCredito.put("total", subTotalCredito.getDouble("total") - saldoCredor.getDouble("total"));
		creditoImposto.put("totalCredito", totalCredito);

		resumoApuracaoImposto.put("creditoImposto", creditoImposto);

		// ****** APURACAO SALDO
		JSONObject apuracaoSaldo = new JSONObject();
		apuracaoSaldo.put("nome", "APURAÇÃO SALDO");
		JSONObject saldoDevedor = new JSONObject();
		saldoDevedor.put("nome", "011-SALDO DEVEDOR:");
		// Line 011 is line 004 minus line 010. For example, debits of 500 and credits of 320 give
		// 180, which line 013 copies. A credit-heavy month gives zero here and its excess credit
		// goes to line 014.
		saldoDevedor.put("total", Math.max(subTotalDebito.getDouble("total") - totalCredito.getDouble("total"), 0d));
		apuracaoSaldo.put("saldoDevedor", saldoDevedor);

		JSONObject deducoes = new JSONObject();
		deducoes.put("nome", "012-DEDUÇÕES:");
		deducoes.put("total", 0d);
		apuracaoSaldo.put("deducoes", deducoes);

		JSONObject impostoRecolher = new JSONObject();
		impostoRecolher.put("nome", "013-IMPOSTO A RECOLHER:");
		impostoRecolher.put("total", saldoDevedor.getDouble("total"));
		apuracaoSaldo.put("impostoRecolher", impostoRecolher);

		JSONObject saldoCredorApuracao = new JSONObject();
		saldoCredorApuracao.put("nome", "014-SALDO CREDOR:");
		saldoCredorApuracao.put("total", Math.max(totalCredito.getDouble("total") - subTotalDebito.getDouble("total"), 0d));
		apuracaoSaldo.put("saldoCredorApuracao", saldoCredorApuracao);

		resumoApuracaoImposto.put("apuracaoSaldo", apuracaoSaldo);

		return resumoApuracaoImposto;
	}

	// Folds the per-CFOP invoice exits into six fixed groups, which are always emitted in the same
	// order even when zero. For example, 5102 with valorContabil 100 and 5405 with 50 give one
	// Venda 5102+5405 row of 150.
	private void agruparCfopsSaidasNotasFiscais(JSONObject saidaNotasFiscaisJson) throws JSONException {
		JSONObject venda5102e5405 = new JSONObject().put("cfop", "Venda 5102+5405").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		JSONObject devol5202e6202 = new JSONObject().put("cfop", "Devol 5202+6202").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		JSONObject transf5152 = new JSONObject().put("cfop", "Transf 5152").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		JSONObject json5403 = new JSONObject().put("cfop", "5403").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		JSONObject json5411 = new JSONObject().put("cfop", "5411").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		JSONObject json5927 = new JSONObject().put("cfop", "5927").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);

		JSONObject auxJson = null;

		for (int i = 0; i < saidaNotasFiscaisJson.getJSONArray("saidas").length(); i++) {
			JSONObject cfopJson = saidaNotasFiscaisJson.getJSONArray("saidas").getJSONObject(i);
			// adicionaCfop accumulated exits under impostoCred, so each saidas row is renamed in
			// place to impostoDeb. The subtotal pass reads these same mutated rows afterwards.
			cfopJson.put("impostoDeb", cfopJson.getDouble("impostoCred"));
			cfopJson.remove("impostoCred");

			// Reset on each pass so that a code matching no group is not added to the previous
			// row's group.
			auxJson = null;

			if (cfopJson.getString("cfop").equals("5102") || cfopJson.getString("cfop").equals("5405")) {
				auxJson = venda5102e5405;
			} else if (cfopJson.getString("cfop").equals("5202") || cfopJson.getString("cfop").equals("6202")) {
				auxJson = devol5202e6202;
			} else if (cfopJson.getString("cfop").equals("5152")) {
				auxJson = transf5152;
			} else if (cfopJson.getString("cfop").equals("5403")) {
				auxJson = json5403;
			} else if (cfopJson.getString("cfop").equals("5411")) {
				auxJson = json5411;
			} else if (cfopJson.getString("cfop").equals("5927")) {
				auxJson = json5927;
			}

			if (auxJson != null) {
				auxJson.put("valorContabil", auxJson.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));
				auxJson.put("baseCalc", auxJson.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));
				auxJson.put("impostoDeb", auxJson.getDouble("impostoDeb") + cfopJson.getDouble("impostoDeb"));
				auxJson.put("IIouNN", auxJson.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));
				auxJson.put("outros", auxJson.getDouble("outros") + cfopJson.getDouble("outros"));
			} else {
				// A code outside the six groups is only logged. It appears in no grouped row, and
				// calcularSubTotaisSaidasNotasFiscais leaves it out of the subtotals as well.
				System.err.println("CFOP " + cfopJson.getString("cfop") + " Não Aparecerá no relatório!");
			}
		}

		saidaNotasFiscaisJson.put("saidasAgrupadas", new JSONArray());
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(venda5102e5405);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(devol5202e6202);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(transf5152);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(json5403);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(json5411);
		saidaNotasFiscaisJson.getJSONArray("saidasAgrupadas").put(json5927);

	}

	// Builds the 5.000, 6.000 and 7.000 subtotals from the saidas rows by first digit, then the
	// totals across them. Every code on the subtotal list starts with 5 or 6, so the 7.000 row
	// stays zero.
	private void separarSubTotaisSaidasNotasFiscaisETotais(JSONObject saidaNotasFiscaisJson) throws JSONException {
		JSONArray subTotaisJson = new JSONArray();
		JSONObject doEstadoJson = new JSONObject();
		doEstadoJson.put("nome", "5.000-DO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		calcularSubTotaisSaidasNotasFiscais("5", saidaNotasFiscaisJson.getJSONArray("saidas"), doEstadoJson);
		subTotaisJson.put(doEstadoJson);

		JSONObject outroEstadoJson = new JSONObject();
		outroEstadoJson.put("nome", "6.000-OUTRO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		calcularSubTotaisSaidasNotasFiscais("6", saidaNotasFiscaisJson.getJSONArray("saidas"), outroEstadoJson);
		subTotaisJson.put(outroEstadoJson);

		JSONObject exteriorJson = new JSONObject();
		exteriorJson.put("nome", "7.000-EXTERIOR:").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		calcularSubTotaisSaidasNotasFiscais("7", saidaNotasFiscaisJson.getJSONArray("saidas"), exteriorJson);
		subTotaisJson.put(exteriorJson);

		saidaNotasFiscaisJson.put("subTotais", subTotaisJson);

		saidaNotasFiscaisJson.put("totais", setarTotaisSaidasNotasFiscais(subTotaisJson));
	}

	private JSONObject setarTotaisSaidasNotasFiscais(JSONArray subTotaisSaidasNotasFiscais) throws JSONException {
		JSONObject totaisJson = new JSONObject();
		totaisJson.put("valorContabil", 0d).put("baseCalc", 0d).put("impostoDeb", 0d).put("IIouNN", 0d).put("outros", 0d);
		for (int i = 0; i < subTotaisSaidasNotasFiscais.length(); i++) {
			JSONObject subTotalJson = subTotaisSaidasNotasFiscais.getJSONObject(i);
			totaisJson.put("valorContabil", totaisJson.getDouble("valorContabil") + subTotalJson.getDouble("valorContabil"));
			totaisJson.put("baseCalc", totaisJson.getDouble("baseCalc") + subTotalJson.getDouble("baseCalc"));
			totaisJson.put("impostoDeb", totaisJson.getDouble("impostoDeb") + subTotalJson.getDouble("impostoDeb"));
			totaisJson.put("IIouNN", totaisJson.getDouble("IIouNN") + subTotalJson.getDouble("IIouNN"));
			totaisJson.put("outros", totaisJson.getDouble("outros") + subTotalJson.getDouble("outros"));
		}
		return totaisJson;
	}

	// Same shape as the exit version but with impostoCred. Every entry code counts here, so the
	// three subtotals together cover all of entradas.
	private void separarSubTotaisEntradasETotais(JSONObject entradaJson) throws JSONException {
		JSONArray subTotaisJson = new JSONArray();
		JSONObject doEstadoJson = new JSONObject();
		doEstadoJson.put("nome", "1.000-DO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoCred", 0d).put("IIouNN", 0d).put("outros", 0d);
		calcularSubTotaisEntradas("1", entradaJson.getJSONArray("entradas"), doEstadoJson);
		subTotaisJson.put(doEstadoJson);

		JSONObject outroEstadoJson = new JSONObject();
		outroEstadoJson.put("nome", "2.000-OUTRO ESTADO:").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoCred", 0d).put("IIouNN", 0d).put("outros", 0d);
		calcularSubTotaisEntradas("2", entradaJson.getJSONArray("entradas"), outroEstadoJson);
		subTotaisJson.put(outroEstadoJson);

		JSONObject exteriorJson = new JSONObject();
		exteriorJson.put("nome", "3.000-EXTERIOR:").put("valorContabil", 0d).put("baseCalc", 0d).put("impostoCred", 0d).put("IIouNN", 0d).put("outros", 0d);
		calcularSubTotaisEntradas("3", entradaJson.getJSONArray("entradas"), exteriorJson);
		subTotaisJson.put(exteriorJson);

		entradaJson.put("subTotais", subTotaisJson);

		entradaJson.put("totais", setarTotaisEntradas(subTotaisJson));
	}

	// Column-wise sum of the three entry subtotals, starting from zero.
	private JSONObject setarTotaisEntradas(JSONArray subTotaisEntradas) throws JSONException {
		JSONObject totaisJson = new JSONObject();
		totaisJson.put("valorContabil", 0d).put("baseCalc", 0d).put("impostoCred", 0d).put("IIouNN", 0d).put("outros", 0d);
		for (int i = 0; i < subTotaisEntradas.length(); i++) {
			JSONObject subTotalJson = subTotaisEntradas.getJSONObject(i);
			totaisJson.put("valorContabil", totaisJson.getDouble("valorContabil") + subTotalJson.getDouble("valorContabil"));
			totaisJson.put("baseCalc", totaisJson.getDouble("baseCalc") + subTotalJson.getDouble("baseCalc"));
			totaisJson.put("impostoCred", totaisJson.getDouble("impostoCred") + subTotalJson.getDouble("impostoCred"));
			totaisJson.put("IIouNN", totaisJson.getDouble("IIouNN") + subTotalJson.getDouble("IIouNN"));
			totaisJson.put("outros", totaisJson.getDouble("outros") + subTotalJson.getDouble("outros"));
		}

		return totaisJson;
	}

	// Adds to target each row whose first character equals the prefix and whose code is on the
	// same code list that agruparCfopsSaidasNotasFiscais groups; other rows are skipped.
	private void calcularSubTotaisSaidasNotasFiscais(String prefixoCfop, JSONArray cfops, JSONObject target) throws JSONException {
		for (int i = 0; i < cfops.length(); i++) {
			JSONObject cfopJson = cfops.getJSONObject(i);
			// substring(0, 1) needs a non-empty code. Every row here got in through a startsWith
			// check in service, so it has one.
			if (cfopJson.getString("cfop").substring(0, 1).equals(prefixoCfop)) {
				if (cfopJson.getString("cfop").equals("5102") || cfopJson.getString("cfop").equals("5405") || cfopJson.getString("cfop").equals("5202") || cfopJson.getString("cfop").equals("5102") || cfopJson.getString("cfop").equals("6202") || cfopJson.getString("cfop").equals("5152") || cfopJson.getString("cfop").equals("5403") || cfopJson.getString("cfop").equals("5411") || cfopJson.getString("cfop").equals("5927")) {
					target.put("valorContabil", target.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));
					target.put("baseCalc", target.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));
					target.put("impostoDeb", target.getDouble("impostoDeb") + cfopJson.getDouble("impostoDeb"));
					target.put("IIouNN", target.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));
					target.put("outros", target.getDouble("outros") + cfopJson.getDouble("outros"));
				}
			}
		}
	}

	// Unlike the exit version, there is no code list: every row with the matching first digit is
	// added.
	private void calcularSubTotaisEntradas(String prefixoCfop, JSONArray cfops, JSONObject target) throws JSONException {
		for (int i = 0; i < cfops.length(); i++) {
			JSONObject cfopJson = cfops.getJSONObject(i);
			if (cfopJson.getString("cfop").substring(0, 1).equals(prefixoCfop)) {
				target.put("valorContabil", target.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));
				target.put("baseCalc", target.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));
				target.put("impostoCred", target.getDouble("impostoCred") + cfopJson.getDouble("impostoCred"));
				target.put("IIouNN", target.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));
				target.put("outros", target.getDouble("outros") + cfopJson.getDouble("outros"));
			}
		}
	}

	// Returns a new array holding the same objects sorted by their cfop string, leaving the passed
	// array in its original order. The comparison is lexicographic, so 1102 sorts before 1403 and
	// both sort before 2102.
	private JSONArray ordernarCfops(JSONArray cfopsJson) throws JSONException {
		List<JSONObject> listCfopsJson = new ArrayList<JSONObject>();

		for (int i = 0; i < cfopsJson.length(); i++) {
			JSONObject cfopJson = cfopsJson.getJSONObject(i);
			listCfopsJson.add(cfopJson);
		}

		// Collections.sort is stable, so rows with equal codes keep their relative order.
		Collections.sort(listCfopsJson, new Comparator<JSONObject>() {
			private final String KEY_NAME = "cfop";

			@Override
			public int compare(JSONObject a, JSONObject b) {
				String valA = new String();
				String valB = new String();

				try {
					valA = (String) a.get(KEY_NAME);
					valB = (String) b.get(KEY_NAME);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return valA.compareTo(valB);
			}
		});

		cfopsJson = new JSONArray();
		for (JSONObject cfopJson : listCfopsJson) {
			cfopsJson.put(cfopJson);
		}

		// Clearing the working list does not affect the returned array, which holds its own
		// references to the rows.
		listCfopsJson.clear();

		return cfopsJson;
	}

	// Merges one CFOP row into the list. If a row with the same code exists, its five value fields
	// are increased by the incoming ones and the scan stops; otherwise the incoming object itself
	// is appended and becomes the accumulator for later rows with that code. For example, 5102
	// with valorContabil 40 followed by another 5102 with 60 leaves one row at 100. The tax field
	// summed is impostoCred, even for exit rows.
	private void adicionaCfop(JSONArray cfopsJson, JSONObject cfopJson) throws JSONException {
		boolean achou = false;

		for (int i = 0; !achou && i < cfopsJson.length(); i++) {
			JSONObject cfopNoArray = cfopsJson.getJSONObject(i);
			if (cfopJson.getString("cfop").equals(cfopNoArray.getString("cfop"))) {
				achou = true;

				cfopNoArray.put("valorContabil", cfopNoArray.getDouble("valorContabil") + cfopJson.getDouble("valorContabil"));
				cfopNoArray.put("baseCalc", cfopNoArray.getDouble("baseCalc") + cfopJson.getDouble("baseCalc"));
				cfopNoArray.put("impostoCred", cfopNoArray.getDouble("impostoCred") + cfopJson.getDouble("impostoCred"));
				cfopNoArray.put("IIouNN", cfopNoArray.getDouble("IIouNN") + cfopJson.getDouble("IIouNN"));
				cfopNoArray.put("outros", cfopNoArray.getDouble("outros") + cfopJson.getDouble("outros"));
			}
		}

		if (!achou) {
			cfopsJson.put(cfopJson);
		}
	}

}
